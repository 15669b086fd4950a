package ObnoRix.PKI;

import ObnoRix.Base.ArrayList;
import ObnoRix.Base.SBASN1Tree;
import ObnoRix.Base.SBUtils;
import ObnoRix.Base.TElASN1ConstrainedTag;
import ObnoRix.Base.TElASN1SimpleTag;

import org.freepascal.rtl.TObject;

/**
 * Holds an integer publication action and an owned list of TElSinglePubInfo entries.
 */
public class TElPKIPublicationInfo extends TObject
{
	/**
	 * <p>For inner use. Publication action value.</p>
	 */
	int FAction;
	/**
	 * <p>For inner use. List of single publication info entries.</p>
	 */
	ArrayList FPubInfos;

	public TElPKIPublicationInfo()
	{
		super();
		FAction = 0;
		FPubInfos = new ArrayList();
	}

	public void Destroy()
	{
		TElSinglePubInfo SPI;
		int i;
		Object[] stemp0;

		for (i = 0; i <= FPubInfos.getCount() - 1; i++)
		{
			SPI = (TElSinglePubInfo)FPubInfos.getItem(i);
			stemp0 = new Object[1];
			stemp0[0] = SPI;
			SBUtils.freeAndNil(stemp0);
			SPI = (TElSinglePubInfo)stemp0[0];
		}
		stemp0 = new Object[1];
		stemp0[0] = FPubInfos;
		SBUtils.freeAndNil(stemp0);
		FPubInfos = (ArrayList)stemp0[0];
		super.Destroy();
	}

	public final int getAction()
	{
		return FAction;
	}

	public final void setAction(int Value)
	{
		FAction = Value;
	}

	/**
	 * An index outside 0..getCount()-1 throws a checked Exception that is passed on through
	 * rethrow without being declared.
	 */
	public final TElSinglePubInfo getInfo(int Index)
	{
		TElSinglePubInfo result;
		try
		{
			if (Index < 0 || FPubInfos.getCount() <= Index)
			{
				throw new Exception("Index out of range");
			}
			result = (TElSinglePubInfo)FPubInfos.getItem(Index);
		}
		catch (Throwable e)
		{
			throw rethrow(e);
		}
		return result;
	}

	public final int getCount()
	{
		return FPubInfos.getCount();
	}

	/**
	 * This returns the value from add_2, which loadFromTag passes straight to getInfo as an index.
	 */
	public final int addInfo()
	{
		int result;
		result = FPubInfos.add_2(new TElSinglePubInfo());
		return result;
	}

	/**
	 * The entry is freed before it leaves the list; afterwards any reference to it held by a
	 * caller points to a freed object.
	 */
	public final void removeInfo(int Idx) throws Exception
	{
		TElSinglePubInfo SPI;
		Object[] stemp0;

		if (Idx < 0 || FPubInfos.getCount() <= Idx)
		{
			throw new Exception("Index out of range");
		}
		SPI = (TElSinglePubInfo)FPubInfos.getItem(Idx);
		stemp0 = new Object[1];
		stemp0[0] = SPI;
		SBUtils.freeAndNil(stemp0);
		SPI = (TElSinglePubInfo)stemp0[0];
		FPubInfos.removeAt(Idx);
	}

	/**
	 * <p>Loads the publication action and publication info entries from the tag.</p>
	 *
	 * @param Tag [in] Tag to load the data from
	 */
	protected final void loadFromTag(TElASN1ConstrainedTag Tag) throws EElCertificateRequestError
	{
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag CT;
		int i;

		// The tag must be a SEQUENCE holding an INTEGER action, optionally followed by one
		// SEQUENCE of entries. Any other count or type is rejected.
		if (!Tag.checkType((byte)48, true) || Tag.getCount() < 1 || Tag.getCount() > 2 || !Tag.getField(0).checkType((byte)2, false) || (Tag.getCount() == 2 && !Tag.getField(1).checkType((byte)48, true)))
		{
			throw new EElCertificateRequestError("Control attribute values is corrupted");
		}
		STag = (TElASN1SimpleTag)Tag.getField(0);
		FAction = SBASN1Tree.asn1ReadInteger(STag);
		if (Tag.getCount() == 2)
		{
			CTag = (TElASN1ConstrainedTag)Tag.getField(1);
			// Entries are appended to any already in the list.
			for (i = 0; i <= CTag.getCount() - 1; i++)
			{
				CT = (TElASN1ConstrainedTag)CTag.getField(i);
				getInfo(addInfo()).loadFromTag(CT);
			}
		}
	}

	/**
	 * <p>Writes the publication action and publication info entries to the tag.</p>
	 * <p/>
	 * <p>The publication info entries are written only when the action is non-zero and the list is not empty.</p>
	 *
	 * @param Tag [in] Tag to write the data to
	 */
	protected final void saveToTag(TElASN1ConstrainedTag Tag)
	{
		TElASN1SimpleTag STag;
		TElASN1ConstrainedTag CTag;
		TElASN1ConstrainedTag CT;
		int i;

		Tag.setTagId((byte)48);
		STag = (TElASN1SimpleTag)Tag.getField(Tag.addField(false));
		SBASN1Tree.asn1WriteInteger(STag, FAction);
		// With action 0 or an empty list, only the action is written. An action-0 object with
		// entries therefore loads back with none.
		if (FAction != 0 && FPubInfos.getCount() > 0)
		{
			CTag = (TElASN1ConstrainedTag)Tag.getField(Tag.addField(true));
			CTag.setTagId((byte)48);
			for (i = 0; i <= FPubInfos.getCount() - 1; i++)
			{
				CT = (TElASN1ConstrainedTag)CTag.getField(CTag.addField(true));
				((TElSinglePubInfo)FPubInfos.getItem(i)).saveToTag(CT);
			}
		}
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	/* Throws any exception, checked or not, without declaring it */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
}
