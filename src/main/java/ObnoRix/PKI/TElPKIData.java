package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.EElBuiltInCryptoProviderError;
import ObnoRix.Base.EElCertificateError;
import ObnoRix.Base.EElCryptoKeyError;
import ObnoRix.Base.EElJCECryptoProviderError;
import ObnoRix.Base.EElLicenseError;
import ObnoRix.Base.EElPublicKeyCryptoError;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * <p>Full PKI request data as a complex data structure</p>
 * Unit : PKI <br /> <br /> <div>Purpose: This class aggregates the control attribute, certificate request,
 * CMS content and other message sequences of full PKI request data.</div>
 */
public class TElPKIData extends TObject
{
	/**
	 * <p>For inner use. Defines control attribute values sequence</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>For inner use only.</p>
	 */
	ArrayList FControlSequence;
	/**
	 * <p>For inner use. Defines certificate requests sequence</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>For inner use only.</p>
	 */
	ArrayList FReqSequence;
	/**
	 * <p>For inner use. Defines CMS content sequence</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>For inner use only.</p>
	 */
	ArrayList FCMSSequence;
	/**
	 * <p>For inner use. Defines other messages sequence</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>For inner use only.</p>
	 */
	ArrayList FOtherMsgSequence;

	/**
	 * All four lists are created here and freed only in Destroy, so the getters never return null
	 * before Destroy runs.
	 */
	public TElPKIData()
	{
		super();
		FControlSequence = new ArrayList();
		FReqSequence = new ArrayList();
		FCMSSequence = new ArrayList();
		FOtherMsgSequence = new ArrayList();
	}

	/**
	 * The lists own their items. Each element is freed first, and only then the list that held it,
	 * because the items are read out of the lists.
	 */
	public void Destroy()
	{
		int i;
		TElTaggedAttribute tmpAttr;
		TElTaggedRequest tmpReq;
		TElTaggedContentInfo tmpCMS;
		TElOtherMsg tmpOther;
		Object[] stemp0;

		for (i = 0; i <= FControlSequence.getCount() - 1; i++)
		{
			tmpAttr = (TElTaggedAttribute)FControlSequence.getItem(i);
			// The one-element array serves as a by-reference slot for freeAndNil; the local is
			// reloaded from whatever the call leaves in it.
			stemp0 = new Object[1];
			stemp0[0] = tmpAttr;
			SBUtils.freeAndNil(stemp0);
			tmpAttr = (TElTaggedAttribute)stemp0[0];
		}
		for (i = 0; i <= FReqSequence.getCount() - 1; i++)
		{
			tmpReq = (TElTaggedRequest)FReqSequence.getItem(i);
			stemp0 = new Object[1];
			stemp0[0] = tmpReq;
			SBUtils.freeAndNil(stemp0);
			tmpReq = (TElTaggedRequest)stemp0[0];
		}
		for (i = 0; i <= FCMSSequence.getCount() - 1; i++)
		{
			tmpCMS = (TElTaggedContentInfo)FCMSSequence.getItem(i);
			stemp0 = new Object[1];
			stemp0[0] = tmpCMS;
			SBUtils.freeAndNil(stemp0);
			tmpCMS = (TElTaggedContentInfo)stemp0[0];
		}
		for (i = 0; i <= FOtherMsgSequence.getCount() - 1; i++)
		{
			tmpOther = (TElOtherMsg)FOtherMsgSequence.getItem(i);
			stemp0 = new Object[1];
			stemp0[0] = tmpOther;
			SBUtils.freeAndNil(stemp0);
			tmpOther = (TElOtherMsg)stemp0[0];
		}
		stemp0 = new Object[1];
		stemp0[0] = FControlSequence;
		SBUtils.freeAndNil(stemp0);
		FControlSequence = (ArrayList)stemp0[0];
		stemp0 = new Object[1];
		stemp0[0] = FReqSequence;
		SBUtils.freeAndNil(stemp0);
		FReqSequence = (ArrayList)stemp0[0];
		stemp0 = new Object[1];
		stemp0[0] = FCMSSequence;
		SBUtils.freeAndNil(stemp0);
		FCMSSequence = (ArrayList)stemp0[0];
		stemp0 = new Object[1];
		stemp0[0] = FOtherMsgSequence;
		SBUtils.freeAndNil(stemp0);
		FOtherMsgSequence = (ArrayList)stemp0[0];
		super.Destroy();
	}

