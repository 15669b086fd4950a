/*
 * Wraps one built-in engine (a symmetric cipher, a public-key scheme, or a hash/MAC function)
 * behind the generic crypto-context interface. init picks the engine from the algorithm id and
 * records its kind in FContextType. It then gives the engine the key and replays any supplied
 * parameters through setContextProp. Every later getter, size estimate, property accessor, clone
 * and Destroy dispatches on FContextType and rejects requests that do not fit that kind.
 * Properties travel as byte-array IDs and byte-array values. Hash contexts pass them straight to
 * the hash function, while other contexts match them against known IDs and convert values through
 * SBCryptoProvUtils helpers.
 */
package ObnoRix.Base;

class TElBuiltInCryptoContext extends TElCustomCryptoContext
{
  /**
   * Selects which engine field is live: ordinal 1 means FSymCrypto, 2 means FPKICrypto and 3 means
   * FHashFunction, per the case labels below. cctUndefined leaves all three null, and each
   * dispatching method either throws or returns a default for it.
   */
  protected TSBBuiltInCryptoContextType FContextType;
  /**
   * init sets this only for hash and MAC contexts (to ccoHash). Symmetric and public-key contexts
   * leave it ccoUndefined, yet estimateOutputSize reads it to choose padding growth and the
   * public-key operation.
   */
  protected TSBBuiltInCryptoContextOperation FOperation;
  /**
   * Assigned only after init has built an engine, so an unsupported algorithm throws before any id
   * is stored here.
   */
  protected int FAlgorithm;
  /**
   * Owned by this context and released in Destroy when FContextType is the symmetric kind.
   */
  protected TElBuiltInSymmetricCrypto FSymCrypto;
  protected byte[] FSpool;
  /**
   * Serves both plain hashes and MACs; a MAC instance is built with the key and parameters, a
   * plain hash with neither.
   */
  protected TElBuiltInHashFunction FHashFunction;
  /**
   * Null outside public-key contexts, which is why the instanceof checks in the property methods
   * also reject symmetric and hash contexts.
   */
  protected TElBuiltInPublicKeyCrypto FPKICrypto;

  public TElBuiltInCryptoContext( int Algorithm, int Mode, TElCustomCryptoKey Key, TElCustomCryptoProvider Prov,
      TElCPParameters Params )
      throws EElBuiltInCryptoProviderError ,
         EElSymmetricCryptoError
  {
    // The provider must be stored before init, because init checks its type for symmetric
    // algorithms and checkKeyLength reads its options.
    FProvider = Prov;
    init( Algorithm, Mode, Key, Params );
  }

  public TElBuiltInCryptoContext( byte[] AlgOID, byte[] AlgParams, int Mode, TElCustomCryptoKey Key,
      TElCustomCryptoProvider Prov, TElCPParameters Params )
      throws EElBuiltInCryptoProviderError ,
         EElSymmetricCryptoError
  {
    FProvider = Prov;
    // Maps the OID to the same integer algorithm id the other constructor takes, so both
    // constructors end in init.
    int Alg = SBConstants.getAlgorithmByOID( AlgOID, true );
    // 32767 marks an unknown algorithm
    if ( Alg == 32767 )
    throw new EElBuiltInCryptoProviderError( SBStrUtils.format( "Unsupported algorithm (%s)", new Object[]{ SBStrUtils.oidToStr( AlgOID ) } ));
    if ( !SBConstants.isSymmetricKeyAlgorithm( Alg ) )
    {
    }
    init( Alg, Mode, Key, Params );
  }

