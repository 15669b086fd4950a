/*
 * Holds a client's view of a time-stamp token. parseCMS first checks the CMS envelope with an
 * owned TElMessageVerifier and then decodes the enclosed TSTInfo SEQUENCE into fields of this
 * class and its base, such as the serial number, time, accuracy, nonce and TSA name. The message
 * imprint is stored twice: as its re-encoded bytes, and split into hash algorithm and hashed data
 * by processMessageImprint. FLastValidationResult records how the latest parse ended.
 * getSignerCertificate and getCertificates read from the same verifier after verification.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElClientTSPInfo extends TElTSPInfo
{
  /**
   * Encoded bytes of the messageImprint SEQUENCE, written by parseCMS from the parsed tree.
   */
  protected byte [] FMessageImprint;
  protected byte [] FResponseNonce;
  /**
   * Algorithm code looked up from the imprint's OID; it is 32767 when processMessageImprint finds
   * no usable OID.
   */
  protected int FHashAlgorithm;
  protected byte [] FHashedData;
  /**
   * Owned verifier, created in the constructor and freed in Destroy. It is stored as TObject, so
   * every use casts it to TElMessageVerifier.
   */
  protected TObject FVerifier;
  /**
   * When true, parseCMS goes on to decode the token even after a non-zero verification result.
   */
  protected boolean FIgnoreBadSignature;
  /**
   * Set to 0 after a full decode, to the verifier's result when verification ends the parse, and
   * to 81921 when the decode step fails.
   */
  protected int FLastValidationResult;
  /**
   * Copy of the data most recently passed to parseCMS; it is kept even when that parse fails.
   */
  protected byte [] FCMS;
  /**
   * Nothing here assigns it except clearing it in Destroy. When it is non-null, parseCMS casts it
   * to TElCustomTSPClient.
   */
  protected TObject FOwner;

  static
  {
    fpc_init_typed_consts_helper();
  }
  
  public TElClientTSPInfo()
  {
    super();
    FVerifier = new TElMessageVerifier(null);
    FIgnoreBadSignature = false;
    FLastValidationResult = 0;
  }
  
  @Override
  public void Destroy()
  {
	// freeAndNil and releaseArrays take one-element arrays so they can replace the references, and
	// each result is copied back into its field.
	Object[] __tempObjArr0 =
	{
		FVerifier	};
	SBUtils.freeAndNil(__tempObjArr0);
	FVerifier = (TObject)__tempObjArr0[0];
	byte[][] imprintRef = { FMessageImprint };
	byte[][] nonceRef = { FResponseNonce };
	byte[][] cmsRef = { FCMS };
	byte[][] hashedDataRef = { FHashedData };
	SBUtils.releaseArrays(imprintRef, nonceRef, cmsRef, hashedDataRef);
	FMessageImprint = imprintRef[0];
	FResponseNonce = nonceRef[0];
	FCMS = cmsRef[0];
	FHashedData = hashedDataRef[0];
	FOwner = null;
	FVerifier = null;
    super.Destroy();
  }
  
  public final TElX509Certificate getSignerCertificate() 
  {
    TElCertificateLookup Lookup;
    TElPKCS7Issuer CertID;
    TElMessageVerifier Verifier;
    TObject Result;
    Result = null;
    Verifier  = (TElMessageVerifier) FVerifier;
    // If either collection is empty the signer cannot be resolved, so null is returned before any
    // lookup is created.
    if ((Verifier.getCertificates().getCount() == 0) || (Verifier.getCertIDCount() == 0))
    {
      return null;
    }
    // Only the first signer identifier is used.
    CertID = Verifier.getCertID(0);
    Lookup = new TElCertificateLookup();
    try 
    {
      Lookup.setCriteria(0);
      Lookup.setOptions((short) 0);
      // issuer type 1 identifies the signer by subject key identifier
      if (CertID.getIssuerType().fpcOrdinal() != 1)
      {
        // For any issuer type other than 1, the signer is matched by issuer name and serial
        // number.
        Lookup.getIssuerRDN().assign(CertID.getIssuer());
        Lookup.setSerialNumber(CertID.getSerialNumber());
        Lookup.setCriteria((int) 0x401);
        Lookup.setOptions((short) ((short) 1 | (short) 2));
        
      }
      else 
      {
        Lookup.setSubjectKeyIdentifier(CertID.getSubjectKeyIdentifier());
        Lookup.setCriteria(128);
        
      }
      // findFirst returns -1 when no stored certificate matches, which leaves Result null.
      int Idx = Verifier.getCertificates().findFirst(Lookup);
      if (Idx != -1)
      {
        Result = Verifier.getCertificates().getCertificate(Idx);
        
      }
    }
    finally
    {
	  // The lookup is freed even when one of the lookup calls throws.
	  Object[] __tempObjArr1 =
	  {
	  	Lookup	  };
	  SBUtils.freeAndNil(__tempObjArr1);
	  Lookup = (TElCertificateLookup)__tempObjArr1[0];
    }
    return (TElX509Certificate) Result;
  }
  
  public final TElCustomCertStorage getCertificates() 
  {
    TElCustomCertStorage Result;
    // Returns the storage held by the verifier, not one owned by this object.
    Result = ((TElMessageVerifier) FVerifier).getCertificates();
    return Result;
  }
  
  protected final void processMessageImprint(TElASN1ConstrainedTag Tag)
  {
    TElASN1ConstrainedTag Seq;
    TElASN1SimpleTag Param;
    // Both outputs are reset first, so any failed shape check leaves algorithm 32767 and empty
    // hashed data.
    FHashAlgorithm = 32767;
    FHashedData = SBUtils.emptyArray();
    
    if ((Tag.getCount() >= 2) && (Tag.getField(0).checkType((byte) 48, true)))
    {
      Seq = (TElASN1ConstrainedTag) Tag.getField(0);
      // The inner SEQUENCE may hold one or two elements, an OID and optional parameters, and only
      // the OID is read.
      if (((Seq.getCount() == 1) || (Seq.getCount() == 2)) && (Seq.getField(0).checkType((byte) 6, false)))
      {
        Param = (TElASN1SimpleTag) Seq.getField(0);
        FHashAlgorithm = SBConstants.getAlgorithmByOID(Param.getContent(), false);
        // The algorithm is already stored at this point; hashed data is taken only when the second
        // element is an OCTET STRING (tag 4).
        if (Tag.getField(1).checkType((byte) 4, false))
        {
          Param = (TElASN1SimpleTag) Tag.getField(1);
          FHashedData = (byte[]) SBUtils.cloneArray(Param.getContent());
        }
      }
    }
  }
  
  public final int parseCMS(byte [] CMSData, boolean NoOuterInfo) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    TElASN1ConstrainedTag ASN;
    TElASN1ConstrainedTag Field;
    TElASN1SimpleTag Param;
    TElASN1ConstrainedTag Sequence;
    byte [] Buf;
    TSBInteger SizeInt = new TSBInteger();
    int Result;
    
	Buf = new byte[0];
    Throwable __caughtException = null;
    try 
    {
      // The input is kept in FCMS before any check, and the validation result is cleared for this
      // attempt.
      FCMS = (byte[]) SBUtils.cloneArray(CMSData);
      FLastValidationResult = 0;
      if (!NoOuterInfo)
      {
        TSBInteger.assign(0).fpcDeepCopy(SizeInt);
		byte[][] __tempArr1 =
		{
			Buf		};
		SBUtils.setLength(__tempArr1, 0);
		Buf = __tempArr1[0];
        
        // with an empty buffer the verifier reports 8196 and the required size
        Result = ((TElMessageVerifier) FVerifier).verify(CMSData, Buf, SizeInt);
        if (Result != 8196)
        {
          FLastValidationResult = Result;
          return Result;
          
        }
		// Second pass: Buf is grown to the size the first call reported and verified again, this
		// time to receive the content.
		byte[][] __tempArr2 =
		{
			Buf		};
		SBUtils.setLength(__tempArr2, TSBInteger.assign(SizeInt));
		Buf = __tempArr2[0];
        
        Result = ((TElMessageVerifier) FVerifier).verify(CMSData, Buf, SizeInt);
        // Example: with FIgnoreBadSignature false, a result of 8194 and a null owner, the
        // condition below is false and decoding continues. With an owner that includes
        // certificates, the same result is returned.
        FLastValidationResult = Result;
        // 8194 is tolerated only when the client did not request certificates
        if ((!FIgnoreBadSignature) && (Result != 0)
            && (((FOwner != null) && ((TElCustomTSPClient) FOwner).getIncludeCertificates()) || (Result != 8194)))
        {
          return Result;
          
        }
		// Buf is cut to the SizeInt left by the second verify call, so only that many bytes are
		// decoded.
		byte[][] __tempArr3 =
		{
			Buf		};
		SBUtils.setLength(__tempArr3, TSBInteger.assign(SizeInt));
		Buf = __tempArr3[0];
        
      }
      else
      {
        // With NoOuterInfo the input is treated as the encoded token content itself, and no
        // signature check runs.
        Buf = (byte[]) SBUtils.cloneArray(CMSData);
        
      }
      // From here every early return reports -1 and leaves FLastValidationResult at 81921; only a
      // full decode sets both to 0.
      Result = -1;
      FLastValidationResult = 81921;
      try
      {
        ASN = TElASN1ConstrainedTag.createInstance();
        try 
        {
          if (!ASN.loadFromBuffer(Buf))
          {
            return Result;
          }
          
          if (ASN.getCount() == 0)
          {
            return Result;
          }
          
          // The content must be a constructed SEQUENCE (tag 48) with at least five elements, the
          // first of which is an INTEGER equal to 1.
          if (!ASN.getField(0).checkType((byte) 48, true))
          {
            return Result;
          }
          
          Field = (TElASN1ConstrainedTag) ASN.getField(0);
          if ((Field.getCount() < 5) || (!Field.getField(0).checkType((byte) 2, false)))
          {
            return Result;
          }
          
          Param = (TElASN1SimpleTag) Field.getField(0);
          if (SBASN1Tree.asn1ReadInteger(Param) != 1)
          {
            return Result;
          }
          
          // The second element must be an OID; it is checked but not stored.
          if (!Field.getField(1).checkType((byte) 6, false))
          {
            return Result;
          }
          
          if (!Field.getField(2).checkType((byte) 48, true))
          {
            return Result;
          }
          
          Sequence = (TElASN1ConstrainedTag) Field.getField(2);
          
		  // SizeInt starts at 0 with an empty array, and after each saveToBuffer the array is
		  // resized to SizeInt. The second save therefore writes into an array of the size the
		  // first save reported, and the final resize trims the array to what was written.
		  TSBInteger.assign(0).fpcDeepCopy(SizeInt);
		  byte[][] __tempArr4 =
		  {
			  FMessageImprint		  };
		  SBUtils.setLength(__tempArr4, TSBInteger.assign(SizeInt));
		  FMessageImprint = __tempArr4[0];
		  Sequence.saveToBuffer(FMessageImprint, SizeInt);
		  byte[][] __tempArr5 =
		  {
			  FMessageImprint		  };
		  SBUtils.setLength(__tempArr5, TSBInteger.assign(SizeInt));
		  FMessageImprint = __tempArr5[0];
		  Sequence.saveToBuffer(FMessageImprint, SizeInt);
		  byte[][] __tempArr6 =
		  {
			  FMessageImprint		  };
		  SBUtils.setLength(__tempArr6, TSBInteger.assign(SizeInt));
		  FMessageImprint = __tempArr6[0];
		  
          
          // processMessageImprint reads the same SEQUENCE again to fill FHashAlgorithm and
          // FHashedData.
          processMessageImprint(Sequence);
          if (!Field.getField(3).checkType((byte) 2, false))
          {
            return Result;
          }
          
          Param = (TElASN1SimpleTag) Field.getField(3);
          // The serial number is kept as the INTEGER's raw content bytes.
          FSerialNumber = Param.getContent();
          if (!Field.getField(4).checkType((byte) 24, false))
          {
            return Result;
          }
          
          Param = (TElASN1SimpleTag) Field.getField(4);
          // Tag 24 is GeneralizedTime; its bytes are read as a string and converted to a
          // date-time.
          FTime = SBUtils.generalizedTimeToDateTime(SBUtils.stringOfBytes(Param.getContent()));
          // i moves past accuracy, ordering and nonce only when each is present, so they are
          // accepted only in that order.
          int i = 5;
          
          // Nonce and accuracy values are reset before scanning, so values from an earlier token
          // do not survive a parse of a token that lacks them.
          FResponseNonce = SBUtils.emptyArray();
          
          FAccuracySet = false;
          
          FAccuracySec = 0;
          
          FAccuracyMilli = 0;
          
          FAccuracyMicro = 0;
          
          // optional fields: accuracy, ordering, nonce, TSA name, extensions
          if ((Field.getCount() > i) && (Field.getField(i).checkType((byte) 48, true)))
          {
            Sequence = (TElASN1ConstrainedTag) Field.getField(i);
            
            // FAccuracySet becomes true as soon as the SEQUENCE is present, even if it has no
            // parts.
            FAccuracySet = true;
            
            // j moves only past parts that are present. Example: for an accuracy holding only a
            // [0] millis value, the seconds check fails at j=0 and millis is read from j=0.
            int j = 0;
            
            if ((Sequence.getCount() > j) && (Sequence.getField(j).checkType((byte) 2, false)))
            {
              Param = (TElASN1SimpleTag) Sequence.getField(j);
              FAccuracySec = SBASN1Tree.asn1ReadInteger(Param);
              j = j + 1;
              
            }
            
            if ((Sequence.getCount() > j) && (Sequence.getField(j).checkType((byte) 0x80, false)))
            {
              Param = (TElASN1SimpleTag) Sequence.getField(j);
              FAccuracyMilli = SBASN1Tree.asn1ReadInteger(Param);
              j = j + 1;
              
            }
            
            if ((Sequence.getCount() > j) && (Sequence.getField(j).checkType((byte) 0x81, false)))
            {
              Param = (TElASN1SimpleTag) Sequence.getField(j);
              FAccuracyMicro = SBASN1Tree.asn1ReadInteger(Param);
              
            }
            
            i = i + 1;
            
          }
          
          // The ordering BOOLEAN is skipped without reading its value.
          if ((Field.getCount() > i) && (Field.getField(i).checkType((byte) 1, false)))
          {
            i = i + 1;
            
          }
          
          if ((Field.getCount() > i) && (Field.getField(i).checkType((byte) 2, false)))
          {
            Param = (TElASN1SimpleTag) Field.getField(i);
            FResponseNonce = Param.getContent();
            i = i + 1;
            
          }
          
          if ((Field.getCount() > i) && (Field.getField(i).checkType((byte) 0xa0, true)))
          {
            Sequence = (TElASN1ConstrainedTag) Field.getField(i);
            // A TSA name from an earlier parse is freed before a new one is loaded from the first
            // element of the [0] tag.
            if (FTSAName != null)
            {
			  Object[] __tempObjArr7 =
			  {
			  	FTSAName			  };
			  SBUtils.freeAndNil(__tempObjArr7);
			  FTSAName = (TElGeneralName)__tempObjArr7[0];
              
            }
            
            FTSAName = new TElGeneralName();
            
            FTSAName.loadFromTag(Sequence.getField(0));
            FTSANameSet = true;
            
          }
          
          if ((Field.getCount() > i) && (Field.getField(i).checkType((byte) 0xa1, true)))
          {
            // extensions are not processed
          }
          
        }
        finally
        {
		  // The tree is freed on every exit from the decode, including the early returns.
		  Object[] __tempObjArr8 =
		  {
			  ASN		  };
		  SBUtils.freeAndNil(__tempObjArr8);
		  ASN = (TElASN1ConstrainedTag)__tempObjArr8[0];
        }
      }
      catch (Throwable __tempException0)
      {
        // a token that cannot be parsed keeps the -1 result
        return Result;
      }
      Result = 0;
      FLastValidationResult = Result;
      return Result;
    }
    catch (Throwable __tempException2)
    {
      // Only failures from before the decode step reach here, because that step catches its own.
      // The throwable is held so that Buf is released first.
      __caughtException = __tempException2;
    }
    finally
    {
	  byte[][] __tempArr9 =
	  {
	  	Buf	  };
	  // Buf is released on every exit, including the returns inside the try.
	  SBUtils.releaseArray(__tempArr9);
	  Buf = __tempArr9[0];
    }
    // Every path through the try returns, so this line runs only after a caught exception and
    // rethrows it unchanged.
    throw rethrow(__caughtException);
  }
  
  public final int parseCMS(byte [] CMSData) throws EElCertStorageError, EElCryptoProviderError, EElECError, EElHashFunctionError, EElOIDError, EElPublicKeyCryptoError, EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
  {
    int Result;
    // This overload always verifies the outer CMS before decoding.
    Result = parseCMS(CMSData, false);
    return Result;
  }

  @Override
  public void reset()
  {
    // After the base reset, the per-token arrays are emptied, and the ignore flag and validation
    // result return to their constructor values.
    super.reset();
    FMessageImprint = SBUtils.emptyArray();
    FResponseNonce = SBUtils.emptyArray();
    FCMS = SBUtils.emptyArray();
    FIgnoreBadSignature = false;
    FLastValidationResult = 0;
  }
  
  // Dispatches to the virtual class constructor of the given class
  public static TElClientTSPInfo create(Class<? extends TElClientTSPInfo> cls)
  {
    // The procedure variable bound to cls is copied into pv and invoked, and its result is cast to
    // TElClientTSPInfo.
    VirtualCreateProcVar pv = new VirtualCreateProcVar();
    new VirtualCreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TElClientTSPInfo create__fpcvirtualclassmethod__(Class<? extends TElClientTSPInfo> cls)
  {
    TElClientTSPInfo result = new TElClientTSPInfo();
    return result;
  }

  public static void fpc_init_typed_consts_helper() 
  {
  }

  public byte[] getCMS() {
    return FCMS;
  }

  public int getHashAlgorithm() {
    return FHashAlgorithm;
  }

  public byte[] getHashedData() {
    return FHashedData;
  }

  public boolean getIgnoreBadSignature() {
    return FIgnoreBadSignature;
  }

  public int getLastValidationResult() {
    return FLastValidationResult;
  }

  public byte[] getMessageImprint() {
    return FMessageImprint;
  }

  @Override
  public byte[] getNonce() {
    // Returns the base class nonce, which is separate from getResponseNonce, the nonce read from
    // the token.
    return super.getNonce();
  }

  public byte[] getResponseNonce() {
    return FResponseNonce;
  }

  public void setIgnoreBadSignature(boolean value) {
    FIgnoreBadSignature = value;
  }

  // Rethrows any throwable without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    // The unchecked cast lets a checked throwable escape. The RuntimeException return type is
    // never produced; it only lets callers write throw rethrow(x).
    throw (T) thrown;
  }

  private static final class VirtualCreateProcVar extends FpcBaseProcVarType
  {
    public VirtualCreateProcVar()
    {
    }

    public VirtualCreateProcVar(Object inst, String methodName, Class[] argTypes)
    {
      super(inst, methodName, argTypes);
    }

    public VirtualCreateProcVar(TMethod meth)
    {
      super(meth);
    }

    public final TElClientTSPInfo invoke()
    {
      TElClientTSPInfo result = (TElClientTSPInfo) invokeObjectFunc(new Object[0]);
      return result;
    }
  }

}
