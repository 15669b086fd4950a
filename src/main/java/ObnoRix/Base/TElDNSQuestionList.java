/*
 * Owns an ordered list of DNS questions. add and insert create the question objects themselves,
 * and clear, delete and Destroy free them. assign rebuilds the list from copies of another list's
 * questions, so the two lists share no question objects. remove only detaches a question and
 * leaves it to the caller.
 */
package ObnoRix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElDNSQuestionList extends TObject
{
	ArrayList FList = new ArrayList();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final TElDNSQuestion add()
	{
		TElDNSQuestion RetVal = new TElDNSQuestion();
		try
		{
			// If appending fails, the new question is freed before the error propagates, so no
			// orphan object remains.
			FList.add_2(RetVal);
			return RetVal;
		}
		catch (Throwable e)
		{
			SBUtils.freeAndNil(new Object[]{RetVal});
			throw e;
		}
	}

	public void assign(TElDNSQuestionList Source)
	{
		clear();
		for (int i = 0, stop = Source.getCount() - 1; i <= stop; i++)
			add().assign(Source.getItem(i));
	}

	public final void clear()
	{
		TElDNSQuestion Item;

		if (FList.getCount() > 0)
		{
			// Walks from the end, nulling each slot before freeing its question, then empties the
			// list. Null slots are skipped.
			for (int i = FList.getCount() - 1; i >= 0; i--)
			{
				if (FList.getItem(i) != null)
				{
					Item = (TElDNSQuestion)FList.getItem(i);
					FList.setItem(i, null);
					SBUtils.freeAndNil(new Object[]{Item});
				}
			}
			FList.clear();
		}
	}

	public final void delete(int Index)
	{
		TElDNSQuestion Item;

		Item = (TElDNSQuestion)FList.getItem(Index);
		FList.removeAt(Index);
		// The question is freed after removal, so references held elsewhere must not be used
		// afterwards.
		SBUtils.freeAndNil(new Object[]{Item});
	}

	@Override
	public void Destroy()
	{
		clear();
		// freeAndNil takes a holder array, and its result is written back to FList.
		Object[] listRef = {FList};
		SBUtils.freeAndNil(listRef);
		FList = (ArrayList)listRef[0];
		super.Destroy();
	}

	public final int getCount()
	{
		int result = 0;
		result = FList.getCount();
		return result;
	}

	public final TElDNSQuestion getItem(int Index)
	{
		TElDNSQuestion result = null;
		result = (TElDNSQuestion)FList.getItem(Index);
		return result;
	}

	public final int indexOf(TElDNSQuestion Question)
	{
		int result = 0;
		// Returns whatever FList.indexOf gives; remove treats a negative result as not found.
		result = FList.indexOf(Question);
		return result;
	}

	public final TElDNSQuestion insert(int Index)
	{
		TElDNSQuestion RetVal = new TElDNSQuestion();
		try
		{
			FList.insert(Index, RetVal);
			return RetVal;
		}
		catch (Throwable e)
		{
			SBUtils.freeAndNil(new Object[]{RetVal});
			throw e;
		}
	}

	public final int remove(TElDNSQuestion Question)
	{
		// Unlike delete, this does not free the question, so the caller keeps it. Returns the
		// former index, or the negative not-found result unchanged.
		int result = FList.indexOf(Question);
		if (result >= 0)
		{
			FList.removeAt(result);
		}
		return result;
	}

	public static TElDNSQuestionList create(Class<? extends TElDNSQuestionList> c)
	{
		CreateProcVar pv = new CreateProcVar();
		// Binds the static create__fpcvirtualclassmethod__ of class c by name and invokes it,
		// returning the list it creates.
		new CreateProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pv);
		return pv.invoke();
	}

	public static TElDNSQuestionList create__fpcvirtualclassmethod__(Class<? extends TElDNSQuestionList> c)
	{
		return new TElDNSQuestionList();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	private static final class CreateProcVar extends FpcBaseProcVarType
	{
		public CreateProcVar()
		{
		}

		public CreateProcVar(Object inst, String methodName, Class[] argTypes)
		{
			super(inst, methodName, argTypes);
		}

		public CreateProcVar(TMethod meth)
		{
			super(meth);
		}

		public final TElDNSQuestionList invoke()
		{
			return (TElDNSQuestionList)invokeObjectFunc(new Object[0]);
		}
	}
}
