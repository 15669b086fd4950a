/*
 * Runs public-key computations (prime, RSA, DSA and Elgamal key generation, DSA and Elgamal
 * signing, Elgamal encryption) through computation tokens that the caller drives in two steps.
 * Each begin method creates a token of one type bound to this calculator, hands it the inputs,
 * resumes it and returns it at once. The matching end method checks the token's type ordinal,
 * polls every 50 ms until the token's FThread is null, and raises an error if FThreadFinished is
 * false. It then copies the token's results into caller-supplied TLInt objects, or combines them
 * with the caller's inputs. FThreads lists tokens under the FCS lock; release cancels and removes
 * one token, and Destroy frees all of them.
 */
package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElPublicKeyAsyncCalculator extends TObject
{
	int FPriority;
	/**
	 * Tokens registered with this calculator; every access in this class holds FCS.
	 */
	ArrayList FThreads = new ArrayList();
	TElCriticalSection FCS = new TElCriticalSection();

  static
  {
    fpc_init_typed_consts_helper();
  }
	
  /**
   * Tokens are killed before FThreads and FCS are freed, because killThreads needs both. Each
   * field goes through a one-element array so that freeAndNil can also set it to null.
   */
  public void Destroy()
  {
	  killThreads();
	  Object[] tempObject = {FThreads};
	  SBUtils.freeAndNil(tempObject);
	  FThreads = (ArrayList) tempObject[0];
	  tempObject = new Object[] {FCS};
	  SBUtils.freeAndNil(tempObject);
	  FCS = (TElCriticalSection) tempObject[0];
	  
	  super.Destroy();
  }
  
  /**
   * An unfinished token is told to terminate, and the caller blocks until its FThread is null
   * before the token leaves the list. Any Throwable is passed on unchanged through rethrow.
   */
  final void release(TElPublicKeyComputationToken Token)
  {
    try
    {
  	  if (!Token.getFinished())
  	  {
  		  Token.FThread.terminate();
  		  while (Token.FThread != null)
  		    SBThreading.sleep(50);
  	  }

      removeTokenFromList(Token);
    }
    catch (Throwable e)
    {
      throw rethrow(e);
    }
  }
  
  final void addTokenToList(TElPublicKeyComputationToken Token)
  {
  	FCS.acquire();
  	try
  	{
  	  FThreads.add_2(Token);
  	}
  	finally
  	{
  		FCS.release();
  	}
  }


  final void removeTokenFromList(TElPublicKeyComputationToken Token)
  {
  	FCS.acquire();
  	try
  	{
  	  FThreads.remove(Token);
  	}
  	finally
  	{
  		FCS.release();
  	}
  }
  
  /**
   * Frees every token while holding the lock, then clears the list so it never holds freed tokens.
   */
  final void killThreads()
  {
  	FCS.acquire();
  	try
  	{
  		int last = FThreads.getCount() - 1;
  		for (int i = 0; i <= last; i++)
       ((TElPublicKeyComputationToken)FThreads.getItem(i)).Free();

      FThreads.clear();
  	}
  	finally
  	{
  		FCS.release();
  	}
  }
  
public final TElPublicKeyComputationToken beginElgamalEncryption( TLInt P
    , TLInt G, TLInt Y)
{
  TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalEncrypt, this);
  result.beginElgamalEncryption( P, G, Y);
  result.resume() ;
  return result;
}

/**
 * A receives a copy of the token's FElgA, and B = (FElgT1 * Src) mod FElgP. For example, FElgT1 =
 * 3, Src = 5 and FElgP = 7 give 15 mod 7 = 1.
 */
public final  void endElgamalEncryption( TElPublicKeyComputationToken Token,
  TLInt Src, TLInt A, TLInt B)  throws EElPublicKeyAsyncCalculatorError
{
  if (Token.getTokenType().fpcOrdinal() != 0) 
    throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal encryption token");


  // The other end methods use the same wait. It has no timeout, so it returns only once the
  // token's FThread becomes null.
  while (Token.FThread != null) 
    SBThreading.sleep(50);

  if (!Token.FThreadFinished) 
    throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");


  {
    SBMath.lCopy(new TLInt [] {A} , Token.FElgA);
  }

  {
    TLInt [] aRef = {null}; SBMath.lCreate(aRef); TLInt tmp = aRef[0];
    try
    {
      TLInt [] tmpRef = {tmp};
      SBMath.lMult( Token.FElgT1, Src, tmpRef );
      tmp = tmpRef[0];
      SBMath.lModEx( tmp, Token.FElgP, new TLInt [] {B} );
     
    }
    finally
    {
      // The temporary product is destroyed even when the multiply or modulo throws.
      SBMath.lDestroy( new TLInt [] {tmp} );
    }
  }

}

