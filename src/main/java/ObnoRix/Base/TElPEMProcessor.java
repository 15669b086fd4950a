package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * <p>A component for PEM processing.</p>
 */
public class TElPEMProcessor extends TObject {
    
    protected String FHeader;
    protected String FPassphrase;
    protected int FEncryptionAlgorithm;
    protected TSBSymmetricCryptoMode FEncryptionMode;

        /**
         * <p>Constructor. </p>
         * 
         * @param AOwner Component's owner.
         */
    public TElPEMProcessor(TObject AOwner) {
        
        // The constructor taking an owner sets a default algorithm identifier and CBC mode; the
        // owner argument is not stored.
        FEncryptionAlgorithm = 28675;
        FEncryptionMode = TSBSymmetricCryptoMode.cmCBC;
    }

        /**
         * <p>Performs PEM encoding.</p>
         * 
         * <p>If encryption is requested, the configured encryption algorithm, mode and 
         * passphrase are used. The encoder is called once to obtain the required output 
         * size and once more to fill the resized buffer.</p>
         * 
         * @param InBuffer The input buffer with the data to encode.
         * @param OutRef OutRef[0] receives the PEM-encoded data.
         * @param Encrypt Defines whether to encrypt the data.
         * @return Whether the encoding succeeded.
         */
    public final boolean pemEncode(byte[] InBuffer, byte[][] OutRef, boolean Encrypt) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException {
        byte[] OutBuffer = OutRef[0];
        
        boolean result;
        int Alg;
        int OutSize;
        // Without encryption a fixed algorithm identifier is passed and FEncryptionAlgorithm is
        // ignored, though mode and passphrase are still handed to the encoder.
        if (!Encrypt) {
            Alg = 28682;
        } else {
            Alg = FEncryptionAlgorithm;
        }
        result =  false;
        OutSize = 0;
        byte[][] OutBuffer_1 = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBuffer_1,0);
        OutBuffer_1[0] = OutBuffer;
        int[] OutSize_2 = { OutSize };
        // Sizing pass: OutSize starts at 0 and comes back as the required length; the result of
        // this call is discarded.
        SBPEM.encodeEx(InBuffer,OutBuffer_1, OutSize_2, FHeader, Alg, FEncryptionMode, FPassphrase);
        OutBuffer = OutBuffer_1[0];
        OutSize = OutSize_2[0];
        byte[][] OutBuffer_3 = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBuffer_3,0);
        OutBuffer_3[0] = OutBuffer;
        // Sizes the buffer to the reported length before the second call fills it.
        SBUtils.setLength(OutBuffer_3, OutSize);
        OutBuffer = OutBuffer_3[0];
        byte[][] OutBuffer_4 = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBuffer_4,0);
        OutBuffer_4[0] = OutBuffer;
        int[] OutSize_5 = {OutSize};
        result = SBPEM.encodeEx(InBuffer, OutBuffer_4, OutSize_5, FHeader, Alg, FEncryptionMode, FPassphrase);
        OutBuffer = OutBuffer_4[0];
        OutSize = OutSize_5[0];
        // On failure the buffer is cut to length zero; on success it is trimmed to the length
        // actually written.
        if (!result) {
            byte[][] OutBuffer_6 = new byte[1][];
            system.fpc_initialize_array_dynarr(OutBuffer_6,0);
            OutBuffer_6[0] = OutBuffer;
            SBUtils.setLength(OutBuffer_6, 0);
            OutBuffer = OutBuffer_6[0];
        } else if ((OutBuffer != null ? OutBuffer.length : 0) != OutSize) {
            byte[][] OutBuffer_7 = new byte[1][];
            system.fpc_initialize_array_dynarr(OutBuffer_7,0);
            OutBuffer_7[0] = OutBuffer;
            SBUtils.setLength(OutBuffer_7, OutSize);
            OutBuffer = OutBuffer_7[0];
        }
        OutRef[0] = OutBuffer;
        return result;
    }

        /**
         * <p>Performs PEM decoding.</p>
         * 
         * <p>This method performs PEM decoding. If the PEM-encoded object is encrypted, 
         * the Passphrase property must be set correctly. The header found in the object 
         * is stored in the Header property.</p>
         * 
         * <p>If the first decoding attempt returns 7427 (a larger output buffer is needed), 
         * the buffer is resized and decoding is repeated.</p>
         * 
         * @param InBuffer Input data buffer.
         * @param OutRef OutRef[0] receives the output.
         * @return 0 on success, otherwise an error code.
         */
    public final int pemDecode(byte[] InBuffer, byte[][] OutRef) {
        byte[] OutBuffer = OutRef[0];
        
        int result;
        int OutSize;
        result =  0;
        OutSize = 0;
        byte[][] OutBuffer_9 = new byte[1][];
        system.fpc_initialize_array_dynarr(OutBuffer_9,0);
        OutBuffer_9[0] = OutBuffer;
        // The passphrase is read from the property on every call, so it must be set before
        // decoding an encrypted object.
        String Passphrase = FPassphrase;
        int[] OutSize_10 = { OutSize};
        String[] Header_18 = new String[1];
        system.fpc_initialize_array_unicodestring(Header_18, 0);
        // FHeader is passed in and replaced with whatever the decoder returns, even when decoding
        // fails.
        Header_18[0] = FHeader;
        result =  SBPEM.decode(InBuffer, OutBuffer_9, Passphrase, OutSize_10,  Header_18);
        OutBuffer = OutBuffer_9[0];
        OutSize = OutSize_10[0];
        FHeader = Header_18[0];
        // Only 7427 leads to a second attempt; any other first result is returned unchanged, with
        // the buffer cut to length zero.
        if (result != 7427) {
            byte[][] OutBuffer_11 = new byte[1][];
            system.fpc_initialize_array_dynarr(OutBuffer_11,0);
            OutBuffer_11[0] = OutBuffer;
            SBUtils.setLength(OutBuffer_11, 0);
            OutBuffer = OutBuffer_11[0];
        } else {
            byte[][] OutBuffer_12 = new byte[1][];
            system.fpc_initialize_array_dynarr(OutBuffer_12,0);
            OutBuffer_12[0] = OutBuffer;
            // Sizes the buffer to the length reported by the first attempt before decoding again.
            SBUtils.setLength(OutBuffer_12, OutSize);
            OutBuffer = OutBuffer_12[0];
            byte[][] OutBuffer_13 = new byte[1][];
            system.fpc_initialize_array_dynarr(OutBuffer_13,0);
            OutBuffer_13[0] = OutBuffer;
            String Passphrase_14 = FPassphrase;
            int[] OutSize_15 = { OutSize};
            String[] Header_19 = new String[1];
            system.fpc_initialize_array_unicodestring(Header_19, 0);
            Header_19[0] = FHeader;
            result =  SBPEM.decode(InBuffer, OutBuffer_13,
            Passphrase_14, OutSize_15,  Header_19);
            OutBuffer = OutBuffer_13[0];
            OutSize = OutSize_15[0];
            FHeader = Header_19[0];
            // A second failure empties the buffer; success trims it to the decoded length.
            if (result != 0) {
                byte[][] OutBuffer_16 = new byte[1][];
                system.fpc_initialize_array_dynarr(OutBuffer_16,0);
                OutBuffer_16[0] = OutBuffer;
                SBUtils.setLength(OutBuffer_16, 0);
                OutBuffer = OutBuffer_16[0];
            } else if ((OutBuffer != null ? OutBuffer.length : 0) != OutSize) {
                byte[][] OutBuffer_17 = new byte[1][];
                system.fpc_initialize_array_dynarr(OutBuffer_17,0);
                OutBuffer_17[0] = OutBuffer;
                SBUtils.setLength(OutBuffer_17, OutSize);
                OutBuffer = OutBuffer_17[0];
            }
        }
        OutRef[0] = OutBuffer;
        return result;
    }

        /**
         * <p> Returns the encryption algorithm used when encrypting.</p>
         * 
         * @return The encryption algorithm.
         */
    public int getEncryptionAlgorithm() {
        return FEncryptionAlgorithm;
    }

    public TSBSymmetricCryptoMode getEncryptionMode() {
        TSBSymmetricCryptoMode result;
        result = TSBSymmetricCryptoMode.cmDefault;
        result = FEncryptionMode;
        return result;
    }

        /**
         * <p> Returns the header of the PEM-formatted object.</p>
         * 
         * @return The header.
         */
    public String getHeader() {
        return FHeader;
    }

        /**
         * <p> Returns the passphrase value.</p>
         * 
         * @return The passphrase.
         */
    public String getPassphrase() {
        return FPassphrase;
    }

        /**
         * <p> Sets the encryption algorithm used when encrypting.</p>
         * 
         * @param __fpc_newval__ The encryption algorithm.
         */
    public void setEncryptionAlgorithm(int __fpc_newval__) {
        // Only consulted by pemEncode when Encrypt is true.
        FEncryptionAlgorithm = __fpc_newval__;
    }

    /**
     * Only consulted by pemEncode; decoding does not read it.
     */
    public void setEncryptionMode(TSBSymmetricCryptoMode __fpc_newval__) {
        FEncryptionMode = __fpc_newval__;
    }

        /**
         * <p> Sets the header of the PEM-formatted object.</p>
         * 
         * @param __fpc_newval__ The header.
         */
    public void setHeader(String __fpc_newval__) {
        FHeader = __fpc_newval__;
    }

    /**
     * The same passphrase is used both to encrypt in pemEncode and to decrypt in pemDecode.
     */
    public void setPassphrase(String __fpc_newval__) {
        FPassphrase = __fpc_newval__;
    }

    /**
     * This constructor sets no defaults, so the algorithm stays 0 and the mode null until the
     * setters are called.
     */
    public TElPEMProcessor() {
    }

    static {
        fpc_init_typed_consts_helper();
    }
    public static void fpc_init_typed_consts_helper() {
    }
}
