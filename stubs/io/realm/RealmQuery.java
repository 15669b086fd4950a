// Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load on this
// host: a query over the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final List<E> candidates;

    RealmQuery(List<E> candidates) {
        this.candidates = candidates;
    }

    /**
     * Only String values are taken, whereas Realm also overloads equalTo for numbers, booleans and
     * dates.
     */
    public RealmQuery<E> equalTo(String fieldName, String value) {
        List<E> kept = new ArrayList<>();
        for (E candidate : candidates) {
            Object fieldValue = Realm.read(candidate, fieldName);
            if (value == null ? fieldValue == null : value.equals(fieldValue)) {
                kept.add(candidate);
            }
        }
        candidates.retainAll(kept);
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(new ArrayList<>(candidates));
    }

    public E findFirst() {
        return candidates.isEmpty() ? null : candidates.get(0);
    }
}
