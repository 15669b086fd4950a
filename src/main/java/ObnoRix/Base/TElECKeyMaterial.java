/*
 * Wraps a provider-created elliptic-curve key object, FKey, and exposes its curve domain
 * parameters, point coordinates, private value and point-encoding flags as getters and setters
 * that read and write named key properties. Setters are ignored while FBusy is set. loadParameters
 * and saveParameters move curve data between the key and an algorithm identifier. The two local
 * flags FImplicitCurve and FSpecifiedCurve choose whether a curve is implicit, given field by
 * field, or named by OID. Import and export methods hand raw buffers to FKey, equals compares
 * either whole keys or curve data plus public point, and the static create methods build instances
 * through procedure-variable objects.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11ModuleError;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElECKeyMaterial extends TElPublicKeyMaterial
{
  /**
   * Local flags that are not stored in FKey: loadParameters sets them from an identifier,
   * saveParameters writes them back, and assign copies them; in saveParameters implicit takes
   * precedence over specified.
   */
  protected boolean FSpecifiedCurve, FImplicitCurve;

  static
  {
    fpc_init_typed_consts_helper();
  }

  public boolean getValid()
  {
    return FKey.getIsValid();
  }

  public int getBits()
  {
    return FKey.getBits();
  }

  /**
   * Reads the field-bits property as an integer; 0 is passed as the default argument to the
   * conversion helper.
   */
  public final int getFieldBits()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_BITS), null), 0);
  }

  public final int getHashAlgorithm()
  {
    return SBConstants.getAlgorithmByOID(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), null), false);
  }

  /**
   * Picks a digest from the bit length of the order N, as measured by bufferBitCount, and returns
   * 32767 when N is missing or empty. For example, a 256-bit N fails n < 224 and n < 256 but
   * passes n < 384, so 28932 is returned; the thresholds are exclusive, so exactly 384 bits moves
   * on to 28933.
   */
  public final int getRecommendedHashAlgorithm()
  {
    byte[] NParam = getN();
    if ( (( NParam != null) ? NParam.length : 0) <= 0)
      return 32767;
    else
    {
      // the digest is chosen by the bit length of the curve order
      int n = SBUtils.bufferBitCount(NParam, 0, ( NParam != null) ? NParam.length : 0);
      if (n < 224)
        return 28929;
      else
        if (n < 256)
          return 28935;
        else
          if (n < 384)
            return 28932;
          else
            if (n < 512)
              return 28933;
            else
              return 28934;
    }
  }

  /**
   * Stores the hash as an OID converted with getOIDByHashAlgorithm, and getHashAlgorithm converts
   * it back with getAlgorithmByOID. Like every property setter here, it does nothing and raises no
   * error while FBusy is true.
   */
  public final void setHashAlgorithm(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(Value));
  }

  public final byte[] getA()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), null);
  }

  public final void setA(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_A), Value);
  }

  public final byte[] getB()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), null);
  }

  public final void setB(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_B), Value);
  }

  public final byte[] getP()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), null);
  }

  /**
   * Writing P also sets the field-type property to 24577, the value that loadParameters,
   * saveParameters and equals pair with P, so a caller who sets P alone still gets a matching
   * field type.
   */
  public final void setP(byte[] Value)
  {
    if (!FBusy)
    {
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), SBCryptoProvUtils.getBufferFromInteger(24577));
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_P), Value);
    }
  }


  public final byte[] getN()
  {
    return ( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), null);
  }

  public final void setN(byte[] Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_N), Value);
  }

  public final byte[] getSeed()
  {
    return ( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_SEED), null);
  }

  public final void setSeed(byte[] Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_SEED), Value);
  }

  /**
   * Integer properties are read through getIntegerPropFromBuffer with 0 as the default argument
   * and written through getBufferFromInteger; H, field type, M, K1, K2, K3 and curve all follow
   * this pattern.
   */
  public final int getH()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_H), null), 0);
  }

  public final void setH(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_H), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final int getFieldType()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), null), 0);
  }

  public final void setFieldType(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_FIELD_TYPE_INT), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final int getM()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_M), null), 0);
  }

  public final void setM(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_M), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final int getK1()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K1), null), 0);
  }

  public final void setK1(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K1), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final int getK2()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K2), null), 0);
  }

  public final void setK2(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K2), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final int getK3()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K3), null), 0);
  }

  public final void setK3(int Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_K3), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final byte[] getX()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), null);
  }

  public final byte[] getQX()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
  }

  public final byte[] getQ()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
  }

  public final byte[] getD()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
  }

  /**
   * Boolean properties are read through getBoolFromBuffer with false as the default argument.
   */
  public final boolean getCompressPoints()
  {
    return SBCryptoProvUtils.getBoolFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS), null), false);
  }

  public final void setCompressPoints(boolean Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_COMPRESS_POINTS), SBCryptoProvUtils.getBufferFromBool(Value));
  }

  public final boolean getHybridPoints()
  {
    return SBCryptoProvUtils.getBoolFromBuffer(( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS), null), false);
  }

  public final void setHybridPoints(boolean Value)
  {
    if (!FBusy)
      ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_HYBRID_POINTS), SBCryptoProvUtils.getBufferFromBool(Value));
  }

  public final void setX(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_X), Value);
  }

  public final void setQX(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), Value);
  }

  public final void setQ(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), Value);
  }

  public final void setD(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), Value);
  }

  public final byte[] getY()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), null);
  }

  public final byte[] getQY()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
  }

  public final void setY(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Y), Value);
  }

  public final void setQY(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), Value);
  }

  public final byte[] getBase()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), null);
  }

  public final void setBase(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_BP), Value);
  }

  /**
   * The integer curve property and the byte-array curve OID property below are separate keys on
   * FKey; setting one does not touch the other.
   */
  public final int getCurve()
  {
    return (int)SBCryptoProvUtils.getIntegerPropFromBuffer(((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), null), 0);
  }

  public final void setCurve(int Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE_INT), SBCryptoProvUtils.getBufferFromInteger(Value));
  }

  public final byte[] getCurveOID()
  {
    return ((TElCustomCryptoKey)FKey).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), null);
  }

  public final void setCurveOID(byte[] Value)
  {
    if (!FBusy)
      ((TElCustomCryptoKey)FKey).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_CURVE), Value);
  }

  /**
   * Bits is not passed on: FKey.generate is called with 0, a null argument, an empty progress
   * callback and a null last argument.
   */
  protected void internalGenerate( int Bits ) throws NoSuchFieldException, EElCryptoProviderError, EElSymmetricCryptoError, EElECError, EElUnicodeError
  {
    FKey.generate(0, null, new TSBProgressFunc(), null);
  }

  public void Destroy()
  {

    super.Destroy();
  }

  /**
   * The key is created through FProvider straight after super, so the superclass constructor must
   * leave FProvider set; all three constructors pass the same constant 29701 to createKey.
   */
  public TElECKeyMaterial(TElCustomCryptoProvider Prov)
  {
    super(Prov);
    FKey = FProvider.createKey(29701, 0, null);
    FSpecifiedCurve = false;
    FImplicitCurve = false;
  }

  public TElECKeyMaterial(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov)
  {
    super(Manager, Prov);
    FKey = FProvider.createKey(29701, 0, null);
    FSpecifiedCurve = false;
    FImplicitCurve = false;
  }

  public TElECKeyMaterial()
  {
    // Passes a null provider to the superclass, so the createKey call on the next line depends on
    // the superclass having chosen FProvider.
    super(null);
    FKey = FProvider.createKey(29701, 0, null);
    FSpecifiedCurve = false;
    FImplicitCurve = false;
  }

  /**
   * Replaces this object's key with a clone of the source's key and adopts the source's flags,
   * provider and manager; a source that is not EC key material is rejected.
   */
  public void assign(TElKeyMaterial Source)
  {
    try
    {
      if (!(Source instanceof TElECKeyMaterial))
        throw new EElPublicKeyCryptoError("Invalid key material type");
      // releaseKey takes the key through a one-element array so it can change the reference, and
      // the result is read back before FKey is reassigned.
      TElCustomCryptoKey[] keyRef = new TElCustomCryptoKey[]{FKey};
      FProvider.releaseKey(keyRef);
      FKey = keyRef[0];
      // The clone comes from the source key's own provider, not this object's FProvider. FProvider
      // and FProviderManager are then switched to the source's, so that later calls go to the
      // provider that produced the new key.
      FKey = ((TElECKeyMaterial)Source).FKey.getCryptoProvider().cloneKey(((TElECKeyMaterial)Source).FKey);
      FSpecifiedCurve = ((TElECKeyMaterial)Source).getSpecifiedCurve();
      FImplicitCurve = ((TElECKeyMaterial)Source).getImplicitCurve();
      FProvider = ( (TElECKeyMaterial)(Source) ).FProvider;
      FProviderManager = ( (TElECKeyMaterial)(Source) ).FProviderManager;
    }
    catch (Throwable e)
    {
      // Every failure, checked or unchecked, leaves through sneakyThrow, so the method declares no
      // checked exceptions.
      throw sneakyThrow(e);
    }
  }

  public void generate() throws NoSuchFieldException, EElUnicodeError, EElECError, EElSymmetricCryptoError, EElCryptoProviderError
  {
    // A busy key silently skips generation.
    if (FBusy)
      return;
    internalGenerate(0);
  }

  /**
   * Copies curve settings from an identifier into FKey and the local flags. Because the property
   * setters check FBusy, a busy key keeps its old properties, while the two flags are still
   * updated.
   */
  public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
  {
    if (!(AlgorithmIdentifier instanceof TElECAlgorithmIdentifier))
    {
      // A non-EC identifier is accepted only when getAlgorithm returns 24. It is then cast to
      // TElGOST3410AlgorithmIdentifier, and only its public key parameter set is copied, into the
      // curve OID property.
      if (AlgorithmIdentifier.getAlgorithm() == 24)
      {
        setCurveOID( ( (TElGOST3410AlgorithmIdentifier)(AlgorithmIdentifier) ).getPublicKeyParamSet() );
        return;
      }
      throw new EElPublicKeyCryptoError("Invalid key parameters");
    }
    else
    {
      TElECAlgorithmIdentifier AlgID = (TElECAlgorithmIdentifier)AlgorithmIdentifier;
      // Both flags are cleared first so that values from an earlier load cannot combine with the
      // new identifier. These two setters, unlike the property setters, ignore FBusy.
      setImplicitCurve(false);
      setSpecifiedCurve(false);
      setHashAlgorithm(AlgID.getHashAlgorithm());
      // An implicit curve copies no curve data; only the hash algorithm has been set at this
      // point.
      if (AlgID.getImplicitCurve())
      {
        setImplicitCurve(true);
        return;
      }
      // When the identifier marks the curve as neither implicit nor specified, only its curve OID
      // is copied.
      if (AlgID.getSpecifiedCurve())
      {
        setSpecifiedCurve(true);
        setCompressPoints(( (TElECAlgorithmIdentifier)(AlgorithmIdentifier) ).getCompressPoints());
        setHybridPoints( ( (TElECAlgorithmIdentifier)(AlgorithmIdentifier) ).getHybridPoints());
        // The field type is written before the switch. An unrecognised type therefore throws after
        // the flags, hash and point-encoding settings have already been changed.
        setFieldType( ( (TElECAlgorithmIdentifier)(AlgorithmIdentifier) ).getFieldType());
        switch (AlgID.getFieldType())
        {
          // 24577 carries P, and 24578 carries M and K1 to K3.
          case 24577 :
            setP(AlgID.getP());
            break;
          case 24578 :
            setM(AlgID.getM());
            setK1(AlgID.getK1());
            setK2(AlgID.getK2());
            setK3(AlgID.getK3());
            break;
          default:
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }
        setN(AlgID.getN());
        setH(AlgID.getH());
        setA(AlgID.getA());
        setB(AlgID.getB());
        setBase(AlgID.getBase());
        setSeed(AlgID.getSeed());
      }
      else
        setCurveOID( ( (TElECAlgorithmIdentifier)(AlgorithmIdentifier) ).getCurve() );
    }
  }

  /**
   * Writes this key's curve settings into an identifier. EC identifiers receive every field, while
   * ECDSA identifiers can receive only a hash.
   */
  public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
  {
    // ECDSA identifiers are tested first and go to the final branch, where no curve data is
    // written. Only when getAlgorithm returns 16 is their hash set, and it comes from
    // getRecommendedHashAlgorithm rather than the stored hash property.
    if (!(AlgorithmIdentifier instanceof TElECDSAAlgorithmIdentifier))
    {
      if (!(AlgorithmIdentifier instanceof TElECAlgorithmIdentifier))
        throw new EElPublicKeyCryptoError("Invalid key parameters");
      else
      {
        TElECAlgorithmIdentifier AlgID = (TElECAlgorithmIdentifier)AlgorithmIdentifier;
        AlgID.setCompressPoints(getCompressPoints());
        AlgID.setHybridPoints(getHybridPoints());
        // An unrecognised field type throws after the compress, hybrid and field-type values have
        // already been written to AlgID.
        AlgID.setFieldType(getFieldType());
        switch (getFieldType())
        {
          case 24577 :
            AlgID.setP(getP());
            break;
          case 24578 :
            AlgID.setM(getM());
            AlgID.setK1(getK1());
            AlgID.setK2(getK2());
            AlgID.setK3(getK3());
            break;
          default:
            throw new EElPublicKeyCryptoError("Invalid key parameters");
        }
        // The remaining fields are copied whatever the flags say, so an identifier for a named
        // curve still receives A, B, N and the other values if the key holds them.
        AlgID.setCurve(getCurveOID());
        AlgID.setBase(getBase());
        AlgID.setX(getX());
        AlgID.setY(getY());
        AlgID.setA(getA());
        AlgID.setB(getB());
        AlgID.setN(getN());
        AlgID.setH(getH());
        AlgID.setSeed(getSeed());
        // Implicit wins: if both local flags are true, the identifier gets implicit true and
        // specified false.
        if (getImplicitCurve())
        {
          AlgID.setImplicitCurve(true);
          AlgID.setSpecifiedCurve(false);
        }
        else
        {
          if (!getSpecifiedCurve())
          {
            AlgID.setImplicitCurve(false);
            AlgID.setSpecifiedCurve(false);
          }
          else
          {
            AlgID.setSpecifiedCurve(true);
            AlgID.setImplicitCurve(false);
          }
        }
        AlgID.setHashAlgorithm(getHashAlgorithm());
      }
    }
    else
    {
      if (AlgorithmIdentifier.getAlgorithm() == 16)
        ((TElECDSAAlgorithmIdentifier)(AlgorithmIdentifier)).setHashAlgorithm(getRecommendedHashAlgorithm());
    }
  }

  public void loadSecret(byte[] Buffer, int Index, int Size)
  {
    FKey.importSecret(Buffer, Index, Size, null);
  }

  /**
   * The size travels in a one-element array to exportSecret, and the value left there is copied
   * back into Size.value.
   */
  public void saveSecret(byte[] Buffer, int Index, TSBInteger Size) throws EElBuiltInCryptoProviderError , EElCryptoKeyError , EElSymmetricCryptoError , EElOIDError , EElJCECryptoProviderError , EElPKCS11CryptoProviderError
  {
    byte[][] bufRef = new byte[][]{Buffer};
    int[] sizeRef = new int[]{Size.value};
    FKey.exportSecret(bufRef, Index, sizeRef, null);
    byte[] exported = bufRef[0];
    Size.value = sizeRef[0];
  }

  public void loadPublic(byte[] Buffer, int Index, int Size) throws NoSuchFieldException, EElBuiltInCryptoProviderError , EElCryptoKeyError , EElPKCS11ModuleError , EElPKCS11CryptoProviderError , EElJCECryptoProviderError
  {
    FKey.importPublic(Buffer, Index, Size, null);
  }

  /**
   * Same size round trip as saveSecret, using exportPublic.
   */
  public void savePublic(byte[] Buffer, int Index, TSBInteger Size) throws EElBuiltInCryptoProviderError , EElCryptoKeyError , EElSymmetricCryptoError , EElOIDError , EElJCECryptoProviderError , EElPKCS11CryptoProviderError
  {
    byte[][] bufRef = new byte[][]{Buffer};
    int[] sizeRef = new int[]{Size.value};
    FKey.exportPublic(bufRef, Index, sizeRef, null);
    byte[] exported = bufRef[0];
    Size.value = sizeRef[0];
  }

  /**
   * Copies QXSize bytes of QX from QXIndex and QYSize bytes of QY from QYIndex into new arrays of
   * exactly those sizes, so that only the slices are stored as the QX and QY properties. Unlike
   * the setters, these writes are not blocked by FBusy.
   */
  public final void importPublicKey(byte[] QX, int QXIndex, int QXSize, byte[] QY, int QYIndex, int QYSize)
  {
    byte[] BufQX = new byte[0];
    byte[] BufQY = new byte[0];
    byte[][] qxRef = new byte[][]{BufQX};
    // setLength takes the array through a one-element holder and may replace it, so the result is
    // read back.
    SBUtils.setLength(qxRef, QXSize);
    BufQX = qxRef[0];
    byte[][] qyRef = new byte[][]{BufQY};
    SBUtils.setLength(qyRef, QYSize);
    BufQY = qyRef[0];
    SBUtils.sbMove(QX, QXIndex, BufQX, 0, QXSize);
    SBUtils.sbMove(QY, QYIndex, BufQY, 0, QYSize);
    ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), BufQX);
    ( (TElCustomCryptoKey)(FKey) ).setKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), BufQY);
    byte[][] t1 = new byte[][]{BufQX};
    byte[][] t2 = new byte[][]{BufQY};
    // The local copies are released only after both properties have been set.
    SBUtils.releaseArrays(t1, t2);
    BufQX = t1[0];
    BufQY = t2[0];
  }

  /**
   * QXSize[0] and QYSize[0] hold the caller's room on entry and the stored lengths on return.
   * Bytes are copied only if both coordinates fit: with a 32-byte QX and QXSize[0] of 16, nothing
   * is copied and QXSize[0] becomes 32, so the caller can allocate enough space and call again.
   */
  public final void exportPublicKey(byte[][] QX, int QXIndex, int[] QXSize, byte[][] QY, int QYIndex, int[] QYSize)
  {
    byte[] BufQX = ( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QX), null);
    byte[] BufQY = ( (TElCustomCryptoKey)(FKey) ).getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_QY), null);
    // A missing coordinate counts as length 0, so it always fits and is reported as 0.
    if ((( BufQX != null) ? BufQX.length : 0) <= QXSize[0]
     && (( BufQY != null) ? BufQY.length : 0) <= QYSize[0])
    {
      QXSize[0] = ( BufQX != null) ? BufQX.length : 0;
      QYSize[0] = ( BufQY != null) ? BufQY.length : 0;
      SBUtils.sbMove(BufQX, 0, QX[0], QXIndex, QXSize[0]);
      SBUtils.sbMove(BufQY, 0, QY[0], QYIndex, QYSize[0]);
      byte[][] t1 = new byte[][]{BufQX};
      byte[][] t2 = new byte[][]{BufQY};
      SBUtils.releaseArrays(t1, t2);
      BufQX = t1[0];
      BufQY = t2[0];
    }
    else
    {
      QXSize[0] = ( BufQX != null) ? BufQX.length : 0;
      QYSize[0] = ( BufQY != null) ? BufQY.length : 0;
    }
  }

  /**
   * Builds a fresh object on the same provider and then calls assign, which releases that fresh
   * key and puts a clone of this key in its place.
   */
  public  Object clone()
  {
    TElKeyMaterial Res = new TElECKeyMaterial(FProvider);
    Res.assign(this);
    return Res;
  }

  /**
   * Compares with another key material. Secret-holding pairs are compared by their key objects;
   * otherwise the curve data and public point are compared field by field.
   */
  public boolean equals(TElKeyMaterial Source, boolean PublicOnly) throws EElCryptoProviderError
  {
    byte[] B1 = new byte[0];
    byte[] B11 = new byte[0];
    // The keys are unequal when the source is not EC key material, or when only one of the two
    // keys reports being public.
    if (!(Source instanceof TElECKeyMaterial) || Source.getKey().getIsPublic() != getKey().getIsPublic())
    {
      return false;
    }

    // If both keys hold secret parts and the caller did not ask for public-only, the key objects
    // decide alone and no curve data is checked here.
    if (getKey().getIsSecret() && Source.getKey().getIsSecret() && !PublicOnly)
    {
      return getKey().equals(Source.getKey(), false, null);
    }

    boolean result = false;
    // Without a curve OID, the explicit domain parameters are compared one by one; with an OID,
    // only the OIDs are compared, through compareContent.
    if ((( getCurveOID() != null) ? getCurveOID().length : 0) <= 0)
    {
      result = ( (TElECKeyMaterial)(Source) ).getFieldType() == getFieldType();
      if (getFieldType() == 24577)
      {
        B1 = ( (TElECKeyMaterial)(Source) ).getP();
        B11 = getP();
        // A byte field matches only when both lengths agree, with null counting as zero, and
        // compareMem agrees over this object's length.
        result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
          && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);
      }
      else
      {
        result = result && ( (TElECKeyMaterial)(Source) ).getM() == getM();
        result = result && ( (TElECKeyMaterial)(Source) ).getK1() == getK1();
        // K2 and K3 are compared only when this key's K2 is positive, so a source with a different
        // K2 still matches when this key has K2 of 0.
        if (getK2() > 0)
        {
          result = result && ( (TElECKeyMaterial)(Source) ).getK2() == getK2();
          result = result && ( (TElECKeyMaterial)(Source) ).getK3() == getK3();
        }
      }


      B1 = ( (TElECKeyMaterial)(Source) ).getA();
      B11 = getA();
      result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
        && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);

      B1 = ( (TElECKeyMaterial)(Source) ).getB();
      B11 = getB();
      result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
        && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);

      B1 = ( (TElECKeyMaterial)(Source) ).getN();
      B11 = getN();
      result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
        && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);

      B1 = ( (TElECKeyMaterial)(Source) ).getX();
      B11 = getX();
      result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
        && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);

      B1 = ( (TElECKeyMaterial)(Source) ).getY();
      B11 = getY();
      result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
        && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);

      result = result && ( (TElECKeyMaterial)(Source) ).getH() == getH();
    }
    else
      result = SBUtils.compareContent(getCurveOID(), ( (TElECKeyMaterial)(Source) ).getCurveOID());
    // The public point coordinates QX and QY are compared in both branches and combined with the
    // result so far.
    B1 = ( (TElECKeyMaterial)(Source) ).getQX();
    B11 = getQX();
    result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
      && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);

    B1 = ( (TElECKeyMaterial)(Source) ).getQY();
    B11 = getQY();
    result = result && (( B1 != null) ? B1.length : 0) == (( B11 != null) ? B11.length : 0)
      && SBUtils.compareMem(B11, 0, B1, 0, ( B11 != null) ? B11.length : 0);
    // The working arrays are released through holders before the result is returned.
    byte[][] t1 = new byte[][]{B1};
    byte[][] t2 = new byte[][]{B11};
    SBUtils.releaseArrays(t1, t2);
    B1 = t1[0];
    B11 = t2[0];
    return result;
  }

  public void clearSecret()
  {
    FKey.clearSecret();
  }

  public void clearPublic() throws EElCryptoKeyError
  {
    FKey.clearPublic();
  }


  public boolean getImplicitCurve() {
    return FImplicitCurve;
  }

  public boolean getSpecifiedCurve() {
    return FSpecifiedCurve;
  }

  public void setImplicitCurve(boolean value) {
    FImplicitCurve = value;
  }

  public void setSpecifiedCurve(boolean value) {
    FSpecifiedCurve = value;
  }

  /**
   * Has an empty body; the static block calls it once when the class loads.
   */
  public static void fpc_init_typed_consts_helper() {
  }

  /**
   * Binds a procedure-variable object to the method named create__fpcvirtualclassmethod__ with the
   * listed parameter types, found through aClass, copies it into pv with fpcDeepCopy, and invokes
   * it; the two overloads below follow the same steps with their own arguments.
   */
  public static TElECKeyMaterial create(Class<?> aClass) {
    CreateDefault pv = new CreateDefault();
    ((CreateDefault)(new CreateDefault((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}))).fpcDeepCopy(pv);
    return pv.invoke();
  }

  public static TElECKeyMaterial create(Class<?> aClass, TElCustomCryptoProvider Prov) {
    CreateWithProvider pv = new CreateWithProvider();
    ((CreateWithProvider)(new CreateWithProvider((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
    return pv.invoke(Prov);
  }

  public static TElECKeyMaterial create(Class<?> aClass, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
    CreateWithManager pv = new CreateWithManager();
    ((CreateWithManager)(new CreateWithManager((Object)aClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class}))).fpcDeepCopy(pv);
    return pv.invoke(Manager, Prov);
  }

  /**
   * Targets of the create overloads; each one just runs the matching constructor.
   */
  public static TElECKeyMaterial create__fpcvirtualclassmethod__(Class<?> aClass) {
    TElECKeyMaterial result = new TElECKeyMaterial();
    return result;
  }

  public static TElECKeyMaterial create__fpcvirtualclassmethod__(Class<?> aClass, TElCustomCryptoProvider Prov) {
    TElECKeyMaterial result = new TElECKeyMaterial(Prov);
    return result;
  }

  public static TElECKeyMaterial create__fpcvirtualclassmethod__(Class<?> aClass, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
    TElECKeyMaterial result = new TElECKeyMaterial(Manager, Prov);
    return result;
  }

  /**
   * The unchecked cast to T lets any Throwable, checked ones included, be thrown without being
   * declared. The RuntimeException return type lets callers write throw sneakyThrow(e) to satisfy
   * flow analysis, although the method never returns.
   */
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
    throw (T) t;
  }

  /**
   * Procedure-variable wrapper for the no-argument create target: invoke passes an empty argument
   * array to invokeObjectFunc and casts the result.
   */
  private static final class CreateDefault extends FpcBaseProcVarType {

    public CreateDefault() {
      super();
    }

    public CreateDefault(Object instance, String methodName, Class[] argsType) {
      super(instance, methodName, argsType);
    }

    public CreateDefault(TMethod meth) {
      super(meth);
    }

    public final TElECKeyMaterial invoke() {
      TElECKeyMaterial _result = (TElECKeyMaterial)invokeObjectFunc(new Object[]{
      });
      return _result;
    }
  }

  /**
   * Wrapper for the provider-only create target; invoke forwards Prov as the single argument.
   */
  private static final class CreateWithProvider extends FpcBaseProcVarType {

    public CreateWithProvider() {
      super();
    }

    public CreateWithProvider(Object instance, String methodName, Class[] argsType) {
      super(instance, methodName, argsType);
    }

    public CreateWithProvider(TMethod meth) {
      super(meth);
    }

    public final TElECKeyMaterial invoke(TElCustomCryptoProvider Prov) {
      TElECKeyMaterial _result = (TElECKeyMaterial)invokeObjectFunc(new Object[]{
        Prov
      });
      return _result;
    }
  }

  /**
   * Wrapper for the manager-and-provider create target; invoke forwards Manager and Prov in that
   * order, which must match the parameter types given to the constructor.
   */
  private static final class CreateWithManager extends FpcBaseProcVarType {

    public CreateWithManager() {
      super();
    }

    public CreateWithManager(Object instance, String methodName, Class[] argsType) {
      super(instance, methodName, argsType);
    }

    public CreateWithManager(TMethod meth) {
      super(meth);
    }

    public final TElECKeyMaterial invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider Prov) {
      TElECKeyMaterial _result = (TElECKeyMaterial)invokeObjectFunc(new Object[]{
        Manager, Prov
      });
      return _result;
    }
  }

}
