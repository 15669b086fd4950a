/*
 * Supplies the keystore input stream that SSLSupport loads key material from.
 */
package com.priberio.mobilesdk;

import android.support.annotation.NonNull;

import java.io.InputStream;

public interface KeyStreamProvider {
    @NonNull InputStream getKeyStream();
}
