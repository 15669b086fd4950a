package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.TObject;

// PBE encryption / decryption
public class TElPKCS5PBE extends TObject 
{

int FIndex;

int FKeyLength;
byte[] FSymmetricAlgorithm;
int FAlgorithm;
int FKeyDerivationFunction;
int FPseudoRandomFunction;
int FPseudoRandomFunctionSize;
int FHashFunction;
byte[] FIV;
TSBPKCS5Version FVersion;
byte[] FEncryptionAlgorithm;
int FIterationCount;
byte[] FSalt;
byte[] FEncryptionAlgorithmParams;

static
{
    fpc_init_typed_consts_helper();
}

void processPBES1Params( byte[] Params )
    throws EElPKCS5InvalidParameterError
{
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
        if ( !Tag.loadFromBuffer( Params, 0, Params != null ? Params.length : 0 ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        if ( Tag.getCount( ) != 1 || !Tag.getField( 0 ).checkType( (byte)48, true ) || ( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getCount( ) != 2 || !( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 0 ).checkType( (byte)4, false ) || !( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 1 ).checkType( (byte)2, false ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        FSalt = ( (TElASN1SimpleTag)( ( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 0 ) ) ).getContent( );
        FIterationCount = SBASN1Tree.asn1ReadInteger( (TElASN1SimpleTag)( ( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 1 ) ) );
        if ( ( FSalt != null ? FSalt.length : 0 ) != 8 || FIterationCount <= 0 )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        FHashFunction = SBPKCS5.SB_PKCS5_HASH_FUNCTIONS[FIndex];
        FAlgorithm = SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex];
    } finally {
        SBUtils.freeAndNil( new Object[] {Tag} );
    }
}

// processPBES1Params 

void processPBES2Params( byte[] Params )
    throws EElPKCS5InvalidParameterError, EElPKCS5UnsupportedError
{
    byte[] KDFOID = new byte[0]; 
    byte[] KDFParams = new byte[0]; 
    byte[] ESOID = new byte[0]; 
    byte[] ESParams = new byte[0]; 
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
        if ( !Tag.loadFromBuffer( Params, 0, Params != null ? Params.length : 0 ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        if ( Tag.getCount( ) != 1 || !Tag.getField( 0 ).checkType( (byte)48, true ) || ( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getCount( ) != 2 || !( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 0 ).checkType( (byte)48, true ) || !( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 1 ).checkType( (byte)48, true ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        TElASN1ConstrainedTag AlgIDTag = (TElASN1ConstrainedTag)( ( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 0 ) );
        int processAlgorithmIdentifier_result;
        {
            byte[][] KDFOID_arr = new byte[][] {KDFOID};
            byte[][] KDFParams_arr = new byte[][] {KDFParams};
            processAlgorithmIdentifier_result = SBPKCS7Utils.processAlgorithmIdentifier(AlgIDTag, KDFOID_arr, KDFParams_arr, false );
            KDFOID = KDFOID_arr[0];
            KDFParams = KDFParams_arr[0];
        }        

        if (  processAlgorithmIdentifier_result != 0 )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        AlgIDTag = (TElASN1ConstrainedTag)( ( (TElASN1ConstrainedTag)( Tag.getField( 0 ) ) ).getField( 1 ) );
        int processAlgorithmIdentifier_result_1;
        {
            byte[][] ESOID_arr = new byte[][] {ESOID};
            byte[][] ESParams_arr = new byte[][] {ESParams};
            processAlgorithmIdentifier_result_1 = SBPKCS7Utils.processAlgorithmIdentifier(AlgIDTag, ESOID_arr, ESParams_arr, false );
            ESOID = ESOID_arr[0];
            ESParams = ESParams_arr[0];
        }

        if (  processAlgorithmIdentifier_result_1 != 0 )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        processKDFParams( KDFOID, KDFParams );
        processESParams( ESOID, ESParams );
    } finally {
        SBUtils.freeAndNil( new Object[] {Tag} );
        SBUtils.releaseArrays(
            new byte[][] {KDFOID},
            new byte[][] {KDFParams},
            new byte[][] {ESOID},
            new byte[][] {ESParams}
        );
    }
}

// processPBES2Params 

void processKDFParams( byte[] OID, byte[] Params )
    throws EElPKCS5InvalidParameterError, EElPKCS5UnsupportedError
{
    if ( !SBUtils.compareContent(TByteArrayConst.assign_2(SBConstants. SB_OID_PBKDF2 ), OID ) )
    {
        throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr( OID )} ) );
    }
    processPBKDF2Params( Params );
}

// processKDFParams 

void processPBKDF2Params( byte[] Params )
    throws EElPKCS5InvalidParameterError, EElPKCS5UnsupportedError
{
    byte[] PRFOID = new byte[0]; 
    byte[] PRFParams = new byte[0]; 
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {
        if ( !Tag.loadFromBuffer( Params, 0, Params != null ? Params.length : 0 ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        if ( Tag.getCount( ) != 1 || !Tag.getField( 0 ).checkType( (byte)48, true ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        TElASN1ConstrainedTag SeqTag = (TElASN1ConstrainedTag)( Tag.getField( 0 ) );
        int Index = 0;
        if ( SeqTag.getCount( ) <= Index || !SeqTag.getField( Index ).checkType( (byte)4, false ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        FSalt = ( (TElASN1SimpleTag)( SeqTag.getField( Index ) ) ).getContent( );
        Index += 1;
        if ( SeqTag.getCount( ) <= Index || !SeqTag.getField( Index ).checkType( (byte)2, false ) )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
        FIterationCount = SBASN1Tree.asn1ReadInteger( (TElASN1SimpleTag)( SeqTag.getField( Index ) ) );
        Index += 1;
        // optional key length
        if ( SeqTag.getCount( ) > Index && SeqTag.getField( Index ).checkType( (byte)2, false ) )
        {
            FKeyLength = SBASN1Tree.asn1ReadInteger( (TElASN1SimpleTag)( SeqTag.getField( Index ) ) );
            Index += 1;
        }
        // optional PRF identifier, HMAC-SHA1 by default
        if ( SeqTag.getCount( ) > Index && SeqTag.getField( Index ).checkType( (byte)48, true ) )
        {
            int processAlgorithmIdentifier_result;
            {
                TElASN1CustomTag field = SeqTag.getField( Index );
                byte[][] PRFOID_arr = new byte[][] {PRFOID};
                byte[][] PRFParams_arr = new byte[][] {PRFParams};
                processAlgorithmIdentifier_result = SBPKCS7Utils.processAlgorithmIdentifier(field, PRFOID_arr, PRFParams_arr, false );
                PRFOID = PRFOID_arr[0];
                PRFParams = PRFParams_arr[0];
            }            
            if ( processAlgorithmIdentifier_result != 0 )
            {
                throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
            }
            if ( !SBUtils.compareContent( PRFOID, TByteArrayConst.assign_2(SBConstants. SB_OID_RSA_HMACSHA1 ) ) )
            {
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr( PRFOID )} ) );
            }
            Index += 1;
        } else if ( SeqTag.getCount( ) <= Index )
        {
            PRFOID = TByteArrayConst.assign(SBConstants. SB_OID_RSA_HMACSHA1 );
            PRFParams =  SBUtils.bytesOfString( "\u0005\0" ); 
        }
        FPseudoRandomFunction = 29441;
        FPseudoRandomFunctionSize = 20;
        if ( SeqTag.getCount( ) > Index )
        {
            throw new EElPKCS5InvalidParameterError( "Invalid parameters" );
        }
    } finally {
        SBUtils.releaseArrays(
            new byte[][] {PRFOID},
            new byte[][] {PRFParams}
        );
        SBUtils.freeAndNil( new Object[] {Tag} );
    }
    FKeyDerivationFunction = 29266;
}

// processPBKDF2Params 

void processESParams( byte[] OID, byte[] Params )
    throws EElPKCS5UnsupportedError
{
    byte[] IV = new byte[0]; 
    int KeySize = 0;
    int Alg = SBConstants.getAlgorithmByOID( OID, false );
    if ( Alg == 32767 )
    {
        throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr( OID )} ) );
    }
    if ( Alg != 28676 )
    {
        TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
        try
        {
            if ( !Tag.loadFromBuffer( Params, 0, Params != null ? Params.length : 0 ) )
            {
                throw new EElPKCS5UnsupportedError( "Invalid parameters" );
            }
            if ( Tag.getCount( ) != 1 || !Tag.getField( 0 ).checkType( (byte)4, false ) )
            {
                throw new EElPKCS5UnsupportedError( "Invalid parameters" );
            }
            IV =  SBUtils.cloneArray( ( (TElASN1SimpleTag)( Tag.getField( 0 ) ) ).getContent( ) );
        } finally {
            SBUtils.freeAndNil( new Object[] {Tag} );
        }

        switch ( Alg )
        {
            case 28674:
                KeySize = 8;
                break;
            case 28675:
                KeySize = 24;
                break;
            case 28677:
                KeySize = 16;
                break;
            case 28678:
                KeySize = 24;
                break;
            case 28679:
                KeySize = 32;
                break;
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr( OID )} ) );
        }
    } else
    {
        boolean parseASN1Params_result;
        {
            byte[][] IV_arr = new byte[][] {IV};
            int[] KeySize_arr = new int[] {KeySize};
            parseASN1Params_result = SBRC2.parseASN1Params( Params, IV_arr, KeySize_arr);
            IV = IV_arr[0];
            KeySize = KeySize_arr[0];
        }

        if (  !parseASN1Params_result  )
        {
            return;
        }
        // RC2 parameters carry the key size in bits
        KeySize =  ( ( KeySize & 0xFFFFFFFF ) >>> 3 ) & 0xFFFFFFFF;
    }
    FKeyLength = KeySize;
    FIV = IV;
    FSymmetricAlgorithm = OID;
    FAlgorithm = Alg;
}

// processESParams 

byte[] writeESParams(  )
     throws EElPKCS5UnsupportedError
{
    byte[] result = new byte[0];
    if ( FVersion.fpcOrdinal() != 0 )
    {
        result = writeES2Params(  );
    } else
    {
        result = writeES1Params(  );
    }

    return result;
}

// writeESParams 

byte[] writeES1Params(  )
{
    byte[] result = new byte[0];
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {    
        Tag.setTagId( (byte)48 );
        TElASN1SimpleTag STag = (TElASN1SimpleTag)( Tag.getField( Tag.addField( false ) ) );
        STag.setTagId( (byte)4 );
        STag.setContent( FSalt );
        STag =  (TElASN1SimpleTag)( Tag.getField( Tag.addField( false ) ) );
        STag.setTagId( (byte)2 );
        SBASN1Tree.asn1WriteInteger( STag, FIterationCount );
        int Size = 0;
        {
            byte[][] result_arr = new byte[][] {result};
            int[] Size_arr = new int[] {Size};
            Tag.saveToBuffer(result_arr, Size_arr);
            result = result_arr[0];
            Size = Size_arr[0];
        }

        {
            byte[][] result_arr = new byte[][] {result};
            SBUtils.setLength(result_arr, Size);
            result = result_arr[0];
        }
        
        {
            byte[][] result_arr = new byte[][] {result};
            int[] Size_arr = new int[] {Size};
            Tag.saveToBuffer(result_arr, Size_arr);
            result = result_arr[0];
            Size = Size_arr[0];
        }

        {
            byte[][] result_arr = new byte[][] {result};
            SBUtils.setLength(result_arr, Size);
            result = result_arr[0];
        }
    } finally {
        SBUtils.freeAndNil( new Object[] {Tag} );
    }
    return result;
}

// writeES1Params

byte[] writeES2Params(  )
     throws EElPKCS5UnsupportedError
{
    byte[] result = new byte[0];
    byte[] Params = new byte[0]; 
    byte[] Buf = new byte[0]; 
    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
    try
    {    
        Tag.setTagId( (byte)48 );
        if ( FKeyDerivationFunction != 29266 )
        {
            throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( FKeyDerivationFunction )} ) );
        }
        TElASN1ConstrainedTag CTag = (TElASN1ConstrainedTag)( Tag.getField( Tag.addField( true ) ) );
        // Parameters for PBKDF2
        TElASN1ConstrainedTag ParamTag = TElASN1ConstrainedTag.createInstance();
        try
        {
            ParamTag.setTagId( (byte)48 );
            TElASN1SimpleTag STag = (TElASN1SimpleTag)( ParamTag.getField( ParamTag.addField( false ) ) );
            STag.setTagId( (byte)4 );
            STag.setContent( FSalt );
            STag =  (TElASN1SimpleTag)( ParamTag.getField( ParamTag.addField( false ) ) );
            STag.setTagId( (byte)2 );
            SBASN1Tree.asn1WriteInteger( STag, FIterationCount );
            TElASN1ConstrainedTag AlgIDTag = (TElASN1ConstrainedTag)( ParamTag.getField( ParamTag.addField( true ) ) );
            SBPKCS7Utils.saveAlgorithmIdentifier( AlgIDTag, TByteArrayConst.assign(SBConstants . SB_OID_RSA_HMACSHA1 ),  SBUtils.bytesOfString( "" ) , (byte)0, true );
            int Size = 0;
            {
                byte[][] Buf_arr = new byte[][] {Buf};
                int[] Size_arr = new int[] {Size};
                ParamTag.saveToBuffer(Buf_arr, Size_arr);
                Buf = Buf_arr[0];
                Size = Size_arr[0];
            }            
            {
                byte[][] Buf_arr = new byte[][] {Buf};
                SBUtils.setLength(Buf_arr, Size);
                Buf = Buf_arr[0];
            }
            
            {
                byte[][] Buf_arr = new byte[][] {Buf};
                int[] Size_arr = new int[] {Size};
                ParamTag.saveToBuffer(Buf_arr, Size_arr);
                Buf = Buf_arr[0];
                Size = Size_arr[0];
            }            
            {
                byte[][] Buf_arr = new byte[][] {Buf};
                SBUtils.setLength(Buf_arr, Size);
                Buf = Buf_arr[0];
            }
        } finally {
            SBUtils.freeAndNil( new Object[] {ParamTag} );
        }
        SBPKCS7Utils.saveAlgorithmIdentifier( CTag, TByteArrayConst.assign(SBConstants . SB_OID_PBKDF2 ), Buf, (byte)0, true );
        CTag =  (TElASN1ConstrainedTag)( Tag.getField( Tag.addField( true ) ) );
        if ( FAlgorithm != 28676 )
        {
            Params = SBUtils.sbConcatArrays((byte)4, (byte)( ( FIV != null ? FIV.length : 0 ) & 0xFF ), FIV);
        } else
        {
            byte[][] Params_arr = new byte[][] {Params};
            SBRC2.writeASN1Params(FIV, FKeyLength << 3, Params_arr);
            Params = Params_arr[0];
        }
        SBPKCS7Utils.saveAlgorithmIdentifier( CTag, FSymmetricAlgorithm, Params, (byte)0, true );
        int Size = 0;
        {
            byte[][] result_arr = new byte[][] {result};
            int[] Size_arr = new int[] {Size};
            Tag.saveToBuffer(result_arr, Size_arr);
            result = result_arr[0];
            Size = Size_arr[0];
        }

