/*
 * Adds no fields or behaviour to TElStringList; the three constructors forward a collection, a
 * capacity, or nothing to the matching superclass constructor.
 */
package ObnoRix.Base;

import java.util.Collection;

public class HashTable extends TElStringList 
{

    static {
        fpc_init_typed_consts_helper();
    }

    public HashTable(Collection items) {
        super(items);
    }

    public HashTable(int capacity) {
        super(capacity);
    }

    public HashTable() {
        super();
    }

    public static void fpc_init_typed_consts_helper() {
    }
}
