// Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load on this
// host: marks a field that may not be null.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Never checked by this Realm, unlike Realm, which rejects null here.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Required {
}