        {
            byte[][] result_arr = new byte[][] {result};
            SBUtils.setLength(result_arr, Size);
            result = result_arr[0];
        }
        
        {
            byte[][] result_arr = new byte[][] {result};
            int[] Size_arr = new int[] {Size};
            Tag.saveToBuffer(result_arr, Size_arr);
            result = result_arr[0];
            Size = Size_arr[0];
        }

        {
            byte[][] result_arr = new byte[][] {result};
            SBUtils.setLength(result_arr, Size);
            result = result_arr[0];
        }
    } finally {
        SBUtils.freeAndNil( new Object[] {Tag} );
        SBUtils.releaseArray( new byte[][] {Buf} );
    }
    return result;
}

// writeES2Params

public final void decrypt( byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer,
    int OutStartIndex, int[] OutCount, String Password )
     throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
     EElPKCS5UnsupportedError
{
    SBUtils.checkLicenseKey();
    if ( OutCount[0] != 0 )
    {
        switch ( SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] )
        {
            case 29249:
                decryptPBES1( InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password );
                break;
            case 29250:
                decryptPBES2( InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password );
                break;
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] )} ) );
        }
    } else
    {
        OutCount[0] = InCount;
    }
}

// decrypt 

public final void encrypt( byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer,
    int OutStartIndex, int[] OutCount, String Password )
     throws EElCertStorageError, EElCryptoProviderError, EElECError, 
     EElHashFunctionError, EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
     EElPKCS5UnsupportedError, EElPublicKeyAsyncCalculatorError, 
     EElSymmetricCryptoError, EElUnicodeError, 
     EElPKCS11Error,EElPKCS11ModuleError, java.lang.NoSuchFieldException 
{
    SBUtils.checkLicenseKey();
    if ( OutCount[0] != 0 )
    {
        switch ( SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] )
        {
            case 29249:
                encryptPBES1( InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password );
                break;
            case 29250:
                encryptPBES2( InBuffer, InStartIndex, InCount, OutBuffer, OutStartIndex, OutCount, Password );
                break;
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] )} ) );
        }
    } else
    {
        OutCount[0] = InCount + 32;
    }
}

