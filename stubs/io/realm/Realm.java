// Stand-in for Realm (io.realm:realm-android-library), whose native library cannot load on this
// host: a small object store. Each store is one file in the app's files directory, holding the
// stored objects as JSON encrypted with AES-GCM under the first half of the 64-byte key; a wrong
// key cannot open it. Instances of one file share the same objects, and every commit writes the
// file.
package io.realm;

import android.content.Context;

import io.realm.annotations.PrimaryKey;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Realm {

    public interface Transaction {
        void execute(Realm realm);
    }

    static File filesDir;
    private static final Map<String, Store> STORES = new HashMap<>();

    private static class Store {
        byte[] key;
        int openCount;
        Map<String, LinkedHashMap<Object, RealmObject>> tables = new LinkedHashMap<>();
    }

    private final RealmConfiguration configuration;
    private final Store store;
    private String snapshot;
    /**
     * Other methods never check this flag, so a closed instance still reads and writes the store,
     * unlike Realm, which throws IllegalStateException on a closed instance.
     */
    private boolean closed;

    private Realm(RealmConfiguration configuration, Store store) {
        this.configuration = configuration;
        this.store = store;
    }

    /**
     * Only records the files directory, unlike Realm.init, which also loads the native library and
     * sets a default configuration.
     */
    public static synchronized void init(Context context) {
        filesDir = context.getFilesDir();
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            String path = configuration.getPath();
            Store store = STORES.get(path);
            if (store == null) {
                store = new Store();
                store.key = configuration.getEncryptionKey();
                if (configuration.getFile().exists()) {
                    load(store, configuration.getFile());
                } else {
                    save(store, configuration.getFile());
                }
                STORES.put(path, store);
            } else if (!Arrays.equals(store.key, configuration.getEncryptionKey())) {
                throw new IllegalArgumentException("Wrong key used to decrypt Realm.");
            }
            store.openCount++;
            return new Realm(configuration, store);
        }
    }

    /**
     * Deletes the store's file. Fails while an instance of it is open.
     */
    public static boolean deleteRealm(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        synchronized (Realm.class) {
            Store store = STORES.get(configuration.getPath());
            if (store != null && store.openCount > 0) {
                throw new IllegalStateException("It's not allowed to delete the file associated with an open Realm.");
            }
            STORES.remove(configuration.getPath());
            return configuration.getFile().delete();
        }
    }

    public String getPath() {
        return configuration.getPath();
    }

    public void close() {
        synchronized (Realm.class) {
            if (!closed) {
                closed = true;
                store.openCount--;
            }
        }
    }

    public void beginTransaction() {
        synchronized (Realm.class) {
            // Neither an earlier begin nor another instance of the same store is checked, unlike
            // Realm, which throws on nesting and makes a second writer wait; a cancel here then
            // restores this snapshot over both instances' changes.
            snapshot = serialise(store).toString();
        }
    }

    public void commitTransaction() {
        synchronized (Realm.class) {
            checkInTransaction();
            snapshot = null;
            save(store, configuration.getFile());
        }
    }

    public boolean isInTransaction() {
        synchronized (Realm.class) {
            return snapshot != null;
        }
    }

    public void cancelTransaction() {
        synchronized (Realm.class) {
            checkInTransaction();
            restore(store, snapshot);
            snapshot = null;
        }
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException e) {
            synchronized (Realm.class) {
                restore(store, snapshot);
                snapshot = null;
            }
            throw e;
        }
        commitTransaction();
    }

    public void deleteAll() {
        synchronized (Realm.class) {
            checkInTransaction();
            store.tables.clear();
        }
    }

    /**
     * Returns the stored copy itself as a plain object, so its later field writes change the store
     * with no transaction check, whereas Realm's managed object throws outside a write
     * transaction.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        synchronized (Realm.class) {
            checkInTransaction();
            E copy = copy(object);
            Object primaryKey = null;
            for (Field field : fields(object.getClass())) {
                if (field.isAnnotationPresent(PrimaryKey.class)) {
                    primaryKey = read(copy, field.getName());
                }
            }
            if (primaryKey == null) {
                throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated");
            }
            table(object.getClass().getName()).put(primaryKey, copy);
            return copy;
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (Realm.class) {
            // The query gets the objects as they are now, so later writes don't add or remove
            // entries, unlike Realm's live results.
            return new RealmQuery<>(new ArrayList<>((java.util.Collection<E>) table(clazz.getName()).values()));
        }
    }

    private void checkInTransaction() {
        if (snapshot == null) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    private LinkedHashMap<Object, RealmObject> table(String className) {
        LinkedHashMap<Object, RealmObject> table = store.tables.get(className);
        if (table == null) {
            table = new LinkedHashMap<>();
            store.tables.put(className, table);
        }
        return table;
    }

    static Object read(Object object, String fieldName) {
        try {
            Field field = object.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'", e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers())) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }

    @SuppressWarnings("unchecked")
    private static <E extends RealmObject> E copy(E object) {
        try {
            E copy = (E) object.getClass().getDeclaredConstructor().newInstance();
            for (Field field : fields(object.getClass())) {
                field.set(copy, field.get(object));
            }
            return copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static JSONObject serialise(Store store) {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<String, LinkedHashMap<Object, RealmObject>> table : store.tables.entrySet()) {
                JSONArray rows = new JSONArray();
                for (RealmObject object : table.getValue().values()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(object.getClass())) {
                        Object value = field.get(object);
                        row.put(field.getName(), value instanceof Date ? ((Date) value).getTime() : value);
                    }
                    rows.put(row);
                }
                json.put(table.getKey(), rows);
            }
            return json;
        } catch (JSONException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void restore(Store store, String text) {
        try {
            JSONObject json = new JSONObject(text);
            store.tables.clear();
            JSONArray names = json.names();
            for (int t = 0; names != null && t < names.length(); t++) {
                String className = names.getString(t);
                Class<?> clazz = Class.forName(className, true, Realm.class.getClassLoader());
                LinkedHashMap<Object, RealmObject> table = new LinkedHashMap<>();
                JSONArray rows = json.getJSONArray(className);
                for (int r = 0; r < rows.length(); r++) {
                    JSONObject row = rows.getJSONObject(r);
                    RealmObject object = (RealmObject) clazz.getDeclaredConstructor().newInstance();
                    Object primaryKey = null;
                    for (Field field : fields(clazz)) {
                        Object value = row.has(field.getName()) ? row.get(field.getName()) : null;
                        if (field.getType() == Date.class && value != null) {
                            value = new Date(((Number) value).longValue());
                        } else if ((field.getType() == int.class || field.getType() == Integer.class) && value != null) {
                            value = ((Number) value).intValue();
                        } else if (field.getType() == long.class && value != null) {
                            value = ((Number) value).longValue();
                        } else if (field.getType() == double.class && value != null) {
                            value = ((Number) value).doubleValue();
                        }
                        if (value != null || !field.getType().isPrimitive()) {
                            field.set(object, value);
                        }
                        if (field.isAnnotationPresent(PrimaryKey.class)) {
                            primaryKey = value;
                        }
                    }
                    table.put(primaryKey, object);
                }
                store.tables.put(className, table);
            }
        } catch (JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void load(Store store, File file) {
        try {
            byte[] content = Files.readAllBytes(file.toPath());
            Cipher cipher = cipher(Cipher.DECRYPT_MODE, store.key, Arrays.copyOf(content, 12));
            restore(store, new String(cipher.doFinal(content, 12, content.length - 12), StandardCharsets.UTF_8));
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalArgumentException("Unable to open a realm at path '" + file + "': invalid key or file", e);
        }
    }

    private static void save(Store store, File file) {
        try {
            byte[] iv = new byte[12];
            new SecureRandom().nextBytes(iv);
            byte[] content = cipher(Cipher.ENCRYPT_MODE, store.key, iv).doFinal(serialise(store).toString().getBytes(StandardCharsets.UTF_8));
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(iv);
                out.write(content);
            }
        } catch (IOException | GeneralSecurityException e) {
            throw new IllegalStateException("Unable to write the realm at path '" + file + "'", e);
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(mode, new SecretKeySpec(key, 0, 32, "AES"), new GCMParameterSpec(128, iv));
        return cipher;
    }
}
