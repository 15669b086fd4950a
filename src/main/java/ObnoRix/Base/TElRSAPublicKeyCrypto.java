/*
 * Performs RSA signing, verification, encryption, decryption and key unwrapping by handing the
 * work to a crypto provider chosen by the inherited getSuitableCryptoProvider. Construction maps
 * an OID or a numeric algorithm id onto one of the padding types in FCryptoType and decides which
 * operations are allowed. The property setters, loadParameters and saveParameters carry hash,
 * label, salt, trailer and MGF settings, and adjustContextProps turns them into provider
 * parameters. Each operation runs as an init call, any number of update calls and a final call:
 * init checks the key and type, empties FSpool and opens FContext; updates append provider output
 * to FSpool; the final call writes FSpool out (except for verify) and releases FContext. While
 * FBusy is set, every setter here leaves the state unchanged.
 */
package ObnoRix.Base;

import ObnoRix.PKI.EElPKCS11CryptoProviderError;
import ObnoRix.PKI.EElPKCS11Error;
import ObnoRix.PKI.EElPKCS11ModuleError;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.SignatureException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElRSAPublicKeyCrypto extends TElPublicKeyCrypto
{
	/**
	 * Selected padding scheme. reset sets PKCS1, the initializers and setCryptoType change it, and
	 * adjustContextProps and setCryptoType turn it into the scheme and hash properties sent to the
	 * provider.
	 */
	protected TSBRSAPublicKeyCryptoType FCryptoType;
	/**
	 * Operation gates checked by the init methods: sign and verify need FSupportsSigning, encrypt
	 * and decrypt need FSupportsEncryption. PSS clears encryption and OAEP clears signing.
	 * FUseAlgorithmPrefix is true after reset and is sent to the provider as a boolean buffer.
	 */
	protected boolean FSupportsEncryption; protected boolean FSupportsSigning; protected boolean FUseAlgorithmPrefix;
	/**
	 * Cached scheme options. A zero in FSaltSize, FMGFAlgorithm or FTrailerField makes
	 * adjustContextProps send no property for it. The getters overwrite these caches from an open
	 * context when not busy.
	 */
	protected byte[] FHashFuncOID; protected int FSaltSize; protected int FMGFAlgorithm; protected int FTrailerField;
	/**
	 * OAEP label; adjustContextProps sends it as bytes only when it is neither null nor empty.
	 */
	protected String FStrLabel;
	/**
	 * Output gathered across the update and final calls of the current operation. Each init method
	 * empties it, and each update or final call grows it by the size the provider reports.
	 */
	protected byte[] FSpool;
	/**
	 * OID this object was set up for. The numeric initializer fills it by lookup, and an empty
	 * value after that lookup means the id is rejected.
	 */
	protected byte[] FOID;

	/**
	 * Delegates with no manager; an OID outside the accepted RSA list makes construction throw
	 * EElPublicKeyCryptoError.
	 */
	public TElRSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(OID, null, CryptoProvider);
	}

	/**
	 * Delegates with no manager; a numeric id that matches no case in the numeric initializer
	 * makes construction throw.
	 */
	public TElRSAPublicKeyCrypto(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(Alg, null, CryptoProvider);
	}

	/**
	 * Falls back to the plain RSA-encryption OID, which gives the PKCS1 type with both signing and
	 * encryption allowed.
	 */
	public TElRSAPublicKeyCrypto(TElCustomCryptoProvider CryptoProvider)
	{
		initialize(CryptoProvider);
	}

	public TElRSAPublicKeyCrypto()
	{
		// With a null provider the chain ends in the three-argument initializer with both manager
		// and provider null.
		TElCustomCryptoProvider Prov = null;
		initialize(Prov);

	}

	/**
	 * Same as the OID constructor above, but passes the manager through to the base initializer.
	 */
	public TElRSAPublicKeyCrypto(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(OID, Manager, CryptoProvider);
	}

	/**
	 * Same as the numeric constructor above, with the manager passed through.
	 */
	public TElRSAPublicKeyCrypto(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(Alg, Manager, CryptoProvider);
	}

	/**
	 * Uses the plain RSA-encryption OID, like the provider-only constructor, but keeps the given
	 * manager.
	 */
	public TElRSAPublicKeyCrypto(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(Manager, CryptoProvider);
	}

	/**
	 * Forwards with a null manager.
	 */
	protected void initialize(byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(OID, null, CryptoProvider);
	}

	/**
	 * Forwards with a null manager.
	 */
	protected void initialize(int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(Alg, null, CryptoProvider);
	}

	protected void initialize(TElCustomCryptoProvider CryptoProvider)
	{
		// The plain RSA-encryption OID lands in the PKCS1 branch of the OID initializer, so
		// signing and encryption are both enabled.
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), CryptoProvider);
		FHashFuncOID = SBUtils.emptyArray();
	}

	/**
	 * Accepts the eleven PKCS1 OIDs in the first test, the PSS OID and the OAEP OID. Any other OID
	 * throws, but only after the base initializer and reset have already run.
	 */
	protected void initialize(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		try
		{
			super.initialize(Manager, CryptoProvider);
			// reset runs after super.initialize, so its values for the inherited FInputIsHash and
			// encoding fields are the ones that remain.
			this.reset();
			this.FHashFuncOID = SBUtils.emptyArray();
			FOID = OID;
			FSaltSize = 0;
			FMGFAlgorithm = 0;
			FTrailerField = 0;
			// Every OID in this list selects PKCS1 and enables both signing and encryption.
			if ((SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSA))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796))))
			{
				FSupportsSigning = true;
				FSupportsEncryption = true;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
			}
			else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS)))
			{
				FSupportsSigning = true;
				FSupportsEncryption = false;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
			}
			else if (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP)))
			{
				FSupportsSigning = false;
				FSupportsEncryption = true;
				FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
			}
			else
			{
				throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %s", new Object[]{SBStrUtils.oidToStr(OID)}));
			}
			// The hash comes in two steps through SBConstants: OID to algorithm number, then
			// algorithm number to hash algorithm.
			FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(SBConstants.getAlgorithmByOID(OID, false));
		}
		catch (Throwable e)
		{
			// Rethrows the same throwable unchanged, so checked exceptions leave the initializer
			// without being declared.
			throw rethrow(e);
		}
	}

	/**
	 * Numeric counterpart of the OID initializer: ids 0 to 3, 7 to 10, 13 and 33 select PKCS1, 11
	 * selects PSS and 12 selects OAEP.
	 */
	protected void initialize(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		try
		{
			super.initialize(Manager, CryptoProvider);
			this.reset();
			this.FHashFuncOID = SBUtils.emptyArray();
			// FOID is emptied first, so the check after the switch catches every id that no case
			// sets.
			FOID = SBUtils.emptyArray();
			// other values leave FOID empty and are rejected below
			switch (Alg)
			{
				// For these PKCS1 ids the OID is first looked up as a public key algorithm, and
				// only when that gives null or an empty array is it looked up as a signature
				// algorithm.
				case 0: case 1: case 2: case 3: case 7: case 8: case 9: case 10: case 13: case 33:
				{
					FSupportsSigning = true;
					FSupportsEncryption = true;
					FOID = SBConstants.getOIDByPKAlgorithm(Alg);
					// Null and zero length both count as not found here.
					if ((FOID == null ? 0 : FOID.length) == 0)
					{
						FOID = SBConstants.getOIDBySigAlgorithm(Alg);
					}

					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
				}
				break;
				case 11:
				{
					FSupportsSigning = true;
					FSupportsEncryption = false;
					FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAPSS);
					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPSS;
				}
				break;
				case 12:
				{
					FSupportsSigning = false;
					FSupportsEncryption = true;
					FOID = TByteArrayConst.assign(SBConstants.SB_OID_RSAOAEP);
					FCryptoType = TSBRSAPublicKeyCryptoType.rsapktOAEP;
				}
				break;
			}

			// Example: Alg 5 matches no case, FOID stays empty and the error message shows 5.
			if (SBUtils.compareContent(FOID, SBUtils.emptyArray()))
			{
				throw new EElPublicKeyCryptoError(SBStrUtils.format("Unsupported algorithm: %d", new Object[]{Alg}));
			}

			// The hash is taken straight from the numeric id, not from the OID found above.
			FHashAlg = SBConstants.getHashAlgorithmBySigAlgorithm(Alg);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
	}

	/**
	 * The manager-aware twin of the provider-only initializer; it uses the plain RSA-encryption
	 * OID.
	 */
	protected void initialize(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		initialize(TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), Manager, CryptoProvider);
		FHashFuncOID = SBUtils.emptyArray();
	}

	/**
	 * Copies settings from an algorithm identifier chosen by its concrete class. The salt,
	 * trailer, label and MGF setters of this class change nothing while FBusy is set, so loading
	 * during an operation leaves those values as they were.
	 */
	public void loadParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElPublicKeyCryptoError
	{
		if (AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
		{
			// A plain RSA identifier carries only a hash algorithm.
			setHashAlgorithm(((TElRSAAlgorithmIdentifier)AlgorithmIdentifier).getHashAlgorithm());
		}
		else if (AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)
		{
			setHashAlgorithm(((TElRSAOAEPAlgorithmIdentifier)AlgorithmIdentifier).getHashAlgorithm());
			setStrLabel(((TElRSAOAEPAlgorithmIdentifier)AlgorithmIdentifier).getStrLabel());
			// The MGF is kept as a number here and becomes an OID only when pushed to an open
			// context.
			setMGFAlgorithm(((TElRSAOAEPAlgorithmIdentifier)AlgorithmIdentifier).getMGF());
		}
		else if (AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
		{
			setHashAlgorithm(((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).getHashAlgorithm());
			setSaltSize(((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).getSaltSize());
			// A trailer field of 0 read from the identifier is later left out of the provider
			// parameters.
			setTrailerField(((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).getTrailerField());
			setMGFAlgorithm(((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).getMGF());
		}
		else
		{
			// Any other identifier class, and null (instanceof is false for null), throws before
			// any setting changes.
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		}

	}

	/**
	 * Mirror of loadParameters. The getters it uses may refresh values from an open context first,
	 * which is why provider errors are declared.
	 */
	public void saveParameters(TElAlgorithmIdentifier AlgorithmIdentifier) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError, EElPublicKeyCryptoError
	{
		if (AlgorithmIdentifier instanceof TElRSAAlgorithmIdentifier)
		{
			((TElRSAAlgorithmIdentifier)AlgorithmIdentifier).setHashAlgorithm(getHashAlgorithm());
		}
		else if (AlgorithmIdentifier instanceof TElRSAOAEPAlgorithmIdentifier)
		{
			((TElRSAOAEPAlgorithmIdentifier)AlgorithmIdentifier).setHashAlgorithm(getHashAlgorithm());
			((TElRSAOAEPAlgorithmIdentifier)AlgorithmIdentifier).setStrLabel(getStrLabel());
			((TElRSAOAEPAlgorithmIdentifier)AlgorithmIdentifier).setMGF(getMGFAlgorithm());
		}
		else if (AlgorithmIdentifier instanceof TElRSAPSSAlgorithmIdentifier)
		{
			((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).setHashAlgorithm(getHashAlgorithm());
			((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).setSaltSize(getSaltSize());
			((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).setTrailerField(getTrailerField());
			((TElRSAPSSAlgorithmIdentifier)AlgorithmIdentifier).setMGF(getMGFAlgorithm());
		}
		else
		{
			// Unknown identifier classes and null throw without writing anything.
			throw new EElPublicKeyCryptoError("Invalid algorithm identifier");
		}

	}

	/**
	 * Restores defaults with both operation flags false, so the object supports nothing until an
	 * initializer or setCryptoType sets them again.
	 */
	protected void reset()
	{
		FSupportsEncryption = false;
		FSupportsSigning = false;
		FInputIsHash = false;
		FUseAlgorithmPrefix = true;
		FCryptoType = TSBRSAPublicKeyCryptoType.rsapktPKCS1;
		FInputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FOutputEncoding = TSBPublicKeyCryptoEncoding.pkeBinary;
		FHashFuncOID = SBUtils.emptyArray();
		FSaltSize = 0;
		FMGFAlgorithm = 0;
		FTrailerField = 0;
		FStrLabel = "";
	}

	/**
	 * Only calls the base destructor; no state is released here.
	 */
	public void Destroy()
	{
		super.Destroy();
	}

	public boolean getSupportsEncryption()
	{
		return FSupportsEncryption;
	}

	public boolean getSupportsSigning()
	{
		return FSupportsSigning;
	}

	/**
	 * Ignored while busy. Material that is not RSA, including null, throws and keeps the previous
	 * key.
	 */
	public void setKeyMaterial(TElPublicKeyMaterial Material)
	{
		try
		{
			if (!FBusy)
			{
				if (!(Material instanceof TElRSAKeyMaterial))
				{
					throw new EElPublicKeyCryptoError("Bad key material");
				}

				FKeyMaterial = Material;
			}
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}

	}

	/**
	 * Both flags are reset to true and then one is cleared per type, so PKCS1 and SSL3 end up with
	 * both operations enabled. The whole call does nothing while busy.
	 */
	public final void setCryptoType(TSBRSAPublicKeyCryptoType Value)
	{
		if (!FBusy)
		{
			FCryptoType = Value;
			FSupportsEncryption = true;
			FSupportsSigning = true;
			switch (FCryptoType)
			{
				case rsapktPSS:
				{
					FSupportsEncryption = false;
				}
				break;
				case rsapktOAEP:
				{
					FSupportsSigning = false;
				}
				break;
				// SSL3 only pushes the SSL3 hash OID; the second switch gives it no scheme
				// property.
				case rsapktSSL3:
				{
					if (FContext != null)
					{
						FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TByteArrayConst.assign(SBConstants.SB_OID_SSL3));
					}

				}
				break;
			}

			// When a context is open the scheme is pushed to it now; otherwise adjustContextProps
			// sends it at the next init.
			if (FContext != null)
			{
				switch (FCryptoType)
				{
					case rsapktPKCS1:
					{
						FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1));
					}
					break;
					case rsapktOAEP:
					{
						FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP));
					}
					break;
					case rsapktPSS:
					{
						FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PSS));
					}
					break;
				}

			}

		}

	}

	/**
	 * Ignored while busy; an open context receives the flag as a boolean buffer.
	 */
	public final void setUseAlgorithmPrefix(boolean Value)
	{
		if (!FBusy)
		{
			FUseAlgorithmPrefix = Value;
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(Value));
			}

		}

	}

	/**
	 * Ignored while busy. The field keeps the result of SBUtils.cloneArray(Value), while the
	 * context is given Value as passed.
	 */
	public final void setHashFuncOID(byte[] Value)
	{
		if (!FBusy)
		{
			FHashFuncOID = SBUtils.cloneArray(Value);
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), Value);
			}

		}

	}

	/**
	 * While not busy and a context is open, re-reads the salt size from the context and overwrites
	 * the cache, so the provider's value wins over the last setter call. While busy, returns the
	 * cached value untouched.
	 */
	public final int getSaltSize() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
	{
		int Result = FSaltSize;
		if (!FBusy)
		{
			if (FContext != null)
			{
				byte[] buf = null;
				FSaltSize = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE),buf), 0);
			}

			Result = FSaltSize;
		}

		return Result;
	}

	/**
	 * Ignored while busy; the value is encoded with getBufferFromInteger before being pushed to an
	 * open context.
	 */
	public final void setSaltSize(int Value)
	{
		if (!FBusy)
		{
			FSaltSize = Value;
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize));
			}

		}

	}

	/**
	 * Same refresh rule as getSaltSize; the context's bytes are turned back into text with
	 * stringOfBytes.
	 */
	public final String getStrLabel() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
	{
		String Result = FStrLabel;
		if (!FBusy)
		{
			if (FContext != null)
			{
				byte[] b = null;
				FStrLabel = SBUtils.stringOfBytes(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL),b));
			}

			Result = FStrLabel;
		}

		return Result;
	}

	/**
	 * Encoded with bytesOfString, the reverse of the conversion used in getStrLabel.
	 */
	public final void setStrLabel(String Value)
	{
		if (!FBusy)
		{
			FStrLabel = Value;
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL), SBUtils.bytesOfString(FStrLabel));
			}

		}

	}

	/**
	 * Same refresh rule as getSaltSize, applied to the trailer field.
	 */
	public final int getTrailerField() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
	{
		int Result = FTrailerField;
		if (!FBusy)
		{
			if (FContext != null)
			{
				byte[] buf = null;
				FTrailerField = SBCryptoProvUtils.getIntegerPropFromBuffer(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD),buf), 0);
			}

			Result = FTrailerField;
		}

		return Result;
	}

	/**
	 * Ignored while busy; encoded as an integer buffer for an open context.
	 */
	public final void setTrailerField(int Value)
	{
		if (!FBusy)
		{
			FTrailerField = Value;
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(FTrailerField));
			}

		}

	}

	/**
	 * The context holds the MGF as an OID, so the refresh converts it back to an algorithm number
	 * with getAlgorithmByOID.
	 */
	public final int getMGFAlgorithm() throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
	{
		int Result = FMGFAlgorithm;
		if (!FBusy)
		{
			if (FContext != null)
			{
				FMGFAlgorithm = SBConstants.getAlgorithmByOID(FContext.getContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), null), false);
			}

			Result = FMGFAlgorithm;
		}

		return Result;
	}

	/**
	 * Converted from algorithm number to OID on the way into the context.
	 */
	public final void setMGFAlgorithm(int Value)
	{
		if (!FBusy)
		{
			FMGFAlgorithm = Value;
			if (FContext != null)
			{
				FContext.setContextProp(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm));
			}

		}

	}

	/**
	 * Adds this class's properties after the base ones: the prefix flag and hash function OID
	 * every time, then the hash algorithm and scheme options by type. Each init method calls it on
	 * a fresh TElCPParameters before choosing a provider, so provider selection sees these values.
	 */
	protected void adjustContextProps(TElCPParameters Params) throws EElBuiltInCryptoProviderError, EElJCECryptoProviderError
	{
		super.adjustContextProps(Params);
		Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_USE_ALGORITHM_PREFIX), SBCryptoProvUtils.getBufferFromBool(FUseAlgorithmPrefix), (byte) 0);
		// Added even when FHashFuncOID is empty.
		Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_FUNC_OID), FHashFuncOID, (byte) 0);
		// SSL3 sends the SSL3 hash OID in place of one derived from FHashAlg and sends no scheme,
		// label, salt, trailer or MGF.
		if (FCryptoType == TSBRSAPublicKeyCryptoType.rsapktSSL3)
		{
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), TByteArrayConst.assign(SBConstants.SB_OID_SSL3), (byte) 0);
		}
		else
		{
			// FHashAlg is converted to its OID for the provider.
			Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_HASH_ALGORITHM), SBConstants.getOIDByHashAlgorithm(FHashAlg), (byte) 0);
			switch (FCryptoType)
			{
				case rsapktPKCS1:
				{
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PKCS1), (byte) 0);
				}
				break;
				case rsapktOAEP:
				{
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_OAEP), (byte) 0);
					// Skipped when the label is null or empty, so a label of "" adds nothing.
					if ((FStrLabel != null) && (FStrLabel.length() != 0))
					{
						Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_STR_LABEL), SBUtils.bytesOfString(FStrLabel), (byte) 0);
					}

					if (FMGFAlgorithm != 0)
					{
						Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm), (byte) 0);
					}

				}
				break;
				case rsapktPSS:
				{
					Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_ALGORITHM_SCHEME), TByteArrayConst.assign(SBPublicKeyCrypto.SB_ALGSCHEME_PSS), (byte) 0);
					// Zero salt, trailer or MGF values add no property, so a value of 0 cannot be
					// told apart from one that was never set.
					if (FSaltSize != 0)
					{
						Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_SALT_SIZE), SBCryptoProvUtils.getBufferFromInteger(FSaltSize), (byte) 0);
					}

					if (FTrailerField != 0)
					{
						Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_TRAILER_FIELD), SBCryptoProvUtils.getBufferFromInteger(FTrailerField), (byte) 0);
					}

					if (FMGFAlgorithm != 0)
					{
						Params.add(TByteArrayConst.assign(SBCryptoProv.SB_CTXPROP_MGF_ALGORITHM), SBConstants.getOIDByAlgorithm(FMGFAlgorithm), (byte) 0);
					}

				}
				break;
			}

		}

	}

	/**
	 * Checks run in this order: signing allowed, RSA material, secret key present, detached mode.
	 * The first one that fails throws. The id 29697 is passed to both provider selection and the
	 * provider's signInit, and the new context replaces FContext.
	 */
	protected void signInit(boolean Detached) throws EElCertStorageError,  EElCryptoProviderError,  EElPublicKeyCryptoError,  EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
	{
		if (!FSupportsSigning)
		{
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FKeyMaterial.getSecretKey())
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!Detached)
		{
			throw new EElPublicKeyCryptoError("Only detached signatures are supported");
		}

		// setLength can replace the array, so it works on a one-element holder and FSpool is read
		// back from it.
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, 0);
		FSpool = SpoolRef[0];
		TElCPParameters Params = new TElCPParameters();
		try
		{
			adjustContextProps(Params);
			// The provider is chosen with the prepared Params, and the same Params then go to its
			// signInit.
			FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoSignDetached, 29697, Params).signInit(29697, ((TElKeyMaterial)FKeyMaterial).FKey, Detached, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			// Params are freed whether or not provider selection or signInit throws.
			SBUtils.freeAndNil(new Object[]{Params});
		}

	}

	/**
	 * Requires FContext from signInit; calling it first would dereference a null context. Output
	 * is appended to FSpool in two provider passes.
	 */
	protected void signUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError, EElHashFunctionUnsupportedError, EElJCECryptoProviderError, EElPKCS11CryptoProviderError, SignatureException
	{
		byte[] TmpBuf = new byte[0];
		int i;
		int OutSize;
		TElCustomCryptoProvider Prov;

		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] OutSizeRef = new int[]{OutSize};
		// This pass writes into the empty TmpBuf at index 0 and is used only to learn OutSize.
		Prov.signUpdate(FContext, Buffer, Index, Size, TmpBufRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
		OutSize = OutSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		// Example: with 10 bytes already spooled and OutSize 16, the spool grows to 26 and the
		// next pass writes from index 10.
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
		// The second pass may lower OutSizeRef to the number of bytes it actually wrote.
		Prov.signUpdate(FContext, Buffer, Index, Size, SpoolRef, i, OutSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		OutSize = OutSizeRef[0];
		// Trims to what was written: if only 12 of the 16 bytes came back, the spool ends at 22.
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
	}

	/**
	 * Finishes a signature: sizes and appends the provider's final output, writes the whole spool,
	 * then releases the context.
	 */
	protected void signFinal() throws EElCertStorageError,  EElCryptoProviderError,  EElECError,  EElHashFunctionUnsupportedError,  EElOIDError,  EElPublicKeyAsyncCalculatorError,  EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		byte[] TmpBuf = new byte[0];
		int i;
		int SigSize;
		TElCustomCryptoProvider Prov;

		if (FWorkingThread == null)
		{
			ProgressFunc = new TSBProgressFunc();
		}
		else
		{
			ProgressFunc = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class});
		}

		Prov = FContext.getCryptoProvider();
		SigSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] SigSizeRef = new int[]{SigSize};
		// Sizing pass into an empty buffer, as in signUpdate.
		Prov.signFinal(FContext, TmpBufRef, 0, SigSizeRef, null, new TSBProgressFunc(), null);
		SigSize = SigSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + SigSize);
		FSpool = SpoolRef[0];
		Prov.signFinal(FContext, SpoolRef, i, SigSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		SigSize = SigSizeRef[0];
		SBUtils.setLength(SpoolRef, i + SigSize);
		FSpool = SpoolRef[0];
		// Writes from index 0, so bytes spooled by signUpdate come before the signature; with none
		// spooled and a 256-byte signature, 256 bytes are written.
		writeToOutput(FSpool, 0, i + SigSize);
		TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{FContext};
		// The context is released through a holder, and FContext takes whatever the provider
		// leaves in it.
		FContext.getCryptoProvider().releaseCryptoContext(ContextRef);
		FContext = ContextRef[0];
	}

	/**
	 * Checks the key class before the encryption flag, and unlike decryptInit it does not test for
	 * a secret or public key.
	 */
	protected void encryptInit() throws EElCertStorageError,  EElCryptoProviderError,  EElPublicKeyCryptoError,  EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FSupportsEncryption)
		{
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, 0);
		FSpool = SpoolRef[0];
		TElCPParameters Params = new TElCPParameters();
		try
		{
			adjustContextProps(Params);
			// Uses the pkoEncrypt provider selection with the same 29697 id as the other init
			// methods.
			FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoEncrypt, 29697, Params).encryptInit(29697, 0, ((TElKeyMaterial)FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			// Freed even when provider selection or encryptInit throws.
			SBUtils.freeAndNil(new Object[]{Params});
		}

	}

	/**
	 * Same two-pass spool growth as signUpdate; requires FContext from encryptInit.
	 */
	protected void encryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,  EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] TmpBuf = new byte[0];
		int i;
		int OutSize;
		TElCustomCryptoProvider Prov;

		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] OutSizeRef = new int[]{OutSize};
		// Sizing pass into an empty buffer.
		Prov.encryptUpdate(FContext, Buffer, Index, Size, TmpBufRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
		OutSize = OutSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
		Prov.encryptUpdate(FContext, Buffer, Index, Size, SpoolRef, i, OutSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		OutSize = OutSizeRef[0];
		// Trims the spool to the bytes actually produced by the second pass.
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
	}

	/**
	 * Appends the final ciphertext to the spool, writes the whole spool and releases the context,
	 * in the same way as signFinal.
	 */
	protected void encryptFinal() throws EElBuiltInCryptoProviderError, EElECError,  EElHashFunctionError,  EElJCECryptoProviderError,  EElPublicKeyAsyncCalculatorError,  EElSymmetricCryptoError, EElPKCS11CryptoProviderError, IOException
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		byte[] TmpBuf = new byte[0];
		int i;
		int SigSize;
		TElCustomCryptoProvider Prov;

		if (FWorkingThread == null)
		{
			ProgressFunc = new TSBProgressFunc();
		}
		else
		{
			ProgressFunc = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class});
		}

		Prov = FContext.getCryptoProvider();
		SigSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] SigSizeRef = new int[]{SigSize};
		Prov.encryptFinal(FContext, TmpBufRef, 0, SigSizeRef, null, new TSBProgressFunc(), null);
		SigSize = SigSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + SigSize);
		FSpool = SpoolRef[0];
		Prov.encryptFinal(FContext, SpoolRef, i, SigSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		SigSize = SigSizeRef[0];
		SBUtils.setLength(SpoolRef, i + SigSize);
		FSpool = SpoolRef[0];
		// Everything spooled since encryptInit is written, followed by the final output.
		writeToOutput(FSpool, 0, i + SigSize);
		TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{FContext};
		FContext.getCryptoProvider().releaseCryptoContext(ContextRef);
		FContext = ContextRef[0];
	}

	/**
	 * Requires encryption to be allowed, RSA material and a secret key, checked in that order.
	 */
	protected void decryptInit() throws EElCertStorageError,  EElCryptoProviderError,  EElPublicKeyCryptoError,  EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		if (!FSupportsEncryption)
		{
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FKeyMaterial.getSecretKey())
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, 0);
		FSpool = SpoolRef[0];
		TElCPParameters Params = new TElCPParameters();
		try
		{
			adjustContextProps(Params);
			// The provider is chosen for pkoDecrypt with the prepared parameters.
			FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecrypt, 29697, Params).decryptInit(29697, 0, ((TElKeyMaterial)FKeyMaterial).FKey, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}

	}

	/**
	 * Same two-pass spool growth as signUpdate; requires FContext from decryptInit.
	 */
	protected void decryptUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError,  EElJCECryptoProviderError,  EElSymmetricCryptoError, EElPKCS11CryptoProviderError
	{
		byte[] TmpBuf = new byte[0];
		int i;
		int OutSize;
		TElCustomCryptoProvider Prov;

		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] OutSizeRef = new int[]{OutSize};
		Prov.decryptUpdate(FContext, Buffer, Index, Size, TmpBufRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
		OutSize = OutSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
		// Writes at the old spool length i, after earlier update output.
		Prov.decryptUpdate(FContext, Buffer, Index, Size, SpoolRef, i, OutSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		OutSize = OutSizeRef[0];
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
	}

	/**
	 * Appends the final plaintext, writes the whole spool and releases the context.
	 */
	protected void decryptFinal() throws EElCertStorageError,  EElCryptoProviderError,  EElECError,  EElHashFunctionError,  EElOIDError,  EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, IOException, NoSuchFieldException
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		byte[] TmpBuf = new byte[0];
		int i;
		int SigSize;
		TElCustomCryptoProvider Prov;

		if (FWorkingThread == null)
		{
			ProgressFunc = new TSBProgressFunc();
		}
		else
		{
			ProgressFunc = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class});
		}

		Prov = FContext.getCryptoProvider();
		SigSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] SigSizeRef = new int[]{SigSize};
		Prov.decryptFinal(FContext, TmpBufRef, 0, SigSizeRef, null, new TSBProgressFunc(), null);
		SigSize = SigSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + SigSize);
		FSpool = SpoolRef[0];
		Prov.decryptFinal(FContext, SpoolRef, i, SigSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		SigSize = SigSizeRef[0];
		SBUtils.setLength(SpoolRef, i + SigSize);
		FSpool = SpoolRef[0];
		// The written length is i + SigSize, the spool length after trimming.
		writeToOutput(FSpool, 0, i + SigSize);
		TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{FContext};
		FContext.getCryptoProvider().releaseCryptoContext(ContextRef);
		FContext = ContextRef[0];
	}

	/**
	 * The signature is handed to the provider at init time. Requires RSA material with a public
	 * key and an allowed signing type, checked in that order.
	 */
	protected void verifyInit(boolean Detached, byte[] Signature, int Index, int SigSize) throws EElCryptoProviderError,  EElHashFunctionUnsupportedError,  EElPublicKeyCryptoError,  EElSymmetricCryptoError, EElPKCS11ModuleError, NoSuchFieldException, InvalidKeyException
	{
		if (!(FKeyMaterial instanceof TElRSAKeyMaterial))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FKeyMaterial.getPublicKey())
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		if (!FSupportsSigning)
		{
			throw new EElPublicKeyCryptoError("Unsupported operation");
		}

		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, 0);
		FSpool = SpoolRef[0];
		TElCPParameters Params = new TElCPParameters();
		try
		{
			adjustContextProps(Params);
			// Selection uses pkoVerifyDetached, matching the detached-only rule in signInit.
			FContext = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoVerifyDetached, 29697, Params).verifyInit(29697, ((TElKeyMaterial)FKeyMaterial).FKey, Signature, Index, SigSize, Params, new TSBProgressFunc(), null);
		}
		finally
		{
			SBUtils.freeAndNil(new Object[]{Params});
		}

	}

	/**
	 * Same two-pass spool growth as signUpdate; requires FContext from verifyInit.
	 */
	protected void verifyUpdate(byte[] Buffer, int Index, int Size) throws EElBuiltInCryptoProviderError,  EElHashFunctionUnsupportedError,  EElJCECryptoProviderError,  EElPKCS11CryptoProviderError, SignatureException
	{
		byte[] TmpBuf = new byte[0];
		int i;
		int OutSize;
		TElCustomCryptoProvider Prov;

		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] OutSizeRef = new int[]{OutSize};
		Prov.verifyUpdate(FContext, Buffer, Index, Size, TmpBufRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
		OutSize = OutSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
		Prov.verifyUpdate(FContext, Buffer, Index, Size, SpoolRef, i, OutSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		OutSize = OutSizeRef[0];
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
	}

	/**
	 * Turns the provider's integer result into a verification result. The spool is never written
	 * to output here.
	 */
	protected TSBPublicKeyVerificationResult verifyFinal() throws EElBuiltInCryptoProviderError, EElECError,  EElHashFunctionUnsupportedError,  EElJCECryptoProviderError, EElPKCS11CryptoProviderError, InvalidKeyException, SignatureException, BadPaddingException, IllegalBlockSizeException
	{
		TSBProgressFunc ProgressFunc = new TSBProgressFunc();
		byte[] TmpBuf = new byte[0];
		TSBPublicKeyVerificationResult Result = TSBPublicKeyVerificationResult.pkvrSuccess;
		int R;
		int i;
		int OutSize;
		TElCustomCryptoProvider Prov;

		if (FWorkingThread == null)
		{
			ProgressFunc = new TSBProgressFunc();
		}
		else
		{
			ProgressFunc = new TSBProgressFunc((TElPublicKeyCryptoWorkingThread)FWorkingThread, "progressHandler", new Class[]{long.class, long.class, TObject.class});
		}

		Prov = FContext.getCryptoProvider();
		OutSize = 0;
		// the first pass yields the output size used to grow the spool
		byte[][] TmpBufRef = new byte[][]{TmpBuf};
		int[] OutSizeRef = new int[]{OutSize};
		// Sizing pass into an empty buffer, as in the other final methods.
		Prov.verifyFinal(FContext, TmpBufRef, 0, OutSizeRef, null, new TSBProgressFunc(), null);
		OutSize = OutSizeRef[0];
		i = (FSpool != null) ? FSpool.length : 0;
		byte[][] SpoolRef = new byte[][]{FSpool};
		SBUtils.setLength(SpoolRef, i + OutSize);
		FSpool = SpoolRef[0];
		// R is the provider's status code for the check.
		R = Prov.verifyFinal(FContext, SpoolRef, i, OutSizeRef, null, new TSBProgressFunc(), null);
		FSpool = SpoolRef[0];
		OutSize = OutSizeRef[0];
		// Traced mapping: R = -1 gives failure, 0 success, 1 matches the first test and gives
		// invalid signature, 2 fails the first test leaving R = 1 and then matches the second,
		// giving key not found; 3 fails both and gives failure.
		if (R < 0)
		{
			Result = TSBPublicKeyVerificationResult.pkvrFailure;
		}
		else if (R == 0)
		{
			Result = TSBPublicKeyVerificationResult.pkvrSuccess;
		}
		else if (R-- == 1)
		{
			Result = TSBPublicKeyVerificationResult.pkvrInvalidSignature;
		}
		else if (R-- == 1)
		{
			Result = TSBPublicKeyVerificationResult.pkvrKeyNotFound;
		}
		else
		{
			Result = TSBPublicKeyVerificationResult.pkvrFailure;
		}

		// The context is released whatever the result, through the same holder pattern as
		// signFinal.
		TElCustomCryptoContext[] ContextRef = new TElCustomCryptoContext[]{FContext};
		FContext.getCryptoProvider().releaseCryptoContext(ContextRef);
		FContext = ContextRef[0];
		return Result;
	}

	/**
	 * Returns the modulus length in bytes after checking the operation against the key size.
	 */
	protected int estimateOutputSize(byte[] InBuffer, int InIndex, int InSize, TSBPublicKeyOperation Operation) throws EElPublicKeyCryptoError
	{
		// Non-detached sign and verify are refused for PKCS1 and PSS; other types pass this check.
		if ((Operation == TSBPublicKeyOperation.pkoSign) || (Operation == TSBPublicKeyOperation.pkoVerify))
		{
			if ((getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPKCS1) || (getCryptoType() == TSBRSAPublicKeyCryptoType.rsapktPSS))
			{
				throw new EElPublicKeyCryptoError("Only detached signatures are supported");
			}

		}

		// The instanceof test also rejects null, so getBits below always has material to read.
		if (!(getKeyMaterial() instanceof TElRSAKeyMaterial))
		{
			throw new EElPublicKeyCryptoError("Bad key material");
		}

		// For a 2048-bit key the limit is 256 bytes, so 257 is refused; bits are divided down, so
		// 2047 bits allow only 255.
		if (((Operation == TSBPublicKeyOperation.pkoEncrypt) || (Operation == TSBPublicKeyOperation.pkoDecrypt)) && (getKeyMaterial().getBits() / 8 < InSize))
		{
			throw new EElPublicKeyCryptoError("Input is too long");
		}

		// Applies only when the input is already a hash: a 2048-bit key allows 256 - 11 = 245
		// bytes.
		if ((Operation == TSBPublicKeyOperation.pkoSign) && (getInputIsHash()) && (getKeyMaterial().getBits() / 8 - 11 < InSize))
		{
			throw new EElPublicKeyCryptoError("Input is too long");
		}

		// Rounds bits up to whole bytes: 2047 and 2048 bits both give 256.
		return (getKeyMaterial().getBits() + 7) / 8;
	}

	/**
	 * True for ids 0 to 3, 7 to 12 and 29697; for example 13 gives false.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, int Alg)
	{
		boolean Result = false;
		Result = ((Alg >= 0) && (Alg <= 3)) || ((Alg >= 7) && (Alg <= 12)) || (Alg == 29697);
		return Result;
	}

	/**
	 * True when OID equals by content one of the twelve RSA OIDs listed.
	 */
	protected static boolean isAlgorithmSupported__fpcvirtualclassmethod__(Class<?> c, byte[] OID)
	{
		boolean Result = false;
		Result = SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAENCRYPTION)) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD2_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_MD5_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA1_RSAENCRYPTION2))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA224_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA256_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA384_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_SHA512_RSAENCRYPTION))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAPSS))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSAOAEP))) || (SBUtils.compareContent(OID, TByteArrayConst.assign_2(SBConstants.SB_OID_RSASIGNATURE_RIPEMD160_ISO9796)));
		return Result;
	}

	protected static String getName__fpcvirtualclassmethod__(Class<?> c)
	{
		return "RSA";
	}

	protected static String getDescription__fpcvirtualclassmethod__(Class<?> c)
	{
		return "Implements base RSA encrypting and signing functionality";
	}

	/**
	 * Unwraps EncKey with this object's key through a provider chosen for pkoDecryptKey with no
	 * parameters. No flag or key checks are made here.
	 */
	public TElKeyMaterial decryptKey(byte[] EncKey, int EncKeyStartIndex, int EncKeySize, byte[] EncKeyAlgOID, byte[] EncKeyAlgParams) throws EElCertStorageError,  EElCryptoProviderError,  EElECError,  EElHashFunctionError,  EElOIDError,  EElPublicKeyCryptoError,  EElSymmetricCryptoError, EElUnicodeError, EElPKCS11Error, EElPKCS11ModuleError, NoSuchFieldException
	{
		TElKeyMaterial Result = null;
		TElCustomCryptoProvider Prov;
		TElCustomCryptoKey DecryptedKey;

		Prov = getSuitableCryptoProvider(TSBPublicKeyOperation.pkoDecryptKey, 29697, null);
		// The key's own algorithm number is converted to an OID and passed with empty parameters
		// as the key algorithm.
		DecryptedKey = Prov.decryptKey(EncKey, EncKeyStartIndex, EncKeySize, EncKeyAlgOID, EncKeyAlgParams, ((TElKeyMaterial)getKeyMaterial()).FKey, SBConstants.getOIDByAlgorithm(((TElKeyMaterial)getKeyMaterial()).FKey.getAlgorithm()), SBUtils.emptyArray(), null, new TSBProgressFunc(), null);
		// only algorithm classes 1 and 2 are wrapped as symmetric key material
		int AlgClass = DecryptedKey.getCryptoProvider().getAlgorithmClass(DecryptedKey.getAlgorithm());
		// The class is asked of the decrypted key's own provider, not of Prov.
		if ((AlgClass == 1) || (AlgClass == 2))
		{
			Result = new TElSymmetricKeyMaterial(DecryptedKey, null);
		}
		else
		{
			// The key is released before throwing, so the caller never receives it.
			TElCustomCryptoKey[] KeyRef = new TElCustomCryptoKey[]{DecryptedKey};
			DecryptedKey.getCryptoProvider().releaseKey(KeyRef);
			throw new EElPublicKeyCryptoError("Unsupported key material");
		}

		return Result;
	}

	/**
	 * Passes c, the method name create__fpcvirtualclassmethod__ and a parameter-type list to a
	 * helper and returns what its invoke yields. Each type list here matches one
	 * create__fpcvirtualclassmethod__ overload below.
	 */
	public static TElRSAPublicKeyCrypto create(Class<?> c)
	{
		__fpc_virtualclassmethod_pv_t717 pv = new __fpc_virtualclassmethod_pv_t717(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		return pv.invoke();
	}

	/**
	 * The int parameter is described as Integer.TYPE to match the int overload below.
	 */
	public static TElRSAPublicKeyCrypto create(Class<?> c, int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		__fpc_virtualclassmethod_pv_t667 pv = new __fpc_virtualclassmethod_pv_t667(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProvider.class});
		return pv.invoke(Alg, CryptoProvider);
	}

	public static TElRSAPublicKeyCrypto create(Class<?> c, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		__fpc_virtualclassmethod_pv_t697 pv = new __fpc_virtualclassmethod_pv_t697(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Integer.TYPE, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		return pv.invoke(Alg, Manager, CryptoProvider);
	}

	public static TElRSAPublicKeyCrypto create(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		__fpc_virtualclassmethod_pv_t677 pv = new __fpc_virtualclassmethod_pv_t677(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProvider.class});
		return pv.invoke(CryptoProvider);
	}

	public static TElRSAPublicKeyCrypto create(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		__fpc_virtualclassmethod_pv_t707 pv = new __fpc_virtualclassmethod_pv_t707(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		return pv.invoke(Manager, CryptoProvider);
	}

	public static TElRSAPublicKeyCrypto create(Class<?> c, byte[] OID, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// "[B" is the JVM class name for byte[]; looking it up is why ClassNotFoundException is
		// declared.
		__fpc_virtualclassmethod_pv_t657 pv = new __fpc_virtualclassmethod_pv_t657(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProvider.class});
		return pv.invoke(OID, CryptoProvider);
	}

	public static TElRSAPublicKeyCrypto create(Class<?> c, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider) throws ClassNotFoundException
	{
		// Same byte[] lookup as the OID overload above, with a manager added to the parameter
		// list.
		__fpc_virtualclassmethod_pv_t687 pv = new __fpc_virtualclassmethod_pv_t687(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Class.forName("[B"), TElCustomCryptoProviderManager.class, TElCustomCryptoProvider.class});
		return pv.invoke(OID, Manager, CryptoProvider);
	}

	/**
	 * Runs the no-argument constructor; c is not used.
	 */
	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto();
		return Result;
	}

	/**
	 * Runs the numeric constructor, so an unsupported id throws here.
	 */
	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg, TElCustomCryptoProvider CryptoProvider)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto(Alg, CryptoProvider);
		return Result;
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto(Alg, Manager, CryptoProvider);
		return Result;
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProvider CryptoProvider)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto(CryptoProvider);
		return Result;
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto(Manager, CryptoProvider);
		return Result;
	}

	/**
	 * Runs the OID constructor, so an unsupported OID throws here.
	 */
	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElCustomCryptoProvider CryptoProvider)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto(OID, CryptoProvider);
		return Result;
	}

	public static TElRSAPublicKeyCrypto create__fpcvirtualclassmethod__(Class<?> c, byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
	{
		TElRSAPublicKeyCrypto Result = new TElRSAPublicKeyCrypto(OID, Manager, CryptoProvider);
		return Result;
	}

	/**
	 * Forwards to the base class's static method with c.
	 */
	protected static String getDescription(Class<?> c)
	{
		return TElPublicKeyCrypto.getDescription(c);
	}

	protected static String getName(Class<?> c)
	{
		return TElPublicKeyCrypto.getName(c);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, int Alg)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(c, Alg);
	}

	protected static boolean isAlgorithmSupported(Class<?> c, byte[] OID)
	{
		return TElPublicKeyCrypto.isAlgorithmSupported(c, OID);
	}

	public TSBRSAPublicKeyCryptoType getCryptoType()
	{
		return FCryptoType;
	}

	/**
	 * Returns the field's array itself, so changes made by the caller change this object's value.
	 */
	public byte[] getHashFuncOID()
	{
		return FHashFuncOID;
	}

	public boolean getUseAlgorithmPrefix()
	{
		return FUseAlgorithmPrefix;
	}

	// rethrows checked exceptions from methods that do not declare them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		// The unchecked cast lets a checked exception pass without a throws clause; the
		// RuntimeException return type lets callers write throw rethrow(e) so the compiler sees
		// the path end.
		throw (T) thrown;
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType. Its invoke packs the arguments into an Object array
	 * for invokeObjectFunc and casts the result; this one takes an OID and a provider.
	 */
	private static final class __fpc_virtualclassmethod_pv_t657 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t657()
		{
		}

		public __fpc_virtualclassmethod_pv_t657(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t657(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto result;
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{OID, CryptoProvider});
			return result;
		}

	}

	/**
	 * Wrapper for the numeric id and provider overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t667 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t667()
		{
		}

		public __fpc_virtualclassmethod_pv_t667(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t667(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto result;
			// Alg is autoboxed to Integer inside the Object array.
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg, CryptoProvider});
			return result;
		}

	}

	/**
	 * Wrapper for the provider-only overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t677 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t677()
		{
		}

		public __fpc_virtualclassmethod_pv_t677(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t677(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto result;
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{CryptoProvider});
			return result;
		}

	}

	/**
	 * Wrapper for the OID, manager and provider overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t687 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t687()
		{
		}

		public __fpc_virtualclassmethod_pv_t687(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t687(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke(byte[] OID, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto result;
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{OID, Manager, CryptoProvider});
			return result;
		}

	}

	/**
	 * Wrapper for the numeric id, manager and provider overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t697 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t697()
		{
		}

		public __fpc_virtualclassmethod_pv_t697(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t697(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke(int Alg, TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto result;
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{Alg, Manager, CryptoProvider});
			return result;
		}

	}

	/**
	 * Wrapper for the manager and provider overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t707 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t707()
		{
		}

		public __fpc_virtualclassmethod_pv_t707(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t707(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke(TElCustomCryptoProviderManager Manager, TElCustomCryptoProvider CryptoProvider)
		{
			TElRSAPublicKeyCrypto result;
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[]{Manager, CryptoProvider});
			return result;
		}

	}

	/**
	 * Wrapper for the no-argument overload.
	 */
	private static final class __fpc_virtualclassmethod_pv_t717 extends FpcBaseProcVarType
	{

		public __fpc_virtualclassmethod_pv_t717()
		{
		}

		public __fpc_virtualclassmethod_pv_t717(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public __fpc_virtualclassmethod_pv_t717(TMethod meth)
		{
			super(meth);
		}

		public final TElRSAPublicKeyCrypto invoke()
		{
			TElRSAPublicKeyCrypto result;
			// An empty argument array, because the target takes no arguments beyond the class.
			result = (TElRSAPublicKeyCrypto) invokeObjectFunc(new Object[0]);
			return result;
		}

	}

	static
	{
		// Runs when the class loads; the helper it calls has an empty body.
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

}