// encrypt 

public final byte[] deriveKey( String Password, int Bits )
     throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
     EElPKCS5UnsupportedError
{
    byte[] result = new byte[0];
    int Size = ( ( Bits - 1 ) >>> 3 ) + 1;
    if ( FKeyDerivationFunction != 29266 )
    {
        byte[][] result_arr = new byte[][] {result};
        byte[] passBytes = SBStrUtils.strToUTF8(Password);
        deriveKeyKDF1(passBytes, Size , result_arr);
        result = result_arr[0];
    } else
    {
        byte[][] result_arr = new byte[][] {result};
        byte[] passBytes = SBStrUtils.strToUTF8(Password);
        deriveKeyKDF2(passBytes, Size, result_arr);
        result = result_arr[0];
    }

    return result;
}

// deriveKey 

void decryptPBES1( byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer,
    int OutStartIndex, int[] OutCount, String Password )
     throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
     EElPKCS5UnsupportedError
{
    byte[] Key = new byte[0]; 
    byte[] SCKey = new byte[0]; 
    byte[] SCIV = new byte[0]; 
    {
        byte[][] Key_arr = new byte[][] {Key};
        deriveKeyKDF1(SBUtils. bytesOfString( Password ), 16, Key_arr);
        Key = Key_arr[0];
    }
    TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory(); 
    TElSymmetricKeyMaterial SymKey =  new TElSymmetricKeyMaterial(null); 

    try
    {
        {
            byte[][] SCKey_arr = new byte[][] {SCKey};
            SBUtils.setLength(SCKey_arr, 8);
            SCKey = SCKey_arr[0];
        }
        {
            byte[][] SCIV_arr = new byte[][] {SCIV};
            SBUtils.setLength(SCIV_arr, 8);
            SCIV = SCIV_arr[0];
        }
        // first half of the derived material is the key, second half the IV
        SBUtils.sbMove(Key, 0 ,SCKey, 0 ,8);
        SBUtils.sbMove(Key, 8 ,SCIV, 0 ,8);
        TElSymmetricCrypto SymCrypto = Factory.createInstance( FAlgorithm, TSBSymmetricCryptoMode. cmDefault  );
        if ( SymCrypto == null )
        {
            throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex] )} ) );
        }
        SymKey.setKey(SCKey);
        SymKey.setIV(SCIV);
        try
        {
            SymCrypto.setKeyMaterial( SymKey );
            {
                byte[][] OutBuffer_arr = new byte[][] {OutBuffer};
                int decrypt_result;
                decrypt_result = SymCrypto.decrypt(InBuffer ,InStartIndex ,InCount ,OutBuffer_arr ,OutStartIndex ,OutCount[0] );
                OutBuffer = OutBuffer_arr[0];
                OutCount[0] = decrypt_result;
            }
        } finally {
            SBUtils.freeAndNil( new Object[] {SymCrypto} );
        }
    } finally {
        SBUtils.freeAndNil( new Object[] {Factory} );
        SBUtils.freeAndNil( new Object[] {SymKey} );
        SBUtils.releaseArrays(
            new byte[][] {Key},
            new byte[][] {SCKey},
            new byte[][] {SCIV}
        );
    }
}