  protected final void init( int Algorithm, int Mode, TElCustomCryptoKey Key, TElCPParameters Params )
      throws EElBuiltInCryptoProviderError ,
         EElSymmetricCryptoError
  {
    // Reset first; each branch below overwrites them, and an unsupported algorithm throws while
    // they still read undefined.
    FContextType = TSBBuiltInCryptoContextType.cctUndefined;
    FOperation = TSBBuiltInCryptoContextOperation.ccoUndefined;
    if ( SBConstants.isSymmetricKeyAlgorithm( Algorithm ) )
    {
      // Symmetric engines come from the built-in provider's factory, so any other provider type is
      // rejected before the cast on the next line.
      if ( !(FProvider instanceof TElBuiltInCryptoProvider) )
        throw new EElBuiltInCryptoProviderError( "Invalid cryptographic provider" );
      final TElBuiltInSymmetricCryptoFactory SymFac = (TElBuiltInSymmetricCryptoFactory) ( ( (TElBuiltInCryptoProvider) FProvider ).createSymmetricCryptoFactory() );
      // The factory is released in finally whether createInstance or setKeyMaterial succeeds or
      // throws; FSymCrypto keeps the engine it produced.
      try
      {
        FSymCrypto = SymFac.createInstance( Algorithm, SBCryptoProvBuiltIn.convertSymmetricCipherMode( Mode ) );
        // The type is recorded before the key is applied, so if setKeyMaterial throws, FSymCrypto
        // is already marked as the live engine for Destroy.
        FContextType = TSBBuiltInCryptoContextType.cctSymCrypto;
        FSymCrypto.setKeyMaterial( Key );
      }
      finally
      {
        // The box lets freeAndNil clear its slot; the local is not read afterwards, so the cleared
        // slot is not copied back.
        final Object[] box = {SymFac  };
        SBUtils.freeAndNil(box);
      }
    }
    else
    if ( SBConstants.isPublicKeyAlgorithm( Algorithm ) )
    {
      // The key's bit length is checked against the provider limit before any public-key engine is
      // created.
      this.checkKeyLength(Key);
      // Each supported constant selects one public-key implementation class; the engine is created
      // without a key and receives it after the context type is recorded.
      switch ( Algorithm )
      {
        case 29697:
          FPKICrypto = new TElBuiltInRSAPublicKeyCrypto(  );
          break;
        case 29698:
          FPKICrypto = new TElBuiltInDSAPublicKeyCrypto(  );
          break;
        case 29699:
          FPKICrypto = new TElBuiltInElgamalPublicKeyCrypto(  );
          break;
        case 29700:
          FPKICrypto = new TElBuiltInGOST94PublicKeyCrypto(  );
          break;
        case 29702:
          FPKICrypto = new TElBuiltInECDSAPublicKeyCrypto(  );
          break;
        case 29703:
          FPKICrypto = new TElBuiltInDHPublicKeyCrypto(  );
          break;
        case 29705:
          FPKICrypto = new TElBuiltInECDHPublicKeyCrypto(  );
          break;
        case 29706:
          FPKICrypto = new TElBuiltInGOST2001PublicKeyCrypto(  );
          break;
        default:
          FPKICrypto = null;
      }
      FContextType = TSBBuiltInCryptoContextType.cctPKICrypto;
      FPKICrypto.setKeyMaterial(Key);
    }
    else
    if ( SBConstants.isHashAlgorithm( Algorithm ) )
    {
      // Plain hashes get neither parameters nor key.
      FHashFunction = new TElBuiltInHashFunction( Algorithm, null, null );
      FContextType = TSBBuiltInCryptoContextType.cctHash;
      FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
    }
    else
    if ( SBConstants.isMACAlgorithm( Algorithm ) )
    {
      // MACs require key material of the built-in MAC key type; both key and Params go to the hash
      // function constructor, and Params are also replayed as properties below.
      if ( !(Key instanceof TElBuiltInMACKey) )
        throw new EElBuiltInCryptoProviderError( "Invalid key material" );
      FHashFunction = new TElBuiltInHashFunction( Algorithm, Params, Key );
      FContextType = TSBBuiltInCryptoContextType.cctHash;
      FOperation = TSBBuiltInCryptoContextOperation.ccoHash;
    }
    else
    {
      throw new EElBuiltInCryptoProviderError( SBStrUtils.format( "Unsupported algorithm (%d)", new Object[]{ Integer.valueOf(Algorithm ) } ));
    }
    FAlgorithm = Algorithm;
    // Parameters are replayed only after FContextType and the engine are set, because
    // setContextProp dispatches on both. Example: a count of 3 gives tmp4 = 2; i starts at -1 and
    // is incremented first, so entries 0, 1 and 2 are applied and the loop stops once i reaches 2.
    // A count of 0 gives tmp4 = -1 and skips the loop.
    if ( Params != null )
    {
      int tmp4 = Params.getCount() - 1;
      int i = 0;
      if ( tmp4 >= i )
      {
        i--;
        do
        {
            i++;
            setContextProp( Params.getOID( i), Params.getValue( i) );
        }
        while ( !( tmp4 <= i ) );
      }
    }
  }

  /**
   * Performs no initialization: no provider, engine or context type is set.
   */
  public TElBuiltInCryptoContext() {
  }