public final  TElPublicKeyComputationToken beginElgamalSigning( TLInt P, TLInt G)
{
  TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalSign, this);
  result.beginElgamalSigning( P, G);
  result.resume() ;
  return result;
}

/**
 * FElgT3 = (FElgA * X) mod FElgT2, A gets a copy of FElgA, and B = ((Src - FElgT3) * FElgKInv) mod
 * FElgT2. FElgT2 is added first when Src is not greater than FElgT3. Example: FElgA = 4, X = 3,
 * FElgT2 = 10 gives FElgT3 = 2. Then Src = 1 gives 11 - 2 = 9, and with FElgKInv = 3 the result is
 * 27 mod 10 = 7.
 */
public final  void endElgamalSigning( TElPublicKeyComputationToken Token, TLInt X
    , TLInt Src, TLInt A, TLInt B)  throws EElPublicKeyAsyncCalculatorError
{
  if (Token.getTokenType().fpcOrdinal() != 1) 
      throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal signing token");


  while (Token.FThread != null) 
    SBThreading.sleep(50);


  if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");


  {
    TLInt [] aRef = {null}; SBMath.lCreate(aRef); TLInt tmp = aRef[0];
    try
    {
      TLInt [] tmpRef = {tmp};
      SBMath.lMult( Token.FElgA, X, tmpRef );
      tmp = tmpRef[0];
      TLInt [] t3Ref = {Token.FElgT3};
      SBMath.lModEx( tmp, Token.FElgT2, t3Ref );
      Token.FElgT3 = t3Ref[0];
      SBMath.lCopy(new TLInt [] {A} , Token.FElgA);

      // lGreater is false when the values are equal too. Equal values also take the add branch, so
      // the subtraction never goes below zero.
      if (!SBMath.lGreater(Src, Token.FElgT3)) 
      {
        tmpRef = new TLInt [] {tmp};
        SBMath.lAdd( Src, Token.FElgT2, tmpRef );
        tmp = tmpRef[0];
	  	}
      else
      {
        tmpRef = new TLInt [] {tmp};
        SBMath.lCopy(tmpRef , Src);
        tmp = tmpRef[0];
      }
      TLInt [] bRef = {B};
      SBMath.lSub( tmp, Token.FElgT3, bRef );
      B = bRef[0];
      tmpRef = new TLInt [] {tmp};
      SBMath.lMult(B, Token.FElgKInv, tmpRef );
      tmp = tmpRef[0];
      SBMath.lModEx( tmp, Token.FElgT2, new TLInt [] {B} );
    }
    finally
    {
      SBMath.lDestroy( new TLInt [] {tmp} );
    }
  }

}
  
  public final TElPublicKeyComputationToken beginPrimeGeneration( int Bits)
  {
    TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttPrimeGeneration, this);
    result.beginPrimeGeneration( Bits);
    result.resume() ;

    return result;
  }
 
  /**
   * Prime receives a copy of the prime held by the finished token.
   */
  public final void endPrimeGeneration( TElPublicKeyComputationToken Token, TLInt Prime)  throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 3) 
      throw new EElPublicKeyAsyncCalculatorError("Not a prime generation token");
    

    while (Token.FThread != null) 
      SBThreading.sleep(50);
    

    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");


    SBMath.lCopy(new TLInt [] {Prime} , Token.FPrime);

  }
  
  public final TElPublicKeyComputationToken beginDSASigning( TLInt P, TLInt Q, TLInt G)
  {
    TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSASign, this);
    result.beginDSASigning( P, Q, G);
    result.resume() ;

    return result;
  }
  
  /**
   * Hash[StartIndex .. StartIndex+Size) is read as an integer H, and EncSign = X * FDSAR + H. The
   * second output of lgcd for FDSAK and FDSAQ is multiplied by EncSign, and S = that product mod
   * FDSAQ. R receives a copy of FDSAR. FDSAT1 serves as scratch space and is overwritten several
   * times.
   */
  public final void endDSASigning( TElPublicKeyComputationToken Token, TLInt X
                               , byte[] Hash, int StartIndex, int Size, TLInt R, TLInt S)  throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 2) 
      throw new EElPublicKeyAsyncCalculatorError("Not a DSA signing token");
    

    while (Token.FThread != null)
      SBThreading.sleep(50);


    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
    

    TLInt [] aRef = {null}; SBMath.lCreate(aRef); TLInt ASign = aRef[0];
    TLInt [] eref = {null}; SBMath.lCreate(eref); TLInt EncSign = eref[0];
    try
    {
      TLInt [] t1Ref = {Token.FDSAT1};
      SBMath.lMult( X, Token.FDSAR, t1Ref );
      Token.FDSAT1 = t1Ref[0];
      TLInt [] signRef = {ASign};
      SBUtils.pointerToLInt( signRef , Hash, StartIndex, Size);
      ASign = signRef[0];
      TLInt [] encRef = {EncSign};
      SBMath.lAdd( Token.FDSAT1, ASign, encRef );
      EncSign = encRef[0];
      t1Ref = new TLInt [] {Token.FDSAT1};
      signRef = new TLInt [] {ASign};
      // lgcd overwrites both FDSAT1 and ASign, so the hash value in ASign is no longer needed
      // after EncSign has been formed.
      SBMath.lgcd( Token.FDSAK, Token.FDSAQ, t1Ref , signRef );
      Token.FDSAT1 = t1Ref[0];
      ASign = signRef[0];
      t1Ref = new TLInt [] {Token.FDSAT1};
      SBMath.lMult( ASign, EncSign, t1Ref );
      Token.FDSAT1 = t1Ref[0];
      SBMath.lModEx( Token.FDSAT1, Token.FDSAQ, new TLInt [] {S} );
      SBMath.lCopy(new TLInt [] {R} , Token.FDSAR);
    }
    finally
    {
      SBMath.lDestroy( new TLInt [] {ASign} );
      SBMath.lDestroy( new TLInt [] {EncSign} );
    }

  }
  
  public final TElPublicKeyComputationToken beginRSAGeneration( int Bits)
  {
    TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttRSAGeneration, this);
    result.beginRSAGeneration( Bits);
    result.resume() ;

    return result;
  }
  
  /**
   * Copies the eight generated values (modulus, the two exponents, the two primes, the two prime
   * exponents and the coefficient) into the caller's objects in parameter order.
   */
  public final void endRSAGeneration( TElPublicKeyComputationToken Token
                                                 , TLInt M, TLInt PrivE, TLInt PubE
                                                 , TLInt Prime1, TLInt Prime2
                                                 , TLInt Exp1, TLInt Exp2, TLInt Coeff)throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 5) 
      throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");
    

    while (Token.FThread != null) 
      SBThreading.sleep(50);
    

    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");

    SBMath.lCopy(new TLInt [] {M} , Token.FRSAM);
    SBMath.lCopy(new TLInt [] {PrivE} , Token.FRSAPrivExp);
    SBMath.lCopy(new TLInt [] {PubE} , Token.FRSAPubExp);
    SBMath.lCopy(new TLInt [] {Prime1} , Token.FRSAPrime1);
    SBMath.lCopy(new TLInt [] {Prime2} , Token.FRSAPrime2);
    SBMath.lCopy(new TLInt [] {Exp1} , Token.FRSAExp1);
    SBMath.lCopy(new TLInt [] {Exp2} , Token.FRSAExp2);
    SBMath.lCopy(new TLInt [] {Coeff} , Token.FRSACoeff);

  }
  
  /**
   * BlobSize[0] is the capacity of Blob from StartIndex on when the call starts, and the blob's
   * length when it ends. If the blob is longer, nothing is copied and false is returned. Example:
   * a 300-byte blob and a capacity of 256 return false with BlobSize[0] = 300, so the caller can
   * enlarge Blob and call again. A null blob counts as length 0 and returns true.
   */
  public final boolean endRSAGeneration( TElPublicKeyComputationToken Token, byte[] Blob
  , int StartIndex, int[] BlobSize)throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 5) 
      throw new EElPublicKeyAsyncCalculatorError("Not an RSA generation token");


    while (Token.FThread != null) 
      SBThreading.sleep(50);


    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");


    boolean result;
    // A length equal to the capacity fits, so the test is <= and not <.
    if ((Token.FKeyBlob != null ? Token.FKeyBlob.length : 0) <= BlobSize[0])
    {
      result = true;
      BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
      SBUtils.sbMove(Token.FKeyBlob, 0, Blob, StartIndex, BlobSize[0]);
    }
    else
    {
      result = false;
      BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
    }
    return result;

  }
  
  public final TElPublicKeyComputationToken beginDSAGeneration( int Bits)
  {
    TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttDSAGeneration, this);
    result.beginDSAGeneration( Bits);
    result.resume() ;

    return result;
  }
  
  /**
   * The token's DSA values go to P, Q, G, Y and X in that order. The order of the copies does not
   * matter, because each one is independent.
   */
  public final void endDSAGeneration( TElPublicKeyComputationToken Token, TLInt P, TLInt Q
                                             , TLInt G, TLInt X, TLInt Y)  throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 4) 
      throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
    

    while (Token.FThread != null) 
      SBThreading.sleep(50);

    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
    

    SBMath.lCopy(new TLInt [] {P} , Token.FDSAP);
    SBMath.lCopy(new TLInt [] {Q} , Token.FDSAQ);
    SBMath.lCopy(new TLInt [] {G} , Token.FDSAG);
    SBMath.lCopy(new TLInt [] {Y} , Token.FDSAY);
    SBMath.lCopy(new TLInt [] {X} , Token.FDSAX);

  }
  
  /**
   * Uses the same size negotiation as the blob form of endRSAGeneration. A false result leaves
   * Blob untouched and reports the required length in BlobSize[0].
   */
  public final boolean endDSAGeneration( TElPublicKeyComputationToken Token, byte[] Blob, int StartIndex, int[] BlobSize)
                            throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 4) 
      throw new EElPublicKeyAsyncCalculatorError("Not a DSA generation token");
   

    while (Token.FThread != null) 
      SBThreading.sleep(50);
    

    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
    

    boolean result;
    if ((Token.FKeyBlob != null ? Token.FKeyBlob.length : 0) <= BlobSize[0])
    {
      result = true;
      BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
      SBUtils.sbMove(Token.FKeyBlob, 0, Blob, StartIndex, BlobSize[0]);
    }
    else
    {
      result = false;
      BlobSize[0] = Token.FKeyBlob != null ? Token.FKeyBlob.length : 0;
    }
    return result;
	  
  }
  
  public final TElPublicKeyComputationToken beginElgamalGeneration( int Bits)
  {
    TElPublicKeyComputationToken result = new TElPublicKeyComputationToken(TSBPublicKeyComputationTokenType.ttElgamalGeneration, this);
    result.beginElgamalGeneration( Bits);
    result.resume() ;

    return result;
  }
  
  /**
   * P comes from FElgP, G from FElgT1, X from FElgT2 and Y from FElgT3.
   */
  public final void endElgamalGeneration( TElPublicKeyComputationToken Token, TLInt P, TLInt G
                                                     , TLInt X, TLInt Y)  throws EElPublicKeyAsyncCalculatorError
  {
    if (Token.getTokenType().fpcOrdinal() != 6) 
      throw new EElPublicKeyAsyncCalculatorError("Not an Elgamal generation token");
     

    while (Token.FThread != null) 
      SBThreading.sleep(50);
    

    if (!Token.FThreadFinished) 
      throw new EElPublicKeyAsyncCalculatorError("Public key computation canceled");
   

    SBMath.lCopy(new TLInt [] {P} , Token.FElgP);
    SBMath.lCopy(new TLInt [] {G} , Token.FElgT1);
    SBMath.lCopy(new TLInt [] {X} , Token.FElgT2);
    SBMath.lCopy(new TLInt [] {Y} , Token.FElgT3);

  }

  /**
   * Called from the static initializer. Its body is empty, so loading the class does no further
   * setup.
   */
  public static void fpc_init_typed_consts_helper()
  {
  }

  // Rethrows any throwable, including checked ones, without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
  {
    throw (T) thrown;
  }

}
