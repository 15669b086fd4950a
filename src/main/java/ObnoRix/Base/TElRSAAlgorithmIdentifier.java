/*
 * Describes an RSA algorithm identifier that also tracks a hash code. Setting the OID lets the
 * base class pick an algorithm code, and setAlgorithmOID maps that code to FHashAlgorithm;
 * setHashAlgorithm runs the same table the other way. checkAlgorithmOID decides which OIDs this
 * identifier accepts, and loadParameters checks the shape of the parameter field.
 */
package ObnoRix.Base;

public class TElRSAAlgorithmIdentifier extends TElAlgorithmIdentifier
{
	/**
	 * Hash code paired with the algorithm code; 32767 marks codes with no entry in the tables
	 * below.
	 */
	int FHashAlgorithm;

	public TElRSAAlgorithmIdentifier()
	{
		super();
		// The call goes through the overridden setAlgorithmOID, so FHashAlgorithm is set from the
		// new algorithm code right away.
		this.setAlgorithmOID(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION));
	}

	@Override
	public void assign(TElAlgorithmIdentifier Source)
	{
		try
		{
			// The base state is copied before the type check, so when Source is not an RSA
			// identifier, the base state has already been overwritten by the time the error is
			// thrown.
			super.assign(Source);
			if (Source instanceof TElRSAAlgorithmIdentifier)
			{
				this.FHashAlgorithm = ((TElRSAAlgorithmIdentifier)Source).FHashAlgorithm;
			}
			else
			{
				throw new EElAlgorithmIdentifierError("Invalid algorithm identifier");
			}

		}
		catch (Throwable unb)
		{
			// Any throwable, the type error above included, passes on unchanged through rethrow.
			throw rethrow(unb);
		}
	}

	@Override
	void loadParameters(TElASN1ConstrainedTag Tag) throws EElAlgorithmIdentifierError
	{
		// The parameters are accepted when the tag holds only the OID, or holds two fields whose
		// second is an ASN.1 NULL (tag 5) or INTEGER (tag 2); three or more fields are rejected.
		if ((Tag.getCount() == 1) || ((Tag.getCount() <= 2) && ((Tag.getField(1).checkType((byte)5, false)) || (Tag.getField(1).checkType((byte)2, false)))))
		{

		}
		else
		{
			throw new EElAlgorithmIdentifierError("Invalid algorithm identifier parameters");
		}

	}

	@Override
	boolean checkAlgorithmOID(byte[] OID)
	{
		// Thirteen OIDs are accepted, the bare MD5 OID among them.
		return SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_EA_RSA)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160)) || SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5));
	}

	@Override
	public void setAlgorithmOID(byte[] Value)
	{
		super.setAlgorithmOID(Value);
		// Each case has a matching case in setHashAlgorithm: algorithm 8 gives hash 28932, and
		// setHashAlgorithm(28932) gives algorithm 8. Code 0 and any code not listed give 32767.
		switch (this.getAlgorithm())
		{
			case 0:
			{
				this.FHashAlgorithm =  (int) 32767;
				break;
			}

			case 1:
			{
				this.FHashAlgorithm =  (int) 28931;
				break;
			}

			case 2:
			{
				this.FHashAlgorithm =  (int) 28930;
				break;
			}

			case 3:
			{
				this.FHashAlgorithm =  (int) 28929;
				break;
			}

			case 7:
			{
				this.FHashAlgorithm =  (int) 28935;
				break;
			}

			case 8:
			{
				this.FHashAlgorithm =  (int) 28932;
				break;
			}

			case 9:
			{
				this.FHashAlgorithm =  (int) 28933;
				break;
			}

			case 10:
			{
				this.FHashAlgorithm =  (int) 28934;
				break;
			}

			case 13:
			{
				this.FHashAlgorithm =  (int) 28937;
				break;
			}

			default:
			{
				this.FHashAlgorithm =  (int) 32767;
				break;
			}

		}

	}

	public final void setHashAlgorithm(int Value)
	{
		this.FHashAlgorithm = Value;
		switch (this.FHashAlgorithm)
		{
			case 28929:
			{
				this.setAlgorithm(3);
				break;
			}

			case 28930:
			{
				this.setAlgorithm(2);
				break;
			}

			case 28931:
			{
				this.setAlgorithm(1);
				break;
			}

			case 28932:
			{
				this.setAlgorithm(8);
				break;
			}

			case 28933:
			{
				this.setAlgorithm(9);
				break;
			}

			case 28934:
			{
				this.setAlgorithm(10);
				break;
			}

			case 28935:
			{
				this.setAlgorithm(7);
				break;
			}

			case 28937:
			{
				this.setAlgorithm(13);
				break;
			}

			// An unknown hash code, for example 5, is replaced by 32767, and the algorithm code is
			// set to 0.
			default:
			{
				this.FHashAlgorithm =  (int) 32767;
				this.setAlgorithm(0);
				break;
			}

		}

	}

	/**
	 * The signature and encryption answers are true for every algorithm code; only the public-key
	 * answer depends on the code, being true just for 0.
	 */
	@Override
	public boolean getIsSignatureAlgorithm()
	{
		return true;
	}

	@Override
	public boolean getIsPublicKeyAlgorithm()
	{
		return this.getAlgorithm() == 0;
	}

	@Override
	public boolean getIsEncryptionAlgorithm()
	{
		return true;
	}

	@Override
	public int getSignatureHashAlgorithm()
	{
		return this.getHashAlgorithm();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getHashAlgorithm()
	{
		return this.FHashAlgorithm;
	}

	// Rethrows any throwable without having to declare it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}
}
