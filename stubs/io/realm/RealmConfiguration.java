// Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load on this
// host: names the store file (in the app's files directory) and its 64-byte encryption key.
package io.realm;

import java.io.File;

public class RealmConfiguration {

    private final File file;
    private final byte[] key;
    /**
     * Never read, so no migration runs, unlike Realm.
     */
    private final long schemaVersion;

    private RealmConfiguration(File file, byte[] key, long schemaVersion) {
        this.file = file;
        this.key = key;
        this.schemaVersion = schemaVersion;
    }

    File getFile() {
        return file;
    }

    byte[] getEncryptionKey() {
        return key;
    }

    public String getPath() {
        return file.getAbsolutePath();
    }

    public static class Builder {
        private String name = "default.realm";
        /**
         * Stays null without encryptionKey, and opening then fails, unlike Realm, which opens an
         * unencrypted file.
         */
        private byte[] key;
        private long schemaVersion;

        /**
         * Realm.init must have run first.
         */
        public Builder() {
            if (Realm.filesDir == null) {
                throw new IllegalStateException("Call `Realm.init(Context)` before creating a RealmConfiguration");
            }
        }

        public Builder name(String name) {
            this.name = name;
            return this;
        }

        public Builder encryptionKey(byte[] key) {
            if (key == null || key.length != 64) {
                throw new IllegalArgumentException("The provided key must be 64 bytes");
            }
            this.key = key.clone();
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(new File(Realm.filesDir, name), key, schemaVersion);
        }
    }
}
