/*
 * Holds a content-type OID together with its content, and converts them to and from an ASN.1 tag
 * of the form SEQUENCE { OBJECT IDENTIFIER, [0] { content } }. loadFromTag checks that shape,
 * keeps the OID's raw content bytes, and stores the single element inside [0] re-encoded with its
 * own header. saveToTag writes the same shape back and emits FContent verbatim inside [0] by
 * switching off the inner tag's header.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1CustomTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElContentInfo extends TObject
{
    byte[] FContentType = SBUtils.emptyArray();
    byte[] FContent = SBUtils.emptyArray();
    
    public void Destroy() //override
    {
        super.Destroy();
    }

    protected final void loadFromTag(TElASN1ConstrainedTag Tag)
        throws EElCertificateRequestError
    {
        // Tag ids 6 and -96 are OBJECT IDENTIFIER and the constructed context tag [0] (0xA0 as a
        // signed byte); the [0] wrapper must hold exactly one element, which is checked next.
        if (!((Tag.getIsConstrained()) && (Tag.getCount() == 2) && (Tag.getField(0).checkType((byte) 6, false)) && (Tag.getField(1).checkType((byte) -96, true))))
        {
            throw new EElCertificateRequestError("Invalid full PKI request data");
        }
        FContentType = ((TElASN1SimpleTag) Tag.getField(0)).getContent();
        TElASN1ConstrainedTag Ct = (TElASN1ConstrainedTag) Tag.getField(1);
        if (Ct.getCount() != 1)
        {
            throw new EElCertificateRequestError("Invalid full PKI request data");
        }
        TElASN1CustomTag St = Ct.getField(0);

        {
            byte[][] contentBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(contentBuf, 0);
            contentBuf[0] = FContent;
            // The size is found in two passes. The element is first saved into an emptied buffer
            // with size 0, and the size written back is used to allocate the buffer before the
            // real save.
            SBUtils.setLength(contentBuf, 0);
            FContent = contentBuf[0];
        }
        int Sz = 0;
        {
            byte[][] contentBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(contentBuf, 0);
            contentBuf[0] = FContent;
            int[] size = new int[1];
            size[0] = Sz;
            St.saveToBuffer(contentBuf, 0, size);
            FContent = contentBuf[0];
            Sz = size[0];
        }

        {
            byte[][] contentBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(contentBuf, 0);
            contentBuf[0] = FContent;
            SBUtils.setLength(contentBuf, Sz);
            FContent = contentBuf[0];
        }

        {
            byte[][] contentBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(contentBuf, 0);
            contentBuf[0] = FContent;
            int[] size = new int[1];
            size[0] = Sz;
            St.saveToBuffer(contentBuf, 0, size);
            FContent = contentBuf[0];
            Sz = size[0];
        }

        {
            byte[][] contentBuf = new byte[1][];
            system.fpc_initialize_array_dynarr(contentBuf, 0);
            contentBuf[0] = FContent;
            // Trims FContent to the length the second save reports, so it holds exactly the
            // encoded element with its header.
            SBUtils.setLength(contentBuf, Sz);
            FContent = contentBuf[0];
        }
    }

    
    protected final void saveToTag(TElASN1ConstrainedTag Tag)
    {
        Tag.setTagId((byte) 48);
        TElASN1SimpleTag St = (TElASN1SimpleTag) Tag.getField(Tag.addField(false));
        St.setTagId((byte) 6);
        St.setContent(FContentType);
        TElASN1ConstrainedTag Ct = (TElASN1ConstrainedTag) Tag.getField(Tag.addField(true));
        Ct.setTagId((byte) -96);
        St = (TElASN1SimpleTag) Ct.getField(Ct.addField(false));
        // With the header off, FContent is written unchanged inside [0]; after loadFromTag it
        // already carries its own tag and length.
        St.setWriteHeader(false);
        St.setContent(FContent);
    }

    /**
     * Both setters store a copy, so later changes to the caller's array do not reach this object,
     * while the getters return the stored arrays themselves.
     */
    public final void setContentType(byte[] V)
    {
        FContentType = SBUtils.cloneArray(V);
    }

    public final void setContent(byte[] V)
    {
        FContent = SBUtils.cloneArray(V);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }   
    
    public byte[] getContent()
    {
        return FContent;
    }    
    
    public byte[] getContentType()
    {
        return FContentType;
    }    
    
    static
    { fpc_init_typed_consts_helper(); }    

}