// decryptPBES1 

void decryptPBES2( byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer,
    int OutStartIndex, int[] OutCount, String Password )
     throws EElPKCS5UnsupportedError
{
    byte[] Key = new byte[0]; 
    try
    {
        switch ( FKeyDerivationFunction )
        {
            case 29266:
            {
                byte[][] Key_arr = new byte[][] {Key};
                deriveKeyKDF2( SBUtils. bytesOfString( Password ), FKeyLength, Key_arr);
                Key = Key_arr[0];
                break;
            }
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( FKeyDerivationFunction )} ) );
        }
        TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory(); 
        TElSymmetricKeyMaterial SymKey =  new TElSymmetricKeyMaterial(null); 
        try
        {
            TElSymmetricCrypto SymCrypto = Factory.createInstance( FAlgorithm, TSBSymmetricCryptoMode. cmDefault  );
            if ( SymCrypto == null )
            {
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex] )} ) );
            }
            SymKey.setKey(Key);
            SymKey.setIV(FIV);
            SymCrypto.setKeyMaterial( SymKey );
            try
            {
                byte[][] OutBuffer_arr = new byte[][] {OutBuffer};
                int decrypt_result;
                decrypt_result = SymCrypto.decrypt(InBuffer ,InStartIndex ,InCount ,OutBuffer_arr ,OutStartIndex ,OutCount[0] );
                OutBuffer = OutBuffer_arr[0];
                OutCount[0] = decrypt_result;
            } finally {
                SBUtils.freeAndNil( new Object[] {SymCrypto} );
            }
        } finally {
            SBUtils.freeAndNil( new Object[] {SymKey} );
            SBUtils.freeAndNil( new Object[] {Factory} );
        }
    } finally {
        SBUtils.releaseArray( new byte[][] {Key} );
    }
}

