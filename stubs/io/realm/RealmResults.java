// Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load on this
// host: the objects a query found.
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Wraps a fixed list, so unlike Realm's auto-updating results it never shows later writes; sort
 * returns a sorted copy.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final List<E> items;

    RealmResults(List<E> items) {
        this.items = items;
    }

    @Override
    public E get(int index) {
        return items.get(index);
    }

    @Override
    public int size() {
        return items.size();
    }

    /**
     * Ascending by the named field; null values first.
     */
    public RealmResults<E> sort(final String fieldName) {
        List<E> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<E>() {
            @Override
            @SuppressWarnings("unchecked")
            public int compare(E a, E b) {
                Comparable<Object> x = (Comparable<Object>) Realm.read(a, fieldName);
                Comparable<Object> y = (Comparable<Object>) Realm.read(b, fieldName);
                if (x == null || y == null) {
                    return (x == null ? 0 : 1) - (y == null ? 0 : 1);
                }
                return x.compareTo(y);
            }
        });
        return new RealmResults<>(sorted);
    }
}
