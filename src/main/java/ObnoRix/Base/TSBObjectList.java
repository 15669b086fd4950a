/*
 * Object list built on ArrayList that adds extract, which removes an item at the position indexOf
 * reports.
 */
package ObnoRix.Base;

import java.util.Collection;

import org.freepascal.rtl.TObject;

public class TSBObjectList extends ArrayList 
{
	static 
    {
            fpc_init_typed_consts_helper();
    }

    public TSBObjectList() {
	}

	public static void fpc_init_typed_consts_helper()
    {
    }

	/**
	 * Returns the passed item after removing one slot, or null when indexOf gives a negative
	 * index.
	 */
	public final TObject extract(TObject item) {
		TObject result = null;
		int I = indexOf(item);

		if (I >= 0) {
			result = item;
			remove(I);
		}

		return result;
	}

	public TSBObjectList(int initialCapacity) {
		super(initialCapacity);
	}

	public TSBObjectList(Collection elements) {
		super(elements);
	}
}