// decryptPBES2 

void encryptPBES1( byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer,
    int OutStartIndex, int[] OutCount, String Password )
     throws EElCertStorageError, EElCryptoProviderError, EElECError, 
     EElHashFunctionError, EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
     EElPKCS5UnsupportedError, EElPublicKeyAsyncCalculatorError, 
     EElSymmetricCryptoError, EElUnicodeError, 
     EElPKCS11Error,EElPKCS11ModuleError, java.lang.NoSuchFieldException 
{
    byte[] Key = new byte[0]; 
    byte[] SCKey = new byte[0]; 
    byte[] SCIV = new byte[0]; 
    try
    {
        { 
            byte[][] Key_arr = new byte[][] {Key}; 
            deriveKeyKDF1(SBUtils. bytesOfString( Password ), 16, Key_arr);
            Key = Key_arr[0];
        }                               
        TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory(); 
        TElSymmetricKeyMaterial SymKey =  new TElSymmetricKeyMaterial(null); 
        try
        {
            {
                byte[][] SCKey_arr = new byte[][] {SCKey};
                SBUtils.setLength(SCKey_arr, 8);
                SCKey = SCKey_arr[0];
            }
            {
                byte[][] SCIV_arr = new byte[][] {SCIV};
                SBUtils.setLength(SCIV_arr, 8);
                SCIV = SCIV_arr[0];
            }
            // first half of the derived material is the key, second half the IV
            SBUtils.sbMove(Key, 0 ,SCKey, 0 ,8);
            SBUtils.sbMove(Key, 8 ,SCIV, 0 ,8);
            TElSymmetricCrypto SymCrypto = Factory.createInstance( FAlgorithm, TSBSymmetricCryptoMode. cmDefault  );
            if ( SymCrypto == null )
            {
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex] )} ) );
            }
            SymKey.setKey(SCKey);
            SymKey.setIV(SCIV);
            try
            {
                SymCrypto.setKeyMaterial( SymKey );
                {
                    byte[][] OutBuffer_arr = new byte[][] {OutBuffer};
                    int encrypt_result;
                    encrypt_result = SymCrypto.encrypt(InBuffer ,InStartIndex ,InCount ,OutBuffer_arr ,OutStartIndex ,OutCount[0] );
                    OutBuffer = OutBuffer_arr[0];
                    OutCount[0] = encrypt_result;
                }
            } finally {
                SBUtils.freeAndNil( new Object[] {SymCrypto} );
            }
        } finally {
            SBUtils.freeAndNil( new Object[] {SymKey} );
            SBUtils.freeAndNil( new Object[] {Factory} );
        }
    } finally {
        SBUtils.releaseArray( new byte[][] {Key} );
    }
}

// encryptPBES1 

void encryptPBES2( byte[] InBuffer, int InStartIndex, int InCount, byte[] OutBuffer,
    int OutStartIndex, int[] OutCount, String Password )
     throws EElCertStorageError, EElCryptoProviderError, EElECError, 
     EElHashFunctionError, EElPKCS5UnsupportedError, 
     EElPublicKeyAsyncCalculatorError, EElSymmetricCryptoError, 
     EElUnicodeError, 
     EElPKCS11Error,EElPKCS11ModuleError, java.lang.NoSuchFieldException 
{
    byte[] Key = new byte[0]; 
    try
    {
        switch ( FKeyDerivationFunction )
        {
            case 29266:
            {
                byte[][] Key_arr = new byte[][] {Key}; 
                deriveKeyKDF2( SBUtils. bytesOfString( Password ), FKeyLength, Key_arr);
                Key = Key_arr[0];
                break;
            }
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( FKeyDerivationFunction )} ) );
        }
        TElSymmetricCryptoFactory Factory = new TElSymmetricCryptoFactory(); 
        TElSymmetricKeyMaterial SymKey =  new TElSymmetricKeyMaterial(null); 
        try
        {
            TElSymmetricCrypto SymCrypto = Factory.createInstance( FAlgorithm, TSBSymmetricCryptoMode. cmDefault  );
            if ( SymCrypto == null )
            {
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_BLOCK_FUNCTIONS[FIndex] )} ) );
            }
            SymKey.setKey(Key);
            SymKey.setIV(FIV);
            SymCrypto.setKeyMaterial( SymKey );
            try
            {
                byte[][] OutBuffer_arr = new byte[][] {OutBuffer};
                int encrypt_result;
                encrypt_result = SymCrypto.encrypt(InBuffer ,InStartIndex ,InCount ,OutBuffer_arr ,OutStartIndex ,OutCount[0] );
                OutBuffer = OutBuffer_arr[0];
                OutCount[0] = encrypt_result;
            } finally {
                SBUtils.freeAndNil( new Object[] {SymCrypto} );
            }
        } finally {
            SBUtils.freeAndNil( new Object[] {SymKey} );
            SBUtils.freeAndNil( new Object[] {Factory} );
        }
    } finally {
        SBUtils.releaseArray( new byte[][] {Key} );
    }
}