  @Override
  public void Destroy()
  {
    // Only the engine matching the context type is released; an undefined context releases nothing
    // before the base class is destroyed.
    switch ( FContextType.fpcOrdinal()  )
    {
      case 1:
        //cctSymCrypto   ;
        {
          // The box lets freeAndNil null the slot, and reading box[0] back clears the field so it
          // no longer refers to the released engine.
          final Object[] box = {FSymCrypto  };
          SBUtils.freeAndNil(box);
          FSymCrypto = (TElBuiltInSymmetricCrypto) box[0];
        }
      break;
      case 2:
        //cctPKICrypto   ;
        {
          // Same release-and-write-back pattern, applied to the public-key engine.
          final Object[] box = {FPKICrypto  };
          SBUtils.freeAndNil(box);
          FPKICrypto = (TElBuiltInPublicKeyCrypto) box[0];
        }
      break;
      case 3:
        //cctHash        ;
        {
          // Same pattern for the hash or MAC function.
          final Object[] box = {FHashFunction  };
          SBUtils.freeAndNil(box);
          FHashFunction = (TElBuiltInHashFunction) box[0];
        }
      break;
    }
    super.Destroy();
  }

  @Override
  public int getAlgorithm()
  {
    return FAlgorithm;
  }

  @Override
  public int getAlgorithmClass()
  {
    // Delegates classification of the stored algorithm id to the provider.
    return FProvider.getAlgorithmClass(FAlgorithm);
  }

  /**
   * Returns a byte count derived from InSize and the live engine; an undefined context type
   * throws.
   */
  @Override
  public long estimateOutputSize( long InSize )
      throws EElBuiltInCryptoProviderError
      , EElJCECryptoProviderError
  {
    long result;
    TSBBuiltInPublicKeyOperation Op;
    switch ( FContextType.fpcOrdinal()  )
    {
      // Rounds the input up to whole blocks. With a 16-byte block, 20 bytes gives (19 / 16 + 1) *
      // 16 = 32 and 32 bytes gives (31 / 16 + 1) * 16 = 32. 0 bytes gives (-1 / 16 + 1) * 16 = 16,
      // because Java integer division truncates toward zero.
      case 1:
        //cctSymCrypto   :
        result = ( ( InSize - 1 ) / FSymCrypto.getBlockSize() + 1 ) * FSymCrypto.getBlockSize();
        // Only when the operation ordinal is 1 and the padding code is 1 is one more full block
        // added, so both the 20-byte and the 32-byte examples become 48.
        if ( FOperation.fpcOrdinal() == 1 && getPadding() == 1 )
        result += FSymCrypto.getBlockSize();
      break;
      // Public-key sizes depend on the operation, so FOperation is translated to the engine's own
      // operation enum. The undefined operation that init leaves for this context type falls to
      // the default and throws.
      case 2:
        //cctPKICrypto   :
        switch ( FOperation.fpcOrdinal()  )
        {
          case 1:
            //ccoEncrypt     :
            Op = TSBBuiltInPublicKeyOperation.pkoEncrypt;
          break;
          case 2:
            //ccoDecrypt     :
            Op = TSBBuiltInPublicKeyOperation.pkoDecrypt;
          break;
          case 3:
            //ccoSign        :
            Op = TSBBuiltInPublicKeyOperation.pkoSign;
          break;
          case 4:
            //ccoVerify      :
            Op = TSBBuiltInPublicKeyOperation.pkoVerify;
          break;
          case 5:
            //ccoSignDetached:
            Op = TSBBuiltInPublicKeyOperation.pkoSignDetached;
          break;
          case 6:
            //ccoVerifyDetached:
            Op = TSBBuiltInPublicKeyOperation.pkoVerifyDetached;
          break;
          default: throw new EElBuiltInCryptoProviderError( "Invalid context" );
        }
        result = FPKICrypto.estimateOutputSize( InSize , Op );
      break;
      // The result is the digest length whatever InSize is; the bit count is shifted right by 3 to
      // get bytes, so 256 bits gives 32.
      case 3:
        //cctHash        :
        result = TElBuiltInHashFunction.getDigestSizeBits( FHashFunction.getClass(), FHashFunction.getAlgorithm() ) >>> 3;
      break;
      default: throw new EElBuiltInCryptoProviderError( "Invalid context" );
    }
    return result;
  }

  @Override
  public int getKeySize()
  {
    // Stays 0 for hash contexts and for public-key contexts whose engine holds no key material.
    int result = 0;
    switch ( FContextType.fpcOrdinal()  )
    {
      case 1:
        //cctSymCrypto   :
        result = FSymCrypto.getKeySize();
      break;
      case 2:
        //cctPKICrypto   :
        if ( FPKICrypto.getKeyMaterial() != null )
        result = FPKICrypto.getKeyMaterial().getBits();
      break;
    }
    return result;
  }

  @Override
  public void setKeySize( int Value )
      throws EElBuiltInCryptoProviderError
  {
    // Key size, block size, digest size and mode all come from the engine, so each of these
    // setters rejects every value.
    throw new EElBuiltInCryptoProviderError ( "Cannot change read-only property" );
  }

