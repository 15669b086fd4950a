/*
 * Reads and writes attributes of PKCS#11 objects through the module's library handle, and maps
 * PKCS#11 key type numbers to another set of key type codes. Every reader and writer passes a
 * single CK_ATTRIBUTE. getObjectAttribute does the raw read, and the typed getters decode its
 * bytes and fall back to a caller-supplied default on any Throwable. setObjectAttribute does the
 * raw write, and the typed setters encode values into bytes for it. Errors from reads are rethrown
 * unchecked, and errors from writes propagate.
 */
package ObnoRix.PKI;

import ObnoRix.Base.JNI;
import ObnoRix.Base.SBStrUtils;
import ObnoRix.Base.SBUtils;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPKCS11Utils extends TObject  {
    static{fpc_init_typed_consts_helper();}

    /*
    Returns the specific type of attribute as an array of bytes.
*/
    public static byte[] getObjectAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute) {
        try {
            byte[] result = new byte[0];
            // One attribute record whose type, value pointer and length are marshalled to native
            // memory by getPointer and read back by deserialize.
            JNI.CK_ATTRIBUTE Attribs = new JNI.CK_ATTRIBUTE();
            long CKRes = 0;
            JNI.Pointer pAttribs=null;
    
            // A one-element holder, so that SBUtils.setLength can replace the array reference.
            final byte[][] Result = {result};
            Attribs._type = Attribute;
            Attribs.ulValueLen = 0;
            // With a zero value pointer, the first call only asks the library for the value's
            // length, which deserialize copies back into ulValueLen.
            Attribs.pValue = 0;
            pAttribs = Attribs.getPointer();
            try {
                CKRes = SBPKCS11Base.c_GetAttributeValue(Module.getHLib(), hSession, hObject, pAttribs, 1);
                Attribs.deserialize(pAttribs);
            } finally {
                // The native record is freed in finally whether or not the call throws.
                pAttribs.free();
            }
            
            // A nonzero result goes to pkcs11CheckError with code 24. On that path Result[0] stays
            // the empty array it started as.
            if (CKRes != 0) {
                SBPKCS11Base.pkcs11CheckError(Module.getHLib(), 24, CKRes);
            } else {
                SBUtils.setLength(Result,(int)Attribs.ulValueLen);
                // A zero-length value skips the second call and returns an empty array.
                if ((null!= Result[0] ? Result[0].length : 0)>0) {
                    // Pins the array just sized to ulValueLen, so the second call can write the
                    // value into that buffer.
                    JNI.Pointer ResultPin = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Result[0]));
                    Attribs.pValue = ResultPin.getValue();
                    try {
                        pAttribs = Attribs.getPointer();
                        try {
                            SBPKCS11Base.pkcs11CheckError(Module.getHLib(), 24, SBPKCS11Base.c_GetAttributeValue(Module.getHLib(), hSession, hObject, pAttribs, 1));
                            Attribs.deserialize(pAttribs);
                        } finally {
                            pAttribs.free();
                        }
                    } finally {
                        ResultPin.free();
                    }
                }
            }
            result = Result[0];
            return result;
        } catch (Throwable t) {
            // Passes any Throwable on unchecked, including checked exceptions that this method
            // does not declare.
            throw rethrow(t);
        }
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static byte[] getBufferTypeAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final byte[] Def) {
        // Any Throwable from the read, such as a library error, is replaced by Def. A caller
        // therefore cannot tell a failed read from a value equal to Def.
        byte[] result;
        
        try {
            result = getObjectAttribute(_cls, Module, hSession, hObject, Attribute);
        } catch (Throwable e) {
            result = Def;
        }
        return result;
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static boolean getBooleanAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final boolean Def) {
        byte[] Val = new byte[0];
        boolean result;
        
        try {
            Val = getObjectAttribute(_cls, Module, hSession, hObject, Attribute);
            // Only a first byte of exactly 1 yields true, so 0 or 2 both give false. An empty
            // value throws on Val[0] and yields Def.
            if ((((int)(Val[0] & 0xFF)) & 0xFF)!=1) {
                result = false;
            } else {
                result = true;
            }
        } catch (Throwable e) {
            result = Def;
        }
        
        // Hands Val to SBUtils.releaseArray through a one-element holder, then reads back whatever
        // reference the call leaves there.
        byte[][] valHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(valHolder, 0);
        valHolder[0] = Val;
        SBUtils.releaseArray(valHolder);
        Val = valHolder[0];
        return result;
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static long getULongAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final long Def) {
        byte[] Val = new byte[0];
        long result;
        
        try {
            Val = getObjectAttribute(_cls, Module, hSession, hObject, Attribute);
            // A 4-byte value is read little-endian. For example, bytes {04,03,02,01} give
            // 0x01020304. The mask keeps the result in 0..0xFFFFFFFF.
            if ((null != Val ? Val.length : 0)==4) {
                result = ((((int)(Val[1] & 0xFF)) & 0xFF) << 8 | (((int)(Val[0] & 0xFF)) & 0xFF) | (((int)(Val[2] & 0xFF)) & 0xFF) << 16 | (((int)(Val[3] & 0xFF)) & 0xFF) << 24)&0xFFFFFFFFl;
            } else {
                // Any other length is read as if it held at least eight bytes. Values shorter than
                // eight bytes, including empty ones, throw on indexing and yield Def.
                result = ((((int)(Val[1] & 0xFF)) & 0xFF) << 8 | (((int)(Val[0] & 0xFF)) & 0xFF) | (((int)(Val[2] & 0xFF)) & 0xFF) << 16 | (((int)(Val[3] & 0xFF)) & 0xFF) << 24 | (((int)(Val[4] & 0xFF)) & 0xFF) | (((int)(Val[5] & 0xFF)) & 0xFF) << 40 | (((int)(Val[6] & 0xFF)) & 0xFF) << 48 | (((int)(Val[7] & 0xFF)) & 0xFF) << 56)&0xFFFFFFFFl;
            }
        } catch (Throwable e) {
            result = Def;
        }
        
        byte[][] valHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(valHolder, 0);
        valHolder[0] = Val;
        SBUtils.releaseArray(valHolder);
        Val = valHolder[0];
        return result;
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static Date getDateAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final Date Def) {
        byte[] Val = new byte[0];
        int Y = 0;
        int M = 0;
        int D = 0;
        Date result = Def;
        
        try {
            Val = getObjectAttribute(_cls, Module, hSession, hObject, Attribute);
            // Expects eight ASCII digits laid out as YYYYMMDD. Any other length returns Def, and
            // so do non-numeric digits, because strToInt fails and the catch takes over.
            if ((null != Val ? Val.length : 0)==8) {
                Y = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBUtils.cloneArray(Val,0,4)));
                M = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBUtils.cloneArray(Val,4,2)));
                D = SBStrUtils.strToInt(SBUtils.stringOfBytes(SBUtils.cloneArray(Val,6,2)));
                // java.util.Date counts years from 1900 and months from 0, so both parsed fields
                // are shifted before the constructor is called.
                result = new Date(Y-1900,M-1,D);
            } else {
                result = Def;
            }
        } catch (Throwable e) {
            result = Def;
        }
        
        byte[][] valHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(valHolder, 0);
        valHolder[0] = Val;
        SBUtils.releaseArray(valHolder);
        Val = valHolder[0];
        return result;
    }

    /*
    Sets an attribute value.
*/
    public static void setObjectAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    long Attribute, byte[] Value) throws Exception {
        JNI.CK_ATTRIBUTE Attribs = new JNI.CK_ATTRIBUTE();
        long CKRes = 0;
        JNI.Pointer pAttribs=null;
        
        Attribs._type = Attribute;
        // The value bytes are pinned so the native record can point at them. A null Value gives a
        // length of 0.
        JNI.Pointer pValue = JNI.Pointer.getInstance(SBUtils.byteArrayToJByteArray(Value));
        Attribs.pValue = pValue.getValue();
        Attribs.ulValueLen = null!= Value ? Value.length : 0;
        pAttribs = Attribs.getPointer();
        try {
            CKRes = SBPKCS11Base.c_SetAttributeValue(Module.getHLib(), hSession, hObject, pAttribs, 1);
            Attribs.deserialize(pAttribs);
        } finally {
            // Both the record and the pinned value are freed before the result is checked. A
            // failure therefore leaves no native memory behind.
            pAttribs.free();
            pValue.free();
        }
        
        // The result is checked with code 25 only after cleanup, so any exception raised here
        // comes after both frees.
        SBPKCS11Base.pkcs11CheckError(Module.getHLib(), 25, CKRes);
    }

    /*
         Typed variant (for specific type attributes).
     */
    public static void setBufferTypeAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final byte[] Value) throws Exception {
        setObjectAttribute(_cls, Module, hSession, hObject, Attribute, Value);
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static void setBooleanAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final boolean Value) throws Exception {
        byte[] Ch = new byte[0];
        
        final byte[][] _Ch = {Ch};
        // The value is encoded as one byte, 1 for true and 0 for false, which matches the test in
        // getBooleanAttribute.
        SBUtils.setLength(_Ch,1);
        Ch = _Ch[0];
        if (!Value) {
            Ch[0] = 0;
        } else {
            Ch[0] = 1;
        }
        setObjectAttribute(_cls, Module, hSession, hObject, Attribute, Ch);
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static void setULongAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    long Attribute, long Value) throws Exception {
        byte[] S = new byte[0];
        
        final byte[][] _S = {S};
        SBUtils.setLength(_S,4);
        S = _S[0];
        // Stores the low 32 bits little-endian, and higher bits are dropped. For example,
        // 0x01020304 becomes {04,03,02,01}, which the 4-byte branch of getULongAttribute reads
        // back unchanged.
        S[0] = (byte)(Value & 0xFF);
        S[1] = (byte)(Value >>> 8 & 0xFF);
        S[2] = (byte)(Value >>> 16 & 0xFF);
        S[3] = (byte)(Value >>> 24 & 0xFF);
        setObjectAttribute(_cls, Module, hSession, hObject, Attribute, S);
        
        byte[][] sHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(sHolder, 0);
        sHolder[0] = S;
        SBUtils.releaseArray(sHolder);
        S = sHolder[0];
    }

    /*
    Typed variant (for specific type attributes).
*/
    public static void setDateAttribute(Class<? extends TElPKCS11Utils> _cls, TElPKCS11Module Module, long hSession, long hObject,
    final long Attribute, final Date Value) {
        // Date attributes are not written; this call does nothing.
    }

    /*
    Converts a PKCS11 key type value to the SBB key type.
*/
    public static int convertPKCS11KeyTypeToSBBKeyType(Class<? extends TElPKCS11Utils> _cls, int KeyType) {
        int result = 0;
        
        // Codes 2 and 4 both map to 29703. Any code not listed, including negative ones, maps to
        // 32767.
        switch (KeyType) {
            case 0: {
                result = 29697;
                break;
            }
            case 1: {
                result = 29698;
                break;
            }
            case 2: {
                result = 29703;
                break;
            }
            case 3: {
                result = 29702;
                break;
            }
            case 4: {
                result = 29703;
                break;
            }
            case 16: {
                result = 28706;
                break;
            }
            case 17: {
                result = 28676;
                break;
            }
            case 18: {
                result = 28673;
                break;
            }
            case 19: {
                result = 28674;
                break;
            }
            case 21: {
                result = 28675;
                break;
            }
            case 24: {
                result = 28691;
                break;
            }
            case 26: {
                result = 28692;
                break;
            }
            case 31: {
                result = 28677;
                break;
            }
            case 32: {
                result = 28688;
                break;
            }
            case 33: {
                result = 28689;
                break;
            }
            default: {
                result = 32767;
                break;
            }
        }

        return result;
    }

    public static void fpc_init_typed_consts_helper() {}

    /**
     * Declares T as the thrown type so the compiler accepts throwing any Throwable without a
     * checked-exception declaration. The RuntimeException return type lets callers write throw
     * rethrow(t).
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable _e_) throws T { throw (T)_e_; }
}