// encryptPBES2 

void deriveKeyKDF1( byte[] Password, int Size, byte[][] Key )
     throws EElPKCS5InternalError, EElPKCS5InvalidParameterError, 
     EElPKCS5UnsupportedError
{
    TElHashFunction HashFunc; 
    byte[] Data = new byte[0]; 
    int DigestSizeBits;
    // hash function errors surface as unsupported-algorithm errors
    try
    {
        DigestSizeBits = TElHashFunction.getDigestSizeBits(TElHashFunction.class,  FHashFunction, null );
    } catch (Throwable E)
    {
        if ( E instanceof EElHashFunctionUnsupportedError )
        {
            throw new EElPKCS5UnsupportedError( E.getMessage() );
        }
        throw E;
    }
    if ( ( DigestSizeBits >>> 3 ) < Size )
    {
        throw new EElPKCS5InternalError( "Digest too short" );
    }
    if ( ( FSalt != null ? FSalt.length : 0 ) != 8 || FIterationCount <= 0 )
    {
        throw new EElPKCS5InvalidParameterError( "Invalid salt or iteration count" );
    }
    try
    {
        HashFunc =  new TElHashFunction( FHashFunction, (TElCustomCryptoProvider)null );
    } catch (Throwable E)
    {
        if ( E instanceof EElHashFunctionUnsupportedError )
        {
            throw new EElPKCS5UnsupportedError( E.getMessage() );
        }
        throw E;
    }
    // any failure while hashing is reported as an internal error
    try
    {
        try
        {
            Data =  SBUtils.sbConcatArrays(Password, FSalt);
            int I = 0;
            int stop_1  =  FIterationCount - 1;
            if ( I <= stop_1 )
            while (true)
            {
                HashFunc.reset();
                HashFunc.update(Data ,0 ,( Data != null ? Data.length : 0 ));
                Data = HashFunc.finish();
                if ( I == stop_1 )
                  break;
                I += 1;
            }
        } finally {
            SBUtils.freeAndNil( new Object[] {HashFunc} );
        }
    } catch (Throwable E)
    {
        throw new EElPKCS5InternalError( "Internal error" );
    }

    {
        byte[][] Data_arr = new byte[][] {Data};
        SBUtils.setLength(Data_arr, Size);
        Data = Data_arr[0];
    }
    Key[0] =  Data ;
}

// deriveKeyKDF1 

void deriveKeyKDF2( byte[] Password, int Size, byte[][] Key )
     throws EElPKCS5UnsupportedError
{
    byte[] U = new byte[0]; 
    int I = 0;
    byte[] Chunk = new byte[0]; 
    try
    {
        int DigestSize;
        int Count;
        try
        {
            DigestSize = FPseudoRandomFunctionSize;
            Count = ( Size - 1 ) / DigestSize + 1;
        } catch (Throwable E)
        {
            if ( E instanceof EElHashFunctionUnsupportedError )
            {
                throw new EElPKCS5UnsupportedError( E.getMessage() );
            }
            throw E;
        }        
        {
            byte[][] Key_arr = new byte[][] {Key[0]};
            SBUtils.setLength(Key_arr, 0);
            Key[0] = Key_arr[0];
        }
        I = 1;
        int stop_2  =  Count;
        if ( I <= stop_2 )
        while (true)
        {
            {
                byte[][] Chunk_arr = new byte[][] {Chunk};
                SBUtils.setLength(Chunk_arr, DigestSize);
                Chunk = Chunk_arr[0];
            }
            SBUtils.fillChar(Chunk, DigestSize, (byte)0 ,0);
            // first PRF input is the salt followed by the big-endian block index
            byte[] Tmp =  SBUtils.getBytes32( I ); 
            U =  SBUtils.sbConcatArrays(FSalt, Tmp);
            SBUtils.releaseArray( new byte[][] {Tmp} );
            int J = 0;
            int stop_3  =  FIterationCount - 1;
            if ( J <= stop_3 )
            while (true)
            {
                U = prf(SBUtils. stringOfBytes( Password ), U);
                int K = 0;
                int stop_4  =  ( U != null ? U.length : 0 ) - 1;
                if ( K <= stop_4 )
                while (true)
                {
                    Chunk[K] = (byte)( ( ( ( U[K] & 0xFF) & 0xFF) ^ (( Chunk[K] & 0xFF) & 0xFF) ) & 0xFF );
                    if ( K == stop_4 )
                      break;
                    K += 1;
                }

                if ( J == stop_3 )
                  break;
                J += 1;
            }

            Key[0] =  SBUtils.sbConcatArrays( Key[0], Chunk ); 
            if ( I == stop_2 )
              break;
            I += 1;
        }

        {
            byte[][] Key_arr = new byte[][] {Key[0]};
            SBUtils.setLength(Key_arr, Size);
            Key[0] = Key_arr[0];
        }
    } finally {
        SBUtils.releaseArrays(
            new byte[][] {U},
            new byte[][] {Chunk}
        );
    }
}

// deriveKeyKDF2 

byte[] prf( String Password, byte[] Salt )
     throws EElPKCS5UnsupportedError
{
    byte[] result = new byte[0];
    if ( !isPRFSupported( FPseudoRandomFunction ) )
    {
        throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( FPseudoRandomFunction )} ) );
    }
    if ( SBConstants.isMACAlgorithm( FPseudoRandomFunction ) )
    {
        result = prfhmac( Password, Salt, FPseudoRandomFunction );
    }
    return result;
}

