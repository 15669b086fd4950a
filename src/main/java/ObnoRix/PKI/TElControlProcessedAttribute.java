/*
 * Models the CMC control-processed attribute, an ordered list of body part references in which
 * each entry is either a body part ID or a body part path. Callers build the list with
 * addBodyPartReference and removeBodyPartReferece. saveToBuffer encodes the list as SEQUENCE {
 * SEQUENCE { references } }, and loadFromBuffer parses that shape back and replaces the list
 * contents. IDs are encoded as INTEGER elements and paths as nested SEQUENCE elements, and on load
 * the element's tag alone decides which class is created. The list is the only state, and Destroy
 * frees it.
 */
package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBConstants;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TByteArrayConst;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;
import ObnoRix.Base.TSBInteger;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElControlProcessedAttribute extends TElControlAttribute
{
    /**
     * Holds TElBodyPartReference objects in insertion order; the index used by getBodyList and
     * removeBodyPartReferece is the position in this list.
     */
    ArrayList FBodyList = new ArrayList();

    public void Destroy() //override
    {
        {
            Object x[] = new Object[1];
            x[0] = FBodyList;
            SBUtils.freeAndNil(x);
            FBodyList = (ArrayList) x[0];
        }
        super.Destroy();
    }    

    public byte[] getOID() //override
    {
        return TByteArrayConst.assign(SBConstants.SB_CMC_OID_CONTROL_PROCESSED);
    }    

    public final TElBodyPartReference getBodyList(int Index)
        throws Exception
    {
        if ((Index < 0) || (FBodyList.getCount() <= Index))
        {
            throw new Exception("Index out of range");
        }
        TElBodyPartReference result = (TElBodyPartReference) FBodyList.getItem(Index);
        return result;
    }

    public final int getBodyListCount()
    {
        return FBodyList.getCount();
    }

    /**
     * Any reference is accepted here, but saveToBuffer encodes only TElBodyPartID and
     * TElBodyPartPath entries and skips every other subclass.
     */
    public final int addBodyPartReference(TElBodyPartReference Ref)
    {
        return FBodyList.add_2(Ref);
    }

    /**
     * Only takes the entry out of the list; the removed reference object is not freed here.
     */
    public final void removeBodyPartReferece(int Idx)
        throws Exception
    {
        if ((Idx < 0) || (FBodyList.getCount() <= Idx))
        {
            throw new Exception("Index out of range");
        }
        FBodyList.removeAt(Idx);
    }

    public boolean saveToBuffer(byte[] Buffer, int StartIndex, TSBInteger Size) //override
        throws EElCertificateRequestError
    {
        // An empty list is refused before any tree is built, because the encoding needs at least
        // one reference.
        if (FBodyList.getCount() < 1)
        {
            throw new EElCertificateRequestError("BodyList property should contain at least one value");
        }
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            CTag.setTagId((byte) 48);
            TElASN1ConstrainedTag SubCT = (TElASN1ConstrainedTag) CTag.getField(CTag.addField(true));
            SubCT.setTagId((byte) 48);
            // Loop over 0..last: index starts at -1 and is pre-incremented to 0 for the emptiness
            // test, and the post-increment in the while test stops the loop after last. With 3
            // entries, last is 2 and the body runs for indexes 0, 1 and 2.
            int last = FBodyList.getCount() - 1;
            int index = -1;
            if (last >= ++index)
                do
                {                	
                	Object obj = FBodyList.getItem(index);
                	
                    if (obj instanceof TElBodyPartID)
                    {
                        // An ID is a single primitive INTEGER, so it gets a simple field; a path
                        // is a nested sequence and gets a constrained field in the branch below.
                        TElASN1SimpleTag STag = (TElASN1SimpleTag) SubCT.getField(SubCT.addField(false));
                        TElBodyPartID ts = (TElBodyPartID) obj; 
                        ts.saveToTag(STag);
                    }
                    else
                    if (obj instanceof TElBodyPartPath)
                    {
                        TElASN1ConstrainedTag CT = (TElASN1ConstrainedTag) SubCT.getField(SubCT.addField(true));
                        TElBodyPartPath tb = (TElBodyPartPath) obj; 
                        tb.saveToTag(CT);
                    }
                }
                while (last != index++);
            return CTag.saveToBuffer(Buffer, StartIndex, Size);
        }
        finally
        {
            {
                Object x[] = new Object[1];
                x[0] = CTag;
                SBUtils.freeAndNil(x);
                CTag = (TElASN1ConstrainedTag) x[0];
            }
        }
    }

    /**
     * Requires one top-level SEQUENCE whose first field is a SEQUENCE holding at least one
     * reference, and any other structure throws EElCertificateRequestError. The temporary tree is
     * freed in finally whether parsing succeeds or not.
     */
    public void loadFromBuffer(byte[] Buffer, int StartIndex, int Size)
        throws EElCertificateRequestError
    {
        TElASN1ConstrainedTag CTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if (!CTag.loadFromBuffer(Buffer, StartIndex, Size))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            if (CTag.getCount() != 1)
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            TElASN1ConstrainedTag SubCT = (TElASN1ConstrainedTag) CTag.getField(0);
            if (!(SubCT.checkType((byte) 48, true) && (SubCT.getField(0).checkType((byte) 48, true))))
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            TElASN1ConstrainedTag CT = (TElASN1ConstrainedTag) SubCT.getField(0);
            if (CT.getCount() == 0)
            {
                throw new EElCertificateRequestError("Control attribute values is corrupted");
            }
            // The list is cleared only after the outer shape passes, so a rejected header leaves
            // the old list in place. An invalid element later on leaves the list holding the
            // references parsed before it.
            FBodyList.clear();
            {
                int last = CT.getCount() - 1;
                int index = -1;
                if (last >= ++index)
                    do
                    {
                        // INTEGER (2) elements become TElBodyPartID. Any other element must be a
                        // constructed SEQUENCE (48) and becomes TElBodyPartPath, and every
                        // remaining tag aborts the load.
                        if (!CT.getField(index).checkType((byte) 2, false))
                        {
                            if (!CT.getField(index).checkType((byte) 48, true))
                            {
                                throw new EElCertificateRequestError("Control attribute values is corrupted");
                            }
                            TElBodyPartReference BodyRef = new TElBodyPartPath();
                            ((TElBodyPartPath) BodyRef).loadFromTag((TElASN1ConstrainedTag) CT.getField(index));
                            FBodyList.add_2(BodyRef);
                        }
                        else
                        {
                            TElASN1SimpleTag STag = (TElASN1SimpleTag) CT.getField(index);
                            TElBodyPartReference BodyRef = new TElBodyPartID();
                            ((TElBodyPartID) BodyRef).loadFromTag(STag);
                            FBodyList.add_2(BodyRef);
                        }
                    }
                    while (last != index++);
            }
        }
        finally
        {
            {
                Object x[] = new Object[1];
                x[0] = CTag;
                SBUtils.freeAndNil(x);
                CTag = (TElASN1ConstrainedTag) x[0];
            }
        }
    }
    
    private static final class __fpc_virtualclassmethod_pv_t1187 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t1187()
        {
        }

        public __fpc_virtualclassmethod_pv_t1187(Object inst, String methodName, Class[] argTypes)
        {
            super(inst, methodName, argTypes);
        }

        public __fpc_virtualclassmethod_pv_t1187(TMethod meth)
        {
            super(meth);
        }

        public final TElControlProcessedAttribute invoke()
        {
            TElControlProcessedAttribute result = (TElControlProcessedAttribute) invokeObjectFunc(new Object[] {});
            return result;
        }
    

    }
    
    /**
     * Uses the same run-time factory dispatch as the base class: a procedure variable bound to c
     * and create__fpcvirtualclassmethod__ is deep-copied into pv and then invoked.
     */
    public static TElControlProcessedAttribute create(Class<?> c)
    {
        __fpc_virtualclassmethod_pv_t1187 pv = new __fpc_virtualclassmethod_pv_t1187();
        ((__fpc_virtualclassmethod_pv_t1187) new __fpc_virtualclassmethod_pv_t1187(c, 
            "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}))
            .fpcDeepCopy(pv);
        return ((__fpc_virtualclassmethod_pv_t1187) pv).invoke();
    }

    /**
     * Ignores c and returns an instance with an empty body list.
     */
    public static TElControlProcessedAttribute create__fpcvirtualclassmethod__(Class<?> c)
    {
        TElControlProcessedAttribute result = new TElControlProcessedAttribute();
        return result;
    }

    public static void fpc_init_typed_consts_helper()
    {
    }    
    
    static
    { fpc_init_typed_consts_helper(); }

}
