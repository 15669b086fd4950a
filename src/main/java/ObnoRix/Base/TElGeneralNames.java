package ObnoRix.Base;

import org.freepascal.rtl.TObject;

public class TElGeneralNames extends TObject
{
	public void Destroy()
	{
		// Each name is freed by clear() before the list itself goes.
		clear();
		Object[] tempVar = {FNames};
		SBUtils.freeAndNil(tempVar);
		FNames = (ArrayList)tempVar[0];
		super.Destroy();
	}
	
	public final int getCount()
	{
		return FNames.getCount();
	}
	
	public final TElGeneralName getName(int Index)
	{
		TElGeneralName result = (TElGeneralName)FNames.getItem(Index);
		return result;
	}
	
	public final int add()
	{
		return FNames.add_2(new TElGeneralName());
	}
	
	public final void remove(int Index)
	{
		try
		{
			if (Index < 0 || (FNames.getCount() <= Index))
			{
				throw new EElCertificateError("List index out of bounds");
			}
			((TElGeneralName)FNames.getItem(Index)).Free();
			FNames.removeAt(Index);
		}
		catch (Throwable undeclared)
		{
			throw rethrow(undeclared);
		}
	}
	
	public final boolean contains(TElGeneralNames Other)
	{
		boolean result;
		int OtherI = 0;
		result = true;
		// True when every name of Other is found here, so an empty Other always gives true.
		for (OtherI = 0; OtherI <= Other.getCount() - 1; OtherI++)
		{
			TElGeneralName OthersName = Other.getName(OtherI);
			boolean found = false;
			int I = 0;
			for (I = 0; I <= getCount() - 1; I++)
			{
				if (OthersName.equals(getName(I)))
				{
					found = true;
					break;
				}
			}
			if (!found)
			{
				result = false;
				break;
			}
		}
		return result;
	}
	
	public final boolean hasCommon(TElGeneralNames Other)
	{
		// This method returns True if there is at least one General Name
		//  which is contained both in this set of General Names and in the
		//  supplied one.
		boolean result;
		int I = 0;
		int OtherI = 0;
		result = false;
		for (I = 0; I <= getCount() - 1; I++)
		{
			TElGeneralName name = getName(I);
			for (OtherI = 0; OtherI <= Other.getCount() - 1; OtherI++)
			{
				if (name.equals(Other.getName(OtherI)))
				{
					result = true;
					return result;
				}
			}
		}
		return result;
	}
	
	public final boolean equals(TElGeneralNames Other)
	{
		boolean result;
		// Basically, General Names are the same if and only if they
		// include the same sets of names. Order, like, means nothing.
		// To test whether they have the same sets of distinguished names
		// or not, we will use this trick:
		
		if ((Other.getCount() != getCount()) || (!contains(Other)) || (!Other.contains(this)))
		{
			result = false;
		}
		else
			result = true;
		// Here we are sure THIS contains OTHER. Than, if OTHER is also
		// contains THIS, they are the same. Otherwise, there are some DNs in
		// THIS which are not contained in OTHER, so they are different.
		return result;
	}
	
	public final void clear()
	{
		int I = 0;
		for (I = 0; I <= FNames.getCount() - 1; I++)
		{
			((TElGeneralName)FNames.getItem(I)).Free();
		}
		FNames.clear();
	}
	
	public final boolean loadFromTag(TElASN1ConstrainedTag Tag, boolean AllowRDN)
	{
		boolean result;
		int I = 0;
		int Index = 0;
		clear();
		result = true;
		for (I = 0; I <= Tag.getCount() - 1; I++)
		{
			Index = add();
			if (!getName(Index).loadFromTag(Tag.getField(I)))
			{
				// ok, as it may be RDN
				if (AllowRDN && Tag.getField(I).checkType((byte)48, true))
				{
					// ok, as it may be RDNCollection
					getName(Index).getDirectoryName().loadFromTag((TElASN1ConstrainedTag)(Tag.getField(I)), false);
					getName(Index).setNameType(TSBGeneralName.gnDirectoryName);
				}
				else
				{
					// A field that loads neither way is dropped; the other fields still load, and
					// false only tells that at least one was lost.
					remove(Index);
					result = false;
				}
			}
		}
		return result;
	}
	
	public final boolean saveToTag(TElASN1ConstrainedTag Tag)
	{
		boolean result;
		int I = 0;
		int Index = 0;
		TElASN1SimpleTag STag;
		result = true;
		for (I = 0; I <= getCount() - 1; I++)
		{
			Index = Tag.addField(false);
			STag = (TElASN1SimpleTag)(Tag.getField(Index));
			// A name that fails to save has its field removed and is skipped, and the result stays
			// true.
			if (!getName(I).saveToTag(STag))
			{
				Tag.removeField(Index);
			}
		}
		// The tag id is set after the loop and independent of it, so an empty list still yields an
		// empty tag 48. Existing fields of Tag are kept; names are appended after them.
		Tag.setTagId((byte)48);
		return result;
	}
	
	public final int findNameByType(TSBGeneralName NameType, int StartIndex)
	{
		int result;
		int I = StartIndex;
		while (getCount() > I)
		{
			if (NameType.fpcOrdinal() == getName(I).getNameType().fpcOrdinal())
			{
				break;
			}
			I++;
		}
		// Also -1 when StartIndex is at or past the end.
		if (getCount() <= I)
    		result = -1;
		else
    		result = I;
		return result;
	}
	
	public final boolean containsEmailAddress(String Addr)
	{
		boolean result;
		int CurrIndex = 0;
		result = false;
		// Starts at -1 so the first search begins at index 0; the loop ends once no further RFC822
		// name is found. Both sides are lowercased, making the match case-insensitive.
		CurrIndex = -1;
		do 
		{
			CurrIndex = findNameByType(TSBGeneralName.gnRFC822Name, CurrIndex + 1);
			if (CurrIndex >= 0)
			{
				if (SBUtils.compareStr(SBStrUtils.lowerCase(getName(CurrIndex).getRFC822Name()), SBStrUtils.lowerCase(Addr)) == 0)
				{
					result = true;
					return result;
				}
			}
		} while (!(CurrIndex < 0));
		return result;
	}
	
	/**
	 * A null Source fails the instanceof test and throws. Since clear() empties the list first,
	 * each add() returns I, so names keep Source's order.
	 */
	public final void assign(TElGeneralNames Source) throws EElCertificateError
	{
		int I = 0;
		if (!(Source instanceof TElGeneralNames))
		{
			throw new EElCertificateError("Invalid type cast");
		}
		clear();
		for (I = 0; I <= Source.getCount() - 1; I++)
		{
			add();
			getName(I).assign(Source.getName(I));
		}
	}
	
	public final void assignTo(TElGeneralNames Dest) throws EElCertificateError
	{
		if (!(Dest instanceof TElGeneralNames))
		{
			throw new EElCertificateError("Invalid type cast");
		}
		Dest.assign(this);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
		
	}
	
	public TElGeneralNames()
	{
		FNames = new ArrayList();
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}
	
	ArrayList FNames;
	
}