// prf 

byte[] prfhmac( String Password, byte[] Salt, int Algorithm )
{
    byte[] result;
    TElHMACKeyMaterial KM = new TElHMACKeyMaterial(null); 
    KM.setKey(SBUtils. bytesOfString( Password ));
    TElHashFunction HashFunction = new TElHashFunction( Algorithm, KM );
    HashFunction.update(Salt ,0 ,( Salt != null ? Salt.length : 0 ));
    result = HashFunction.finish();
    SBUtils.freeAndNil( new Object[] {HashFunction} );
    SBUtils.freeAndNil( new Object[] {KM} );
    return result;
}

// prfhmac 

public final void setSalt( byte[] V )
{
    FSalt =  SBUtils.cloneArray( V );
}

// setSalt 

public static boolean isAlgorithmSupported( Class<? extends TElPKCS5PBE> c, int Alg )
{
    boolean result = false;
    int I = 0;
    do
    {
        if ( SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[I] == Alg )
        {
            result = true;
            return result;
        }
        I += 1;
    } while ( I <= 6 );
    return result;
}

public static boolean isAlgorithmSupported( Class<? extends TElPKCS5PBE> c, byte[] OID )
{
    boolean result = false;
    int I = 0;
    do
    {
        if ( SBUtils.compareContent( OID, TByteArrayConst.assign_2(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[I]) ) )
        {
            result = true;
            return result;
        }
        I += 1;
    } while ( I <= 6 );
    return result;
}

// isAlgorithmSupported 

public static int getAlgorithmByOID( Class<? extends TElPKCS5PBE> c, byte[] OID )
{
    int result = 32767;
    int I = 0;
    do
    {
        if ( SBUtils.compareContent( OID, TByteArrayConst.assign_2(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[I]) ) )
        {
            result = SBPKCS5.SB_PKCS5_SUPPORTED_ALGs[I];
            return result;
        }
        I += 1;
    } while ( I <= 6 );
    return result;
}

// getAlgorithmByOID 

final int findAlgIndexByOID( byte[] OID )
{
    int result = -1;
    int I = 0;
    do
    {
        if ( SBUtils.compareContent( TByteArrayConst.assign_2(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[I]), OID ) )
        {
            result = I;
            return result;
        }
        I += 1;
    } while ( I <= 6 );
    return result;
}

// findAlgIndexByOID 

public final boolean isPRFSupported( int Alg )
{
    boolean result = false;
    int I = 0;
    do
    {
        if ( SBPKCS5. SB_PKCS5_PR_FUNCTIONS[I] == Alg )
        {
            result = true;
            return result;
        }
        I += 1;
    } while ( I <= 4 );
    return result;
}

// isPRFSupported 

public final void setPseudoRandomFunction( int Value ) 
    throws EElPKCS5UnsupportedError
{
    if ( FPseudoRandomFunction != Value )
    {
        if ( !isPRFSupported( Value ) )
        {
            throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported pseudorandom function: %s", new Object[] {SBStrUtils.intToStr( Value )} ) );
        }
        FPseudoRandomFunction = Value;
        if ( SBConstants.isMACAlgorithm( Value ) )
        {
            FPseudoRandomFunctionSize = TElHashFunction.getDigestSizeBits(TElHashFunction.class, Value, null) / 8;
        }
    }
}

// setPseudoRandomFunction 

public TElPKCS5PBE(  )
{
    super( );
}   
// TElPKCS5PBE.Create create overload 0 

public TElPKCS5PBE( byte[] OID, byte[] Params )
    throws EElPKCS5InvalidParameterError, EElPKCS5UnsupportedError
{
    super( );
    FIndex = findAlgIndexByOID( OID );
    if ( FIndex < 0 )
    {
        throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.oidToStr( OID )} ) );
    }
    FEncryptionAlgorithm = OID;
    FEncryptionAlgorithmParams = Params;
    switch ( SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] )
    {
        case 29249:
            processPBES1Params( Params );
            FVersion = TSBPKCS5Version. sbP5v1 ;
            break;
        case 29250:
            processPBES2Params( Params );
            FVersion = TSBPKCS5Version. sbP5v2 ;
            break;
        default:
            throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( SBPKCS5.SB_PKCS5_PBES_FUNCTIONS[FIndex] )} ) );
    }
}   
// TElPKCS5PBE.Create create overload 1 

