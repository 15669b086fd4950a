/*
 * Caches the view of one PKCS#11 object that is reached through an owning TElPKCS11Manager. Typed
 * readers fetch single attributes by number through the owner's session. Each reader puts a
 * default into a one-element array before querying, treats code 18 as an absent attribute, and
 * lets every other PKCS11 error propagate. loadProperties asks the module for the object size and
 * then reads the ID and label. Subclasses override it, call it first and add their own attributes.
 * The setters change only the cached fields, never the token.
 */
package ObnoRix.PKI;

import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.TObject;

/** 
 *  The generic PKCS11 object class.
 */
public class TElPKCS11ManagerObject extends TObject
{
    /**
     * Supplies the session handle, the module library handle and getObjectAttribute for every
     * query; set only by the Owner constructor.
     */
    protected TElPKCS11Manager FOwner;
    /**
     * Leaves FOwner null, so the readers and loadProperties work only on objects built through the
     * Owner constructor.
     */
    public TElPKCS11ManagerObject()
    {
        super();
    }
    /**
     * Identifies the object inside the owner's session for every query; nothing in this class
     * assigns it, so it must be set before loadProperties runs.
     */
    protected long FHandle;
    protected byte[] FID;
    protected String FLabel_;
    /**
     * Holds the value reported by c_GetObjectSize, or -1 when that query failed with a PKCS11
     * error other than handle-invalid.
     */
    protected long FHwSize;
    protected boolean FToken;
    protected boolean FPrivate_;
    protected boolean FModifiable;
    /**
     * Decodes the whole returned buffer as UTF-8, treating a null buffer as length 0; returns
     * false with DefValue left in Value[0] when the attribute is absent.
     */
    protected final boolean readStringAttribute(long AttributeType, String DefValue, 
            String[] Value) throws EElPKCS11Error
    {
        boolean Result;
        byte[] pBuf;
        pBuf = new byte[0];
        Result = false;
        Value[0] = DefValue;
        try
        {
            pBuf = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AttributeType);
            Value[0] = SBUtils.getStringUTF8(pBuf, 0, pBuf != null ? pBuf.length : 0);
            Result = true;
        }
        catch (EElPKCS11Error e)
        {
            // 18 = CKR_ATTRIBUTE_TYPE_INVALID
            if (e.getErrorCode() != 18)
                throw e;
        }
        // Releases the raw bytes once decoding is done, since Value[0] already holds the string.
        byte[][] ReleaseBuf = new byte[1][];
        ReleaseBuf[0] = pBuf;
        SBUtils.releaseArray(ReleaseBuf);
        return Result;
    }

    /**
     * Returns the attribute bytes as they came back, with no length check; an absent attribute
     * leaves the empty array and returns false.
     */
    protected final boolean readBinaryAttribute(long AttributeType, byte[][] Value) 
            throws EElPKCS11Error
    {
        boolean Result;
        Result = false;
        Value[0] = SBUtils.emptyArray();
        try
        {
            Value[0] = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, 
                    AttributeType);
            Result = true;
        }
        catch (EElPKCS11Error e)
        {
            if (e.getErrorCode() != 18)
                throw e;
        }
        return Result;
    }

    protected final boolean readIntAttribute(long AttributeType, long DefValue, long[] Value) 
            throws EElPKCS11Error
    {
        boolean Result;
        byte[] pBuf;
        pBuf = new byte[0];
        Value[0] = 0;
        Result = false;
        // Only this default survives when the buffer is not exactly 4 bytes or the attribute is
        // absent, and both cases return false.
        Value[0] = DefValue;
        try
        {
            pBuf = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AttributeType);
            // Bytes 01 02 00 00 give 0x0201 = 513; the 0xFFFFFFFFL mask keeps a set top bit
            // positive, so FF FF FF FF gives 4294967295 rather than -1.
            if ((pBuf != null ? pBuf.length : 0) == 4)
            {
                // little-endian 32-bit value
                Value[0] = (long)((pBuf[2] & 0xFF & 0xFF) << 16 | (pBuf[3] & 0xFF & 0xFF) << 24 | (pBuf[1] & 0xFF & 0xFF) << 8 | pBuf[0] & 0xFF & 0xFF) & 0xFFFFFFFFL;
                Result = true;
            }
        }
        catch (EElPKCS11Error e)
        {
            if (e.getErrorCode() != 18)
                throw e;
        }
        finally
        {
            // Runs on success, on a swallowed code 18 and on a rethrown error alike.
            byte[][] ReleaseBuf = new byte[1][];
            ReleaseBuf[0] = pBuf;
            SBUtils.releaseArray(ReleaseBuf);
        }
        return Result;
    }

    protected final boolean readBoolAttribute(long AttributeType, boolean DefValue, 
            boolean[] Value) throws EElPKCS11Error
    {
        boolean Result;
        byte[] pBuf;
        pBuf = new byte[0];
        Value[0] = false;
        Result = false;
        Value[0] = DefValue;
        try
        {
            pBuf = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AttributeType);
            // Only a 1-byte buffer is accepted, and any nonzero byte reads as true, so 0x01 and
            // 0xFF both give true; other lengths keep the default and return false.
            if ((pBuf != null ? pBuf.length : 0) == 1)
            {
                if ((pBuf[0] & 0xFF & 0xFF) == 0)
                    Value[0] = false;
                else
                    Value[0] = true;
                Result = true;
            }
        }
        catch (EElPKCS11Error e)
        {
            if (e.getErrorCode() != 18)
                throw e;
        }
        finally
        {
            byte[][] ReleaseBuf = new byte[1][];
            ReleaseBuf[0] = pBuf;
            SBUtils.releaseArray(ReleaseBuf);
        }
        return Result;
    }

    /**
     * Expects 8 bytes, a CK_DATE: ASCII digits laid out as YYYYMMDD. Without them, Value stays
     * dateTimeFromOADate(0).
     */
    protected final boolean readDateAttribute(long AttributeType, Date[] Value) 
            throws EElPKCS11Error
    {
        boolean Result;
        byte[] pBuf;
        int AYear;
        int AMon;
        int ADay;
        pBuf = new byte[0];
        Value[0] = null;
        Result = false;
        Value[0] = SBUtils.dateTimeFromOADate(0);
        try
        {
            pBuf = FOwner.getObjectAttribute(FOwner.FSession.getHandle(), FHandle, AttributeType);
            if ((pBuf != null ? pBuf.length : 0) == 8)
            {
                try
                {
                    // A year string of 2000 becomes 2000 - 1900 = 100 for the Date constructor,
                    // and month 01 becomes 0.
                    AYear = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBUtils.cloneArray(pBuf, 0, 4)));
                    AMon = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBUtils.cloneArray(pBuf, 4, 2)));
                    ADay = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBUtils.cloneArray(pBuf, 6, 2)));
                    // The Date constructor expects the year minus 1900 and a zero-based month.
                    Value[0] = new Date(AYear - 1900, AMon - 1, ADay);
                }
                catch (Throwable e)
                {
                    // keep the default value on failure
                }
                // Set for any 8-byte buffer, even when a parse failure kept the default date, so
                // true does not mean the digits were valid.
                Result = true;
            }
        }
        catch (EElPKCS11Error e)
        {
            if (e.getErrorCode() != 18)
                throw e;
        }
        finally
        {
            byte[][] ReleaseBuf = new byte[1][];
            ReleaseBuf[0] = pBuf;
            SBUtils.releaseArray(ReleaseBuf);
        }
        return Result;
    }

    /**
     * Needs FOwner with an open session and a loaded module; subclasses call it before reading
     * their own attributes.
     */
    protected void loadProperties() throws EElPKCS11Error
    {
        try
        {
            long[] HwSize = {FHwSize};
            // The size comes back through the one-element array and is stored before the return
            // code is checked.
            long RetVal = SBPKCS11Base.c_GetObjectSize(FOwner.FModule.getHLib(), FOwner.FSession.
                    getHandle(), FHandle, HwSize);
            FHwSize = HwSize[0];
            SBPKCS11Base.pkcs11CheckError(FOwner.FModule.getHLib(), 23, RetVal);
        }
        catch (Exception x)
        {
            // Non-PKCS11 exceptions pass through unchanged; for PKCS11 errors the size becomes -1
            // and only handle-invalid stops loading, since no attribute of that handle can be
            // read.
            if (!(x instanceof EElPKCS11Error))
                throw x;
            EElPKCS11Error e = (EElPKCS11Error) x;
            FHwSize = -1;
            // 130 = CKR_OBJECT_HANDLE_INVALID
            if (e.getErrorCode() == 130)
                throw e;
        }
        byte[][] IDValue = new byte[1][];
        // ID and label are read even after a failed size query; an absent ID stays the empty array
        // and an absent label the empty string.
        readBinaryAttribute(258L, IDValue); // CKA_ID
        FID = IDValue[0];
        String[] LabelValue = new String[1];
        readStringAttribute(3L, "", LabelValue); // CKA_LABEL
        FLabel_ = LabelValue[0];
    }

    public TElPKCS11ManagerObject(TElPKCS11Manager Owner) throws EElPKCS11Error
    {
        super();
        if (Owner == null)
            throw new EElPKCS11Error("An owning ElPKCS11Manager for the object must be specified");
        FOwner = Owner;
    }

    /**
     * Hands FID to releaseArray and keeps whatever that call leaves in the slot before the base
     * destructor runs.
     */
    public void Destroy()
    {
        byte[][] ReleaseBuf = new byte[1][];
        ReleaseBuf[0] = FID;
        SBUtils.releaseArray(ReleaseBuf);
        FID = ReleaseBuf[0];
        super.Destroy();
    }

    public long getHWSize()
    {
        return FHwSize;
    }

    public long getHandle()
    {
        return FHandle;
    }

    public byte[] getID()
    {
        return FID;
    }

    public String getLabel_()
    {
        return FLabel_;
    }

    /**
     * Changes only the cached label; nothing is written back to the token.
     */
    public void setLabel_(String __fpc_newval__)
    {
        FLabel_ = __fpc_newval__;
    }

    public boolean getModifiable()
    {
        return FModifiable;
    }

    public void setModifiable(boolean __fpc_newval__)
    {
        FModifiable = __fpc_newval__;
    }

    public boolean getPrivate_()
    {
        return FPrivate_;
    }

    public void setPrivate_(boolean __fpc_newval__)
    {
        FPrivate_ = __fpc_newval__;
    }

    public boolean getToken()
    {
        return FToken;
    }

    public void setToken(boolean __fpc_newval__)
    {
        FToken = __fpc_newval__;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