	/**
	 * <p>Stores the full PKI request data to Buffer buffer.</p>
	 *
	 * @param Buffer [in] Variable to store the data
	 * @param StartIndex [in] Start index to store the data
	 * @param Size [in, out] Input or output parameter for the buffer size
	 * @return true if the data was successfully stored; otherwise, false.
	 */
	public final boolean saveToBuffer(byte[][] Buffer, int StartIndex, int[] Size) throws EElLicenseError, EElCertificateRequestError
	{
		boolean result;
		TElASN1ConstrainedTag Ct;
		TElASN1ConstrainedTag Sub;
		TElASN1ConstrainedTag El;
		TElTaggedAttribute CS;
		TElTaggedRequest RS;
		TElTaggedContentInfo MS;
		TElOtherMsg OS;
		int i;
		byte[][] bufRef0 = null;
		int[] intRef0 = null;
		Object[] stemp0;

		Ct = TElASN1ConstrainedTag.createInstance();
		try
		{
			// Tag 48 is the ASN.1 SEQUENCE. The outer sequence always gets exactly four inner
			// sequences, in the order control, request, CMS, other. An empty list still writes an
			// empty SEQUENCE, which keeps the four-field shape that loadFromBuffer requires.
			Ct.setTagId((byte)48);
			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)48);
			for (i = 0; i <= FControlSequence.getCount() - 1; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				CS = (TElTaggedAttribute)FControlSequence.getItem(i);
				// Each element must be the type matching its list; any other type added through a
				// getter fails here with a ClassCastException.
				CS.saveToTag(El);
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)48);
			for (i = 0; i <= FReqSequence.getCount() - 1; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				RS = (TElTaggedRequest)FReqSequence.getItem(i);
				RS.saveToTag(El);
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)48);
			for (i = 0; i <= FCMSSequence.getCount() - 1; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				MS = (TElTaggedContentInfo)FCMSSequence.getItem(i);
				MS.saveToTag(El);
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(Ct.addField(true));
			Sub.setTagId((byte)48);
			for (i = 0; i <= FOtherMsgSequence.getCount() - 1; i++)
			{
				El = (TElASN1ConstrainedTag)Sub.getField(Sub.addField(true));
				OS = (TElOtherMsg)FOtherMsgSequence.getItem(i);
				OS.saveToTag(El);
			}
			bufRef0 = new byte[1][];
			system.fpc_initialize_array_dynarr(bufRef0, 0);
			// The caller's buffer and size are copied into local slots for the writer, then copied
			// back even when it returns false.
			bufRef0[0] = Buffer[0];;
			intRef0 = new int[1];
			intRef0[0] = Size[0];;
			result = Ct.saveToBuffer(bufRef0, StartIndex, intRef0);
			Buffer[0] = bufRef0[0];
			Size[0] = intRef0[0];;
		}
		finally
		{
			stemp0 = new Object[1];
			stemp0[0] = Ct;
			SBUtils.freeAndNil(stemp0);
			Ct = (TElASN1ConstrainedTag)stemp0[0];
		}
		return result;
	}

	/**
	 * <p>Loads the full PKI request data from Buffer buffer.</p>
	 *
	 * @param Buffer [in] Variable to get the data from
	 * @param StartIndex [in] Start index to get the data
	 * @param Size [in] Size of the data in Buffer
	 */
	public final void loadFromBuffer(byte[] Buffer, int StartIndex, int Size) throws EElBuiltInCryptoProviderError, EElCertificateError, EElCryptoKeyError, EElJCECryptoProviderError, EElLicenseError, EElPublicKeyCryptoError, EElCertificateRequestError, EElPKCS11CryptoProviderError, EElPKCS11ModuleError, NoSuchFieldException
	{
		TElASN1ConstrainedTag Ct;
		TElASN1ConstrainedTag Sub;
		TElTaggedAttribute CS;
		TElTaggedRequest RS;
		TElTaggedContentInfo MS;
		TElOtherMsg OS;
		int i;
		Object[] stemp0;
		Ct = TElASN1ConstrainedTag.createInstance();
		try
		{
			if (!Ct.loadFromBuffer(Buffer, StartIndex, Size))
			{
				throw new EElCertificateRequestError("Invalid full PKI request data");
			}
			// An input that parses to no elements, such as an empty range, is rejected here.
			if (Ct.getCount() == 0)
			{
				throw new EElCertificateRequestError("Invalid full PKI request data");
			}
			// The parsed tag is a container; its first field is the top-level SEQUENCE of the
			// message.
			Ct = (TElASN1ConstrainedTag)Ct.getField(0);
			// Exactly four SEQUENCE fields are required, matched by position to control, request,
			// CMS and other lists.
			if (!Ct.checkType((byte)48, true) || Ct.getCount() != 4 || !Ct.getField(0).checkType((byte)48, true) || !Ct.getField(1).checkType((byte)48, true) || !Ct.getField(2).checkType((byte)48, true) || !Ct.getField(3).checkType((byte)48, true))
			{
				throw new EElCertificateRequestError("Invalid full PKI request data");
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(0);
			for (i = 0; i <= Sub.getCount() - 1; i++)
			{
				CS = new TElTaggedAttribute();
				// An item that fails to load is freed and the error rethrown. Items loaded before
				// it stay in the lists, so a failed load can leave them partly filled.
				try
				{
					CS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
					FControlSequence.add_2(CS);
				}
				catch (java.lang.Throwable stempobj0)
				{
					stemp0 = new Object[1];
					stemp0[0] = CS;
					SBUtils.freeAndNil(stemp0);
					CS = (TElTaggedAttribute)stemp0[0];
					throw stempobj0;
				}
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(1);
			for (i = 0; i <= Sub.getCount() - 1; i++)
			{
				RS = new TElTaggedRequest();
				try
				{
					RS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
					FReqSequence.add_2(RS);
				}
				catch (java.lang.Throwable stempobj1)
				{
					stemp0 = new Object[1];
					stemp0[0] = RS;
					SBUtils.freeAndNil(stemp0);
					RS = (TElTaggedRequest)stemp0[0];
					throw stempobj1;
				}
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(2);
			for (i = 0; i <= Sub.getCount() - 1; i++)
			{
				MS = new TElTaggedContentInfo();
				try
				{
					MS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
					FCMSSequence.add_2(MS);
				}
				catch (java.lang.Throwable stempobj2)
				{
					stemp0 = new Object[1];
					stemp0[0] = MS;
					SBUtils.freeAndNil(stemp0);
					MS = (TElTaggedContentInfo)stemp0[0];
					throw stempobj2;
				}
			}
			Sub = (TElASN1ConstrainedTag)Ct.getField(3);
			for (i = 0; i <= Sub.getCount() - 1; i++)
			{
				OS = new TElOtherMsg();
				try
				{
					OS.loadFromTag((TElASN1ConstrainedTag)Sub.getField(i));
					FOtherMsgSequence.add_2(OS);
				}
				catch (java.lang.Throwable stempobj3)
				{
					stemp0 = new Object[1];
					stemp0[0] = OS;
					SBUtils.freeAndNil(stemp0);
					OS = (TElOtherMsg)stemp0[0];
					throw stempobj3;
				}
			}
		}
		finally
		{
			stemp0 = new Object[1];
			stemp0[0] = Ct;
			SBUtils.freeAndNil(stemp0);
			Ct = (TElASN1ConstrainedTag)stemp0[0];
		}
	}

	/**
	 * <p>Defines CMS content sequence.</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>Use CMSSequence property to add or remove items from the sequence.</p>
	 */
	public ArrayList getCMSSequence()
	{
		return FCMSSequence;
	}

	/**
	 * <p>Defines control attribute values sequence.</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>Use ControlSequence property to add or remove items from the sequence.</p>
	 */
	public ArrayList getControlSequence()
	{
		return FControlSequence;
	}

	/**
	 * <p>Defines other messages sequence.</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>Use OtherMsgSequence property to add or remove items from the sequence.</p>
	 */
	public ArrayList getOtherMsgSequence()
	{
		return FOtherMsgSequence;
	}

	/**
	 * <p>Defines certificate requests sequence.</p>
	 * <p/>
	 * <p/>
	 * <p/>
	 * <p>Use ReqSequence property to add or remove items from the sequence.</p>
	 */
	public ArrayList getReqSequence()
	{
		return FReqSequence;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
