/*
 * Base for provider-owned crypto keys: a key built with a provider records that provider and its
 * unique ID, and subclasses implement the key's properties, import, export, generation and
 * preparation. The two concrete helpers share one binary layout for public key material: a
 * big-endian 16-bit algorithm, a 16-bit key length, the key, a 16-bit IV length, the IV and a
 * 32-byte SHA-256 of everything before it. internalExportPublic writes that layout and
 * internalImportPublic parses and verifies it, returning results through one-element arrays. The
 * static create builds an instance by calling create__fpcvirtualclassmethod__ for a given class
 * through a procedure variable.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public abstract class TElCustomCryptoKey extends TObject
{
    /**
     * Set only by the one-argument constructor; the no-argument constructor leaves it null.
     */
    protected TElCustomCryptoProvider FCryptoProvider;
    /**
     * Filled from the provider's FUniqueID through SBUtils.cloneArray when the key is built with a
     * provider.
     */
    protected byte[] FOwnerUniqueID;

    /**
     * CryptoProvider must not be null, because its FUniqueID field is read at once and a null
     * reference throws NullPointerException.
     */
    public TElCustomCryptoKey(TElCustomCryptoProvider CryptoProvider)
    {
        FCryptoProvider = CryptoProvider;
        FOwnerUniqueID = SBUtils.cloneArray(CryptoProvider.FUniqueID);
    }

    public abstract byte[] getKeyProp(byte[] Modifier, byte[] Identifier);

    public abstract void setKeyProp(byte[] Modifier, byte[] Identifier);

    public TElCustomCryptoProvider getCryptoProvider()
    {
        return FCryptoProvider;
    }

    public abstract int getMode()
    throws EElJCECryptoProviderError,  EElPKCS11CryptoProviderError;


    public abstract void setMode(int mode)
    throws EElJCECryptoProviderError,  EElPKCS11CryptoProviderError;

    public abstract byte[] getIV();
    
    public abstract void setIV(byte[] value);


    public abstract byte[] getValue();

    public abstract void setValue(byte[] value);

    public abstract int getAlgorithm();


    public abstract boolean getIsExportable();

    public abstract boolean getIsPersistent();

    public abstract boolean getIsPublic();

    public abstract boolean getIsSecret();

    public abstract int getBits();

    public abstract boolean getIsValid();

    public abstract TElCustomCryptoKeyStorage getKeyStorage();

    public abstract boolean asyncOperationFinished();


    public abstract void cancelPreparation()
    throws InterruptedException;

    public abstract void changeAlgorithm(int Algorithm)
    throws EElCryptoProviderError;

    

    public abstract TElCustomCryptoKey clone(TElCPParameters Params)
    throws EElBuiltInCryptoProviderError,EElCryptoKeyError,
    EElECError,EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;
    public abstract TElCustomCryptoKey clonePublic(TElCPParameters Params)
    throws EElBuiltInCryptoProviderError,EElCryptoKeyError,
    EElECError,EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;


    public abstract void clearPublic()
    throws EElCryptoKeyError;


    public abstract void clearSecret();


    /**
     * Overloads rather than overrides Object.equals; this base version always throws, so keys can
     * only be compared this way in subclasses that override it.
     */
    public boolean equals(TElCustomCryptoKey Key, boolean PublicOnly, TElCPParameters Params)
    throws EElCryptoProviderError
    {
        throw new EElCryptoProviderError("Unsupported operation");
    }
    
    
    /**
     * Parses a public key blob of Size bytes from Buffer at StartIndex and, if every check passes,
     * returns the algorithm, key and IV in the first element of Algorithm, Key and IV; any failed
     * check throws EElCryptoProviderError and leaves those outputs untouched.
     */
    protected final void internalImportPublic(byte[] Buffer, int StartIndex, int Size, int[] Algorithm, byte[][] Key, byte[][] IV)
    throws EElCryptoProviderError
    {
        byte[] Hash =new byte[0] ;
        byte[] LKey = new byte[0];
        byte[] LIV = new byte[0];
        int KeySize = 0;
        int IVSize = 0;
        // Limits for algorithms the switch does not list: a key of 1 to 56 bytes and no IV.
        int MinSize = 1;
        int MaxSize = 56;
        int NeedIVSize = 0;
        int Alg;

        // 38 is the smallest possible blob: 6 bytes of algorithm and length fields plus the
        // 32-byte hash, with an empty key and IV.
        if (Size < 32 + 6)
            throw new EElCryptoProviderError("Invalid key material");
        // Both fields are read high byte first; masking with 255 turns each signed byte into
        // 0..255, so bytes 0x01 0x02 give 258.
        Alg = ((Buffer[StartIndex + 0] & 255) << 8) | (Buffer[StartIndex + 1] & 255);
        KeySize = ((Buffer[StartIndex + 2] & 255) << 8) | (Buffer[StartIndex + 3] & 255);
        // Checks that the key fits before the IV length field at StartIndex+4+KeySize is read.
        if (KeySize + 32 + 6 > Size)
            throw new EElCryptoProviderError("Invalid key material");

        // key and IV size limits of the known algorithms; others keep the defaults
        if (Alg >= 28673)
            switch ((Alg - 28673) & 65535)
            {
                // The offset from 28673 selects the row; since Alg is at most 65535 the masked
                // offset is never negative, and any offset not listed falls to default.
                case 0:
                    MinSize = 1;
                    MaxSize = 32;
                    NeedIVSize = 0;
                    break;
                case 1:
                    MinSize = 8;
                    MaxSize = 8;
                    NeedIVSize = 8;
                    break;
                case 2:
                    MinSize = 24;
                    MaxSize = 24;
                    NeedIVSize = 8;
                    break;
                case 3:
                    MinSize = 1;
                    MaxSize = 16;
                    NeedIVSize = 8;
                    break;
                case 4:
                    MinSize = 16;
                    MaxSize = 16;
                    NeedIVSize = 16;
                    break;
                case 5:
                    MinSize = 24;
                    MaxSize = 24;
                    NeedIVSize = 16;
                    break;
                case 6:
                    MinSize = 32;
                    MaxSize = 32;
                    NeedIVSize = 16;
                    break;
                case 16:
                    MinSize = 4;
                    MaxSize = 56;
                    NeedIVSize = 8;
                    break;
                case 17:
                case 18:
                case 21:
                    MinSize = 16;
                    MaxSize = 32;
                    NeedIVSize = 16;
                    break;
                case 19:
                case 20:
                    MinSize = 16;
                    MaxSize = 16;
                    NeedIVSize = 8;
                    break;
                // Unlisted algorithms keep the 1..56 key limits and must carry no IV.
                default:
                    break;
            }

        // Applies the limits chosen above; for example offset 4 accepts only a 16-byte key, so a
        // KeySize of 24 is rejected.
        if (KeySize < MinSize || KeySize > MaxSize)
            throw new EElCryptoProviderError("Invalid key material");
        // The IV length sits right after the key bytes, again high byte first.
        IVSize = ((Buffer[StartIndex + 4 + KeySize] & 255) << 8) | (Buffer[StartIndex + 5 + KeySize] & 255);
        // && binds tighter than ||, so this rejects an IV length that is neither the algorithm's
        // required size nor 0, or a blob whose fields, key, IV and hash overrun Size; offset 4
        // with a 16-byte key and 16-byte IV needs Size of at least 70 (16+16+38).
        if ((IVSize != NeedIVSize) && (IVSize != 0) || (KeySize + 32 + 6 + IVSize > Size))
            throw new EElCryptoProviderError("Invalid key material");
        // Hash is passed in a one-element array so SBUtils.setLength can replace it, and the
        // possibly new array is read back on the next line.
        byte[][] HashRef = new byte[][]{Hash};
        SBUtils.setLength(HashRef, 32);
        Hash = HashRef[0];
        // The stored hash follows the IV, at StartIndex+6+KeySize+IVSize.
        SBUtils.sbMove(Buffer, StartIndex + 6 + KeySize + IVSize, Hash, 0, 32);
        // Recomputes SHA-256 over the first KeySize+6+IVSize bytes; in the 70-byte example that
        // covers bytes 0..37, and the stored hash occupies 38..69.
        byte[] OrigHash = SBUtils.digestToByteArray256(SBSHA2.hashSHA256(Buffer, StartIndex, KeySize + 6 + IVSize));
        // Exactly 32 bytes are compared, the full length of a SHA-256 digest.
        if (!SBUtils.compareMem(Hash, 0, OrigHash, 0, 32))
            throw new EElCryptoProviderError("Invalid key material");

        // Outputs are written only here, after every check has passed, so a caller sees either all
        // three results or none.
        Algorithm[0] = Alg;
        byte[][] LKeyRef = new byte[][]{LKey};
        SBUtils.setLength(LKeyRef, KeySize);
        LKey = LKeyRef[0];
        byte[][] LIVRef = new byte[][]{LIV};
        SBUtils.setLength(LIVRef, IVSize);
        LIV = LIVRef[0];
        // Key bytes start after the algorithm and key length fields; IV bytes start after the IV
        // length field.
        SBUtils.sbMove(Buffer, StartIndex + 4, LKey, 0, KeySize);
        SBUtils.sbMove(Buffer, StartIndex + 6 + KeySize, LIV, 0, IVSize);
        Key[0] = LKey;
        IV[0] = LIV;
    } // internalImportPublic

    /**
     * Writes the blob that internalImportPublic reads. On entry Size[0] holds the space in
     * Buffer[0] from StartIndex on, and on return it holds the bytes needed or written; a null Key
     * or IV counts as zero length.
     */
    protected final void internalExportPublic(int Algorithm, byte[] Key, byte[] IV, byte[][] Buffer, int StartIndex, int[] Size)
    throws EElCryptoProviderError
    {
        int KeySize = 0;
        int IVSize = 0;


        byte[] Hash = new byte[0];
        // The blob needs 38 bytes plus the key and IV lengths; a 16-byte key with a 16-byte IV
        // needs 70.
        if (32 + 6 + (((Key != null)) ? (Key.length): 0) + (((IV != null)) ? (IV.length): 0) <= Size[0])
        {
            Size[0] = 32 + 6 + (((Key != null)) ? (Key.length): 0) + (((IV != null)) ? (IV.length): 0);

            if (Key != null)
                KeySize = Key.length;
            else
                KeySize = 0;

            if (IV != null)
                IVSize = IV.length;
            else
                IVSize = 0;
            // Only the low 16 bits of the algorithm and of each length are stored, high byte
            // first, matching the order the import parser reads.
            Buffer[0][StartIndex] = (byte) ((Algorithm >>> 8) & 255);
            Buffer[0][StartIndex + 1] = (byte) (Algorithm & 255);
            Buffer[0][StartIndex + 2] = (byte) ((KeySize >>> 8) & 255);
            Buffer[0][StartIndex + 3] = (byte) (KeySize & 255);


          SBUtils.sbMove(Key, 0, Buffer[0], StartIndex + 4, KeySize);
            Buffer[0][StartIndex + 4 + KeySize] = (byte) ((IVSize >>> 8) & 255);
            Buffer[0][StartIndex + 5 + KeySize] = (byte) (IVSize & 255);

            SBUtils.sbMove(IV, 0, Buffer[0], StartIndex + 6 + KeySize, IVSize);
            // Hashes everything written so far, Size[0]-32 bytes (38 of the 70 in the example),
            // and places the digest right after the IV.
            Hash = SBUtils.digestToByteArray256(SBSHA2.hashSHA256(Buffer[0], StartIndex, Size[0] - 32));
            SBUtils.sbMove(Hash, 0, Buffer[0], StartIndex + 6 + KeySize + IVSize, 32);
        }
        else
        {
            // A zero Size acts as a length query: the needed size is returned and nothing is
            // written, while any other size that is too small throws.
            if (Size[0] == 0)
                Size[0] = 32 + 6 + (((Key != null)) ? (Key.length): 0) + (((IV != null)) ? (IV.length): 0);
            else
                throw new EElCryptoProviderError("Buffer too small");
        }
    } // internalExportPublic

    
    public abstract void exportPublic(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
    throws EElBuiltInCryptoProviderError, EElCryptoKeyError,
    EElJCECryptoProviderError, EElOIDError,
    EElSymmetricCryptoError,
    EElPKCS11CryptoProviderError;

    
    public abstract void exportSecret(byte[][] Buffer, int StartIndex, int[] Size, TElCPParameters Params)
    throws EElBuiltInCryptoProviderError,EElCryptoKeyError,
    EElJCECryptoProviderError, EElOIDError,
    EElSymmetricCryptoError, EElPKCS11CryptoProviderError;

    
    public abstract void generate(int BitsCount, TElCPParameters Params,
                                  TSBProgressFunc ProgressFunc, TObject UserData)
    throws EElCryptoProviderError, EElECError,
    EElSymmetricCryptoError, EElUnicodeError, NoSuchFieldException;
  
    public abstract void importPublic(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params)
    throws EElBuiltInCryptoProviderError, EElCryptoKeyError,
    EElJCECryptoProviderError, EElPKCS11CryptoProviderError,
    EElPKCS11ModuleError, NoSuchFieldException;

  
    public abstract void importSecret(byte[] Buffer, int StartIndex, int Size, TElCPParameters Params);

    
    public abstract void persistentiate()
        throws EElCertStorageError, EElCertificateError,
        EElCryptoProviderError, EElECError, EElHashFunctionError,
        EElLicenseError, EElOIDError, EElPublicKeyAsyncCalculatorError,
        EElPublicKeyCryptoError, EElSymmetricCryptoError,
        EElUnicodeError, EElX509Error, EElPKCS11Error,
        EElPKCS11ModuleError, IOException, NoSuchFieldException, KeyStoreException, NoSuchAlgorithmException, CertificateException;

  
    public abstract void prepareForEncryption(boolean Encrypt)
    throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;

    
    public abstract void prepareForSigning(boolean Sign)
    throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError,
    EElPKCS11CryptoProviderError;

    
    public abstract void reset()
    throws EElCryptoKeyError;

        /**
         * Runs when the class loads; the helper it calls has an empty body.
         */
        static
    {
        fpc_init_typed_consts_helper();
    } // static
    public static  void fpc_init_typed_consts_helper() {
    }

    
    /**
     * Leaves FCryptoProvider and FOwnerUniqueID null, unlike the provider constructor.
     */
    public TElCustomCryptoKey()
    {

    }
    
    
    /**
     * Binds a procedure variable to create__fpcvirtualclassmethod__ on clazz with parameter types
     * Class and TElCustomCryptoProvider, copies it into pv with fpcDeepCopy, then invokes it with
     * CryptoProvider and returns the result.
     */
    public static TElCustomCryptoKey create(Class<?> clazz,
            TElCustomCryptoProvider CryptoProvider)
    {
        // dispatches to the create__fpcvirtualclassmethod__ of the given class
        ClassMethodProcVar pv = new ClassMethodProcVar();
        new ClassMethodProcVar(clazz, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElCustomCryptoProvider.class}).fpcDeepCopy(pv);
        return pv.invoke(CryptoProvider);
    }        
        
    /**
     * The version in this class ignores both arguments and returns null.
     */
    public static TElCustomCryptoKey create__fpcvirtualclassmethod__(Class<?> clazz, 
            TElCustomCryptoProvider CryptoProvider) throws EElCryptoKeyError
    {
        return null;
    }
    
     /**
      * Procedure-variable wrapper that gives the reflective call a TElCustomCryptoKey result type.
      */
     private static final class ClassMethodProcVar extends FpcBaseProcVarType
    {
        public ClassMethodProcVar()
        {
            super();
        }

    
        public ClassMethodProcVar(Object inst, String methodName, Class[] argTypes) 
        {
            super(inst, methodName, argTypes);
        }

        public ClassMethodProcVar(TMethod meth)
        {
            super(meth);
        }
       
        /**
         * Passes CryptoProvider as the sole element of the argument array and casts the returned
         * Object; a result of any other type throws ClassCastException.
         */
        public final TElCustomCryptoKey invoke(TElCustomCryptoProvider CryptoProvider)
        {
            TElCustomCryptoKey result = (TElCustomCryptoKey)invokeObjectFunc(new Object[]{ CryptoProvider});
            return result;
        }
    }    
    
}//TElCustomCryptoKey
