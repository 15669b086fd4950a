// Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load on this
// host: the base class of stored objects. Their non-static fields are what is stored.
package io.realm;

/**
 * Has none of RealmObject's instance methods, such as isValid.
 */
public abstract class RealmObject {
}