  @Override
  public int getBlockSize()
  {
    try
    {
      // Any failure, including this type check, leaves through sneakyThrow because the overridden
      // getter declares no checked exceptions.
      if ( FContextType.fpcOrdinal() != 1 )
      throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
      return FSymCrypto.getBlockSize();
    }
    catch ( Throwable e )
    {
      throw sneakyThrow( e );
    }
  }

  @Override
  public void setBlockSize( int Value )
      throws EElBuiltInCryptoProviderError
  {
    throw new EElBuiltInCryptoProviderError ( "Cannot change read-only property" );
  }

  @Override
  public int getDigestSize()
      throws EElBuiltInCryptoProviderError
  {
    // Unlike the hash branch of estimateOutputSize, this returns the size in bits, not bytes.
    if ( FContextType.fpcOrdinal() != 3 )
    throw new EElBuiltInCryptoProviderError( "Not a hash context" );
    return TElBuiltInHashFunction.getDigestSizeBits(FHashFunction.getClass(), FHashFunction.getAlgorithm());
  }

  @Override
  public void setDigestSize( int Value )
      throws EElBuiltInCryptoProviderError
  {
    throw new EElBuiltInCryptoProviderError ( "Cannot change read-only property" );
  }

  @Override
  public int getMode()
      throws EElBuiltInCryptoProviderError
  {
    if ( FContextType.fpcOrdinal() != 1 )
    throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
    // The same conversion helper used in init maps the engine's mode back to the provider-level
    // mode code.
    return SBCryptoProvBuiltIn.convertSymmetricCipherMode( FSymCrypto.getMode() );
  }

  @Override
  public void setMode( int Value )
      throws EElBuiltInCryptoProviderError
  {
    throw new EElBuiltInCryptoProviderError ( "Cannot change read-only property" );
  }

  @Override
  public int getPadding()
      throws EElBuiltInCryptoProviderError
  {
    if ( FContextType.fpcOrdinal() != 1 )
    throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
    // Code 1 from this conversion is what estimateOutputSize and the padding-type property treat
    // as the padded case.
    return SBCryptoProvBuiltIn.convertSymmetricCipherPadding( FSymCrypto.getPadding() );
  }

  @Override
  public void setPadding( int Value )
  {
    try
    {
      if ( FContextType.fpcOrdinal() != 1 )
      throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
      // The provider code is converted to the engine's padding value before it is stored; failures
      // are rethrown unchecked like in getBlockSize.
      FSymCrypto.setPadding( SBCryptoProvBuiltIn.convertSymmetricCipherPadding( Value ) );
    }
    catch ( Throwable e )
    {
      throw sneakyThrow( e );
    }
  }