public TElPKCS5PBE( int StreamAlg, int HashAlg, boolean UseNewVersion ) 
    throws EElPKCS5UnsupportedError
{
    super( );
    if ( UseNewVersion )
    {
        FIndex = 6;
        switch ( StreamAlg )
        {
            case 28674:
                FKeyLength = 8;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_DES_CBC );
                FAlgorithm = 28674;
                FKeyDerivationFunction = 29266;
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
                FIV = new byte[ 8 ];
                SBRandom.sbRndGenerate(FIV ,0 , 8 );
                FVersion = TSBPKCS5Version. sbP5v2;
                {
                    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        Tag.setTagId((byte)48);
                    } finally {
                        SBUtils.freeAndNil( new Object[] {Tag} );
                    }
                }
                break;
            case 28675:
                FKeyLength = 24;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_DES_EDE3_CBC );
                FAlgorithm = 28675;
                FKeyDerivationFunction = 29266;
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
                FIV = new byte[ 8 ];
                SBRandom.sbRndGenerate(FIV ,0 , 8 );
                FVersion = TSBPKCS5Version. sbP5v2;
                {
                    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        Tag.setTagId((byte)48);
                    } finally {
                        SBUtils.freeAndNil( new Object[] {Tag} );
                    }
                }
                break;
            case 28676:
                FKeyLength = 16;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_RC2_CBC );
                FAlgorithm = 28676;
                FKeyDerivationFunction = 29266;
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
                FIV = new byte[ 8 ];
                SBRandom.sbRndGenerate(FIV ,0 , 8 );
                FVersion = TSBPKCS5Version. sbP5v2;
                {
                    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        Tag.setTagId((byte)48);
                    } finally {
                        SBUtils.freeAndNil( new Object[] {Tag} );
                    }
                }
                break;
            case 28677:
                FKeyLength = 16;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_AES128_CBC );
                FAlgorithm = 28677;
                FKeyDerivationFunction = 29266;
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
                FIV = new byte[ 16 ];
                SBRandom.sbRndGenerate(FIV ,0 , 16 );
                FVersion = TSBPKCS5Version. sbP5v2;
                {
                    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        Tag.setTagId((byte)48);
                    } finally {
                        SBUtils.freeAndNil( new Object[] {Tag} );
                    }
                }
                break;
            case 28678:
                FKeyLength = 24;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_AES192_CBC );
                FAlgorithm = 28678;
                FKeyDerivationFunction = 29266;
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
                FIV = new byte[ 16 ];
                SBRandom.sbRndGenerate(FIV ,0 , 16 );
                FVersion = TSBPKCS5Version. sbP5v2;
                {
                    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        Tag.setTagId((byte)48);
                    } finally {
                        SBUtils.freeAndNil( new Object[] {Tag} );
                    }
                }
                break;
            case 28679:
                FKeyLength = 32;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_AES256_CBC );
                FAlgorithm = 28679;
                FKeyDerivationFunction = 29266;
                FPseudoRandomFunction = 29441;
                FPseudoRandomFunctionSize = 20;
                FHashFunction = 28929;
                FIV = new byte[ 16 ];
                SBRandom.sbRndGenerate(FIV ,0 , 16 );
                FVersion = TSBPKCS5Version. sbP5v2;
                {
                    TElASN1ConstrainedTag Tag = TElASN1ConstrainedTag.createInstance();
                    try
                    {
                        Tag.setTagId((byte)48);
                    } finally {
                        SBUtils.freeAndNil( new Object[] {Tag} );
                    }
                }
                break;
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( StreamAlg )} ) );
        }
    } else
        switch ( StreamAlg )
        {
            case 28674:
                FKeyLength = 8;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_DES_CBC );
                FAlgorithm = 28674;
                FIndex = 2;
                FKeyDerivationFunction = 29265;
                FHashFunction = 28929;
                FVersion = TSBPKCS5Version. sbP5v1;
                break;
            case 28676:
                FKeyLength = 16;
                FSymmetricAlgorithm = TByteArrayConst.assign(SBConstants. SB_OID_RC2_CBC );
                FAlgorithm = 28676;
                FIndex = 5;
                FKeyDerivationFunction = 29265;
                FHashFunction = 28929;
                FVersion = TSBPKCS5Version. sbP5v1;
                break;
            default:
                throw new EElPKCS5UnsupportedError( SBStrUtils.format( "Unsupported algorithm: %s", new Object[] {SBStrUtils.intToStr( StreamAlg )} ) );
        }
    FEncryptionAlgorithm = TByteArrayConst.assign(SBPKCS5.SB_PKCS5_SUPPORTED_OIDs[FIndex]);
    FIterationCount = 2048;
    FSalt = new byte[ 8 ];
    SBRandom.sbRndGenerate(FSalt ,0 , 8 );
    FEncryptionAlgorithmParams = writeESParams();
}

@Override
public void Destroy() {
    byte[][] FSalt_arr = new byte[][] {FSalt};
    byte[][] FIV_arr = new byte[][] {FIV};
    byte[][] FEncryptionAlgorithm_arr = new byte[][] {FEncryptionAlgorithm};
    byte[][] FEncryptionAlgorithmParams_arr = new byte[][] {FEncryptionAlgorithmParams};
    byte[][] FSymmetricAlgorithm_arr = new byte[][] {FSymmetricAlgorithm};
    SBUtils.releaseArrays(FSalt_arr, FIV_arr, FEncryptionAlgorithm_arr, FEncryptionAlgorithmParams_arr, FSymmetricAlgorithm_arr);
    FSalt = FSalt_arr[0];
    FIV = FIV_arr[0];
    FEncryptionAlgorithm = FEncryptionAlgorithm_arr[0];
    FEncryptionAlgorithmParams = FEncryptionAlgorithmParams_arr[0];
    FSymmetricAlgorithm = FSymmetricAlgorithm_arr[0];
    super.Destroy();
}

public int getAlgorithm() {
    return FAlgorithm;
}

public byte[] getEncryptionAlgorithmOID() {
    return FEncryptionAlgorithm;
}

public byte[] getEncryptionAlgorithmParams() {
    return FEncryptionAlgorithmParams;
}

public int getIterationCount() {
    return FIterationCount;
}

public void setIterationCount( int V ) {
    FIterationCount = V;
}


public int getPseudoRandomFunction() {
    return FPseudoRandomFunction;
}

public byte[] getSalt() {
    return FSalt;
}

public TSBPKCS5Version getVersion() {
    return FVersion;
}

public static void fpc_init_typed_consts_helper()
{
}

}