  /**
   * Reads a property as bytes: booleans and integers are encoded through SBCryptoProvUtils, while
   * OIDs and raw byte values are returned as arrays.
   */
  @Override
  public byte[] getContextProp( byte[] PropID, byte[] Default )
      throws EElBuiltInCryptoProviderError
      , EElJCECryptoProviderError
  {
    byte[] result;
    // Starts empty; a recognized ID whose branch assigns nothing returns this, for example a
    // hash-algorithm query on a DSA or symmetric context.
    result = SBUtils.emptyArray();
    // Hash and MAC contexts hand every property ID and the default to the hash function, so none
    // of the IDs below are matched for them.
    if ( FContextType.fpcOrdinal() == 3 )
    {
      result = FHashFunction.getHashFunctionProp( PropID, Default );
    }
    else
    {
      // IDs are compared by content. Each branch checks the context type, and the engine class
      // where needed, before reading. An ID matched by no branch returns Default unchanged.
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 1 ) || !( FSymCrypto instanceof TElBuiltInRC4SymmetricCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RC4 context" );
        result = SBCryptoProvUtils. getBufferFromInteger(  ( (TElBuiltInRC4SymmetricCrypto) FSymCrypto ).getSkipKeystreamBytes() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        result = SBCryptoProvUtils. getBufferFromBool(  FSymCrypto.getCTRLittleEndian() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_PADDING_TYPE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        // Only padding code 1 reports a scheme, the PKCS5 constant as a copy; any other code gives
        // an empty array.
        if ( getPadding() != 1 )
        result = SBUtils.emptyArray();
        else
        result = SBUtils.cloneArray( SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS5);
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_AEAD_NONCE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        // Nonce, tag size and associated data are allowed only when the engine's mode ordinal is 5
        // or 6; the two CCM size properties further down accept ordinal 5 alone.
        if ( ( FSymCrypto.getMode().fpcOrdinal() != 5 ) && ( FSymCrypto.getMode().fpcOrdinal() != 6 ) )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        // The nonce is returned as a copy, so callers cannot change the engine's stored value
        // through it.
        result = SBUtils.cloneArray(  FSymCrypto.getNonce() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( ( FSymCrypto.getMode().fpcOrdinal() != 5 ) && ( FSymCrypto.getMode().fpcOrdinal() != 6 ) )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        result = SBCryptoProvUtils. getBufferFromInteger(  FSymCrypto.getTagSize() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( ( FSymCrypto.getMode().fpcOrdinal() != 5 ) && ( FSymCrypto.getMode().fpcOrdinal() != 6 ) )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        result = SBCryptoProvUtils. getBufferFromBool(  FSymCrypto.getAssociatedData() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( FSymCrypto.getMode().fpcOrdinal() != 5 )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        // The size is narrowed to int before being encoded into the buffer.
        result = SBCryptoProvUtils. getBufferFromInteger(  (int) FSymCrypto.getAssociatedDataSize() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( FSymCrypto.getMode().fpcOrdinal() != 5 )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        result = SBCryptoProvUtils. getBufferFromInteger(  (int) FSymCrypto.getPayloadSize() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 2 ) || !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        result = SBCryptoProvUtils. getBufferFromBool(  ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getUseAlgorithmPrefix() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH ) ) )
      {
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Not a public key operation context" );
        result = SBCryptoProvUtils. getBufferFromBool(  FPKICrypto.getInputIsHash() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM ) ) )
      {
        //Getting context hash algorithm OID
        if ( FContextType.fpcOrdinal() == 2 )
        {
          // An RSA engine whose crypto-type ordinal is 3 reports the SSL3 OID instead of its hash
          // algorithm. This mirrors setContextProp, where storing the SSL3 OID selects that crypto
          // type.
          if ( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto )
          {
            if ( ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getCryptoType().fpcOrdinal() == 3 )
            result = TByteArrayConst.assign( SBConstants.SB_OID_SSL3);
            else
            result = SBConstants.getOIDByHashAlgorithm( ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getHashAlgorithm() );
          }
          else
          if ( FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto )
          result = SBConstants.getOIDByHashAlgorithm( ( (TElBuiltInElgamalPublicKeyCrypto) FPKICrypto ).getHashAlgorithm() );
          else
          if ( FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto )
          result = SBConstants.getOIDByHashAlgorithm( ( (TElBuiltInECDSAPublicKeyCrypto) FPKICrypto ).getHashAlgorithm() );
        }
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID ) ) )
      {
        //Getting context hash function OID
        if ( FContextType.fpcOrdinal() == 2 )
        {
          // Only RSA carries a hash-function OID; a context of another kind skips the block and
          // returns the empty array.
          if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
          throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
          result = SBUtils.cloneArray(  ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getHashFuncOID() );
        }
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME ) ) )
      {
        //Getting context algorithm scheme
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        // Ordinals 1 and 2 map to OAEP and PSS; every other crypto type, including the SSL3 one,
        // reports PKCS1.
        switch ( ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getCryptoType().fpcOrdinal() )
        {
          case 1:
            //rsapktOAEP     :
            result = TByteArrayConst.assign( SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP);
          break;
          case 2:
            //rsapktPSS      :
            result = TByteArrayConst.assign( SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS);
          break;
          default: result = TByteArrayConst.assign( SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1);
        }
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_SALT_SIZE ) ) )
      {
        //Getting context salt size
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        result = SBCryptoProvUtils. getBufferFromInteger(  ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getSaltSize() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_TRAILER_FIELD ) ) )
      {
        //Getting context trailer field
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        result = SBCryptoProvUtils. getBufferFromInteger(  ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getTrailerField() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM ) ) )
      {
        //Getting context MGF algorithm
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        // The stored MGF algorithm id is converted back to its OID.
        result = SBConstants.getOIDByAlgorithm( ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).getMGFAlgorithm() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA ) ) )
      {
        //Getting ECDSA plain/ASN1 format
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a ECDSA context" );
        result = SBCryptoProvUtils. getBufferFromBool(  ( (TElBuiltInECDSAPublicKeyCrypto) FPKICrypto ).getPlainECDSA() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST3410_UKM ) ) )
      {
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 34.10-2001 context" );
        // UKM, ephemeral key and CEK MAC are all returned as copies of the GOST 34.10-2001
        // engine's arrays.
        result = SBUtils.cloneArray(  ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).getUKM() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY ) ) )
      {
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 34.10-2001 context" );
        result = SBUtils.cloneArray(  ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).getEphemeralKey() );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC ) ) )
      {
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 34.10-2001 context" );
        result = SBUtils.cloneArray(  ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).getCEKMAC() );
      }
      else
      {
        result = Default;
      }
    }
    return result;
  }

  /**
   * Writes a property from its byte encoding. init calls this for each supplied parameter, so an
   * exception here also fails construction.
   */
  @Override
  public void setContextProp( byte[] PropID, byte[] Value )
  {
    // Scratch holders for values decoded from the byte-array Value.
    boolean BoolVal;
    int IntVal;
    try
    {
    // As in getContextProp, hash and MAC contexts delegate every property; for other contexts an
    // ID matched by no branch is ignored without error.
    if ( FContextType.fpcOrdinal() == 3 )
    {
      FHashFunction.setHashFunctionProp( PropID, Value );
    }
    else
    {
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_SKIP_KEYSTREAM_BYTES ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 1 ) || !( FSymCrypto instanceof TElBuiltInRC4SymmetricCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RC4 context" );
        // Integer properties decode Value with 0 passed as the helper's fallback; boolean
        // properties below pass false.
        IntVal = SBCryptoProvUtils.getIntegerPropFromBuffer( Value, 0 );
        ( (TElBuiltInRC4SymmetricCrypto) FSymCrypto ).setSkipKeystreamBytes( IntVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_CTR_LITTLE_ENDIAN ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        BoolVal = SBCryptoProvUtils.getBoolFromBuffer( Value, false );
        FSymCrypto.setCTRLittleEndian( BoolVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMSET ) ) )
      {
        // The GOST 28147-89 parameter set and S-boxes are passed to the engine as raw bytes
        // without decoding here.
        if ( ( FContextType.fpcOrdinal() != 1 ) || !( FSymCrypto instanceof TElBuiltInGOST28147SymmetricCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 28147-89 context" );
        ( (TElBuiltInGOST28147SymmetricCrypto) FSymCrypto ).setParamSet( Value );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST28147_1989_PARAMETERS ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 1 ) || !( FSymCrypto instanceof TElBuiltInGOST28147SymmetricCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 28147-89 context" );
        ( (TElBuiltInGOST28147SymmetricCrypto) FSymCrypto ).setSBoxes( Value );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST28147_1989_USE_KEY_MESHING ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 1 ) || !( FSymCrypto instanceof TElBuiltInGOST28147SymmetricCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 28147-89 context" );
        BoolVal = SBCryptoProvUtils.getBoolFromBuffer( Value, false );
        ( (TElBuiltInGOST28147SymmetricCrypto) FSymCrypto ).setUseKeyMeshing( BoolVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST3410_UKM ) ) )
      {
        // The three GOST 34.10-2001 properties require both the public-key context type and that
        // engine class.
        if ( ( FContextType.fpcOrdinal() != 2 ) || !( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 34.10-2001 context" );
        ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).setUKM( Value );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST3410_EPHEMERAL_KEY ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 2 ) || !( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 34.10-2001 context" );
        ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).setEphemeralKey( Value );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_GOST3410_CEK_MAC ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 2 ) || !( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a GOST 34.10-2001 context" );
        ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).setCEKMAC( Value );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_AEAD_NONCE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( ( FSymCrypto.getMode().fpcOrdinal() != 5 ) && ( FSymCrypto.getMode().fpcOrdinal() != 6 ) )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        // A copy is stored, so later changes to the caller's array do not reach the engine.
        FSymCrypto.setNonce( SBUtils.cloneArray( Value ) );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_AEAD_TAG_SIZE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( ( FSymCrypto.getMode().fpcOrdinal() != 5 ) && ( FSymCrypto.getMode().fpcOrdinal() != 6 ) )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        IntVal = SBCryptoProvUtils.getIntegerPropFromBuffer( Value, 0 );
        FSymCrypto.setTagSize( IntVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_AEAD_ASSOCIATED_DATA ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( ( FSymCrypto.getMode().fpcOrdinal() != 5 ) && ( FSymCrypto.getMode().fpcOrdinal() != 6 ) )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        BoolVal = SBCryptoProvUtils.getBoolFromBuffer( Value, false );
        FSymCrypto.setAssociatedData( BoolVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_CCM_ASSOCIATED_DATA_SIZE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( FSymCrypto.getMode().fpcOrdinal() != 5 )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        IntVal = SBCryptoProvUtils.getIntegerPropFromBuffer( Value, 0 );
        FSymCrypto.setAssociatedDataSize( IntVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_CCM_PAYLOAD_SIZE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        if ( FSymCrypto.getMode().fpcOrdinal() != 5 )
        throw new EElBuiltInCryptoProviderError( "Invalid cipher mode of operation" );
        IntVal = SBCryptoProvUtils.getIntegerPropFromBuffer( Value, 0 );
        FSymCrypto.setPayloadSize( IntVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_PADDING_TYPE ) ) )
      {
        if ( FContextType.fpcOrdinal() != 1 )
        throw new EElBuiltInCryptoProviderError( "Not a symmetric cipher context" );
        // Accepts only the bytes of "pkcs#5", which select padding code 1, or a null or empty
        // value, which selects code 0. Anything else throws with the value rendered as text.
        if ( SBUtils.compareContent( Value, SBUtils.bytesOfString("pkcs#5") ) )
        setPadding( 1 );
        else
        if ( ( Value != null ? Value.length : 0 ) == 0 )
        setPadding( 0 );
        else
        throw new EElBuiltInCryptoProviderError( SBStrUtils.format( "Unsupported property value (%s)", new Object[]{ SBUtils.binaryToString(Value) } ));
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX ) ) )
      {
        if ( ( FContextType.fpcOrdinal() != 2 ) || !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        BoolVal = SBCryptoProvUtils.getBoolFromBuffer( Value, false );
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setUseAlgorithmPrefix( BoolVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_INPUT_IS_HASH ) ) )
      {
        // Any public-key engine accepts this flag, because it is set on the common base type.
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Not a public key operation context" );
        BoolVal = SBCryptoProvUtils.getBoolFromBuffer( Value, false );
        FPKICrypto.setInputIsHash( BoolVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM ) ) )
      {
        //Setting context hash algorithm OID
        if ( FContextType.fpcOrdinal() == 2 )
        {
          // For RSA, the SSL3 OID switches the crypto type to SSL3 and leaves the hash algorithm
          // alone. Any other OID forces the PKCS1 crypto type before storing the hash, replacing
          // an OAEP or PSS scheme chosen earlier, so set the hash algorithm before the algorithm
          // scheme when both are supplied. Engines other than the five listed, and non-public-key
          // contexts, ignore this property.
          if ( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto )
          {
            if ( SBUtils.compareContent( Value, TByteArrayConst.assign_2( SBConstants.SB_OID_SSL3) ) )
            {
              ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setCryptoType( TSBBuiltInRSAPublicKeyCryptoType.rsapktSSL3);
            }
            else
            {
              ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setCryptoType( TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
              ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setHashAlgorithm( SBConstants.getHashAlgorithmByOID( Value ) );
            }
          }
          else
          if ( FPKICrypto instanceof TElBuiltInElgamalPublicKeyCrypto )
          ( (TElBuiltInElgamalPublicKeyCrypto) FPKICrypto ).setHashAlgorithm( SBConstants.getHashAlgorithmByOID( Value ) );
          else
          if ( FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto )
          ( (TElBuiltInECDSAPublicKeyCrypto) FPKICrypto ).setHashAlgorithm( SBConstants.getHashAlgorithmByOID( Value ) );
          else
          if ( FPKICrypto instanceof TElBuiltInGOST94PublicKeyCrypto )
          ( (TElBuiltInGOST94PublicKeyCrypto) FPKICrypto ).setHashAlgorithm( SBConstants.getHashAlgorithmByOID( Value ) );
          else
          if ( FPKICrypto instanceof TElBuiltInGOST2001PublicKeyCrypto )
          ( (TElBuiltInGOST2001PublicKeyCrypto) FPKICrypto ).setHashAlgorithm( SBConstants.getHashAlgorithmByOID( Value ) );
        }
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID ) ) )
      {
        //Setting context hash function OID
        if ( FContextType.fpcOrdinal() == 2 )
        {
          // Non-public-key contexts skip this without error, while a public-key engine other than
          // RSA is rejected.
          if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
          throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
          ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setHashFuncOID( Value );
        }
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME ) ) )
      {
        //Setting context algorithm scheme
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        // Value is compared by content against the three scheme constants; any other value throws
        // and leaves the crypto type unchanged.
        if ( SBUtils.compareContent( Value, TByteArrayConst.assign_2( SBCryptoProvBuiltIn.SB_ALGSCHEME_PKCS1) ) )
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setCryptoType( TSBBuiltInRSAPublicKeyCryptoType.rsapktPKCS1);
        else
        if ( SBUtils.compareContent( Value, TByteArrayConst.assign_2( SBCryptoProvBuiltIn.SB_ALGSCHEME_OAEP) ) )
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setCryptoType( TSBBuiltInRSAPublicKeyCryptoType.rsapktOAEP);
        else
        if ( SBUtils.compareContent( Value, TByteArrayConst.assign_2( SBCryptoProvBuiltIn.SB_ALGSCHEME_PSS) ) )
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setCryptoType( TSBBuiltInRSAPublicKeyCryptoType.rsapktPSS);
        else
        throw new EElBuiltInCryptoProviderError( SBStrUtils.format( "Unsupported property value (%s)", new Object[]{ SBUtils.binaryToString(Value) } ));
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_SALT_SIZE ) ) )
      {
        //Setting context salt size
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        // Salt size and trailer field are decoded as integers and stored only on RSA engines.
        IntVal = SBCryptoProvUtils.getIntegerPropFromBuffer( Value, 0 );
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setSaltSize( IntVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_TRAILER_FIELD ) ) )
      {
        //Setting context trailer field
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        IntVal = SBCryptoProvUtils.getIntegerPropFromBuffer( Value, 0 );
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setTrailerField( IntVal );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM ) ) )
      {
        //Setting context MGF algorithm
        if ( FContextType.fpcOrdinal() != 2 )
        throw new EElBuiltInCryptoProviderError( "Invalid context" );
        // The OID becomes an algorithm id with the lookup flag false, unlike the true used by the
        // OID constructor.
        if ( !( FPKICrypto instanceof TElBuiltInRSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a RSA context" );
        ( (TElBuiltInRSAPublicKeyCrypto) FPKICrypto ).setMGFAlgorithm( SBConstants.getAlgorithmByOID( Value, false ) );
      }
      else
      if ( SBUtils.compareContent( PropID, TByteArrayConst.assign_2( SBCryptoProv.SB_CTXPROP_EC_PLAIN_ECDSA ) ) )
      {
        //Setting ECDSA plain/ASN1 format
        if ( !( FPKICrypto instanceof TElBuiltInECDSAPublicKeyCrypto ) )
        throw new EElBuiltInCryptoProviderError( "Not a ECDSA context" );
        // Reached only for an ECDSA engine; because FPKICrypto is null outside public-key
        // contexts, the instanceof test above also rejects symmetric and hash contexts.
        BoolVal = SBCryptoProvUtils.getBoolFromBuffer( Value, false );
        ( (TElBuiltInECDSAPublicKeyCrypto) FPKICrypto ).setPlainECDSA( BoolVal );
      }
    }
    }
    catch ( Throwable e )
    {
      // Checked exceptions from any branch leave through sneakyThrow, since this override declares
      // none.
      throw sneakyThrow( e );
    }
  }

  @Override
  public TElCustomCryptoContext clone( TElCPParameters Params )
  {
    TElBuiltInCryptoContext Ctx;
    try
    {
      // Only hash and MAC contexts can be cloned; symmetric and public-key contexts throw.
      if ( FContextType.fpcOrdinal() != 3 )
      throw new EElBuiltInCryptoProviderError( "Cannot clone a context" );
      // A new context for the same algorithm and key material is obtained from the provider, then
      // checked to be this built-in class before its field is touched.
      final TElCustomCryptoContext result = FProvider.hashInit( FAlgorithm, FHashFunction.getKeyMaterial(), null, new TSBProgressFunc(), null );
      if ( !( result instanceof TElBuiltInCryptoContext ) )
      throw new EElBuiltInCryptoProviderError( "Invalid context" );
      Ctx = (TElBuiltInCryptoContext) result;
      // The new context's own hash function is released and written back as null, then replaced by
      // a clone of this context's hash function.
      final Object[] box = {Ctx.FHashFunction  };
      SBUtils.freeAndNil(box);
      Ctx.FHashFunction = (TElBuiltInHashFunction) box[0];
      Ctx.FHashFunction = (TElBuiltInHashFunction) FHashFunction.clone();
      return result;
    }
    catch ( Throwable e )
    {
      throw sneakyThrow( e );
    }
  }

  protected final void checkKeyLength(TElCustomCryptoKey Key)
      throws EElBuiltInCryptoProviderError
  {
    // A null provider or a maximum of 0 or less disables the check. Otherwise a key longer than
    // the limit throws, for example a limit of 4096 with an 8192-bit key.
    if (( FProvider != null ))
    if ( ( FProvider.getOptions().getMaxPublicKeySize() > 0 ) &&
      ( FProvider.getOptions().getMaxPublicKeySize() < Key.getBits() ) )
      throw new EElBuiltInCryptoProviderError("Public key is too long");
  }

static {
  // Calls a helper whose body is empty, so loading the class initializes nothing here.
  fpc_init_typed_consts_helper();
}
  public static void fpc_init_typed_consts_helper(){
  }

  // Rethrows a checked exception from methods whose overridden signature declares none
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow( Throwable thrown ) throws T
  {
    // The cast to T is erased at run time, so the original throwable is thrown unchanged. The
    // RuntimeException return type only lets callers write throw sneakyThrow(e), so Java sees that
    // branch end.
    throw (T) thrown;
  }
}
