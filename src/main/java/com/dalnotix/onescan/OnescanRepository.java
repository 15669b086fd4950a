/*
 * Keeps the app's state in one in-memory JSON tree with a "SystemData" branch (private key,
 * certificate bundle, device certificate name, accepted terms version) and a "UserData" branch
 * keyed by caller-chosen paths, and stores it as one encrypted file in app-private storage.
 * loadRepository decrypts that file with the caller's password and replaces the tree, upgrading an
 * older single-letter-keyed layout and writing it straight back; saveRepository serializes and
 * encrypts the current tree. Setters only change memory, so callers must call saveRepository for
 * changes to persist. PIN client state lives in a second encrypted file under a key from
 * getClientVaultKey, and a short random install identifier sits in a third, unencrypted file.
 * wipeRepository overwrites the main file with random bytes before deleting it, then removes the
 * other two files.
 */
package com.dalnotix.onescan;

import ObnoRix.Base.TElMemoryStream;
import ObnoRix.Base.TElSymmetricCrypto;
import ObnoRix.Base.TElSymmetricCryptoFactory;
import ObnoRix.Base.TElSymmetricKeyMaterial;
import ObnoRix.Base.TSBSymmetricCryptoMode;

import android.content.Context;

import com.dalnotix.onescan.exceptions.EOnescanException;
import com.dalnotix.onescan.pin.OnescanPINClientState;
import com.dalnotix.onescan.realm.EOSSystemData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnescanRepository implements IOnescanRepository {

    private static final String CONST_SYSTEM_DATA_PROP = "SystemData";
    private static final String CONST_USER_DATA_PROP = "UserData";


    private static final String CONST_TERMS_VERSION_PROP = "LastAcceptedTermsVersion";
    private static final String CONST_CERTIFICATE_BUNDLE_PROP = "CertificateBundle";
    private static final String CONST_DEVICE_CERT_NAME_PROP = "DeviceCertificateName";
    private static final String CONST_PRIVATE_KEY_PROP = "PrivateKey";


    /**
     * All three names are resolved in the app's private files directory through openFileInput,
     * openFileOutput and getFileStreamPath, so they must stay plain names without path separators.
     */
    private static final String PIN_STATE_FILE_NAME = "repository_100_1.bin";
    private static final String REPOSITORY_FILE_NAME = "repository_100_2.bin";
    private static final String LOCAL_IDENT_FILE_NAME = "repository_100_3.bin";

    /**
     * Ten digits plus 26 lowercase letters gives 36 symbols for getRandomString.
     */
    private static final String ALLOWED_CHARACTERS ="0123456789qwertyuiopasdfghjklzxcvbnm";


    /**
     * Replaced wholesale by reset, loadRepository and the V1 migration, so a reference taken
     * earlier can go stale.
     */
    private JSONObject root;

    /**
     * Returns the live tree rather than a copy, so edits made through it change what
     * saveRepository writes.
     */
    public JSONObject allData() {
        return root;
    }


   /**
    * Starts from an empty two-branch tree, so every getter returns "" (or -1 for the terms
    * version) until loadRepository or a setter runs.
    */
   public OnescanRepository(OnescanMessageBus messageBus) {
        reset();
    }


    /**
     * Copies only the key, bundle and certificate name; the terms version and user data are left
     * as they are, and nothing is written to disk here.
     */
    @Override
    public void setSystemData(EOSSystemData systemData) throws JSONException {
        setPrivateKey(systemData.getPrivateKey());
        setCertificateBundle(systemData.getCertificateBundle());
        setDeviceCertificateName(systemData.getDeviceCertificateName());
    }


    /**
     * Both branches must exist because getSystemData and getUserData use getJSONObject, which
     * throws when the key is missing.
     */
    private void reset() {
        root = new JSONObject();
        try {
            root.put(CONST_SYSTEM_DATA_PROP, new JSONObject());
            root.put(CONST_USER_DATA_PROP, new JSONObject());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private JSONObject getSystemData() throws JSONException {
        return root.getJSONObject(CONST_SYSTEM_DATA_PROP);
    }


    /**
     * Replaces whatever is stored under path; unlike the array overload, any failure is printed
     * and not passed to the caller.
     */
    @Override
    public void setUserData(String path, JSONObject jsonObject) throws JSONException {

        try {
            getUserData().put(path, jsonObject);
        }
        catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void setUserData(String path, JSONArray jsonArray) throws JSONException {
        getUserData().put(path, jsonArray);
    }


    /**
     * Tries an object first, then an array. If the path is missing or holds something else (a
     * string, say), a new empty JSONObject is returned that is not attached to the tree, so
     * filling it in stores nothing.
     */
    @Override
    public Object getUserData(String path) throws Exception {

        Object data = null;

        JSONObject jsonObject = getUserData().optJSONObject(path);
        if(jsonObject != null) {
            data = jsonObject;
        }
        if(data == null) {
            JSONArray jsonArray = getUserData().optJSONArray(path);
            if(jsonArray != null) {
                data = jsonArray;
            }
        }

        if(data == null) {
            data = new JSONObject();
        }

        return data;
    }

    @Override
    public JSONObject getPersonalDetails() throws Exception {
        // Throws ClassCastException if "PersonalData" holds an array, because getUserData then
        // returns that array.
        return (JSONObject) getUserData("PersonalData");
    }

    private JSONObject getUserData() throws JSONException {
        return root.getJSONObject(CONST_USER_DATA_PROP);
    }


    /**
     * optString yields "" for a missing key, so this is true only once a non-empty private key has
     * been set or loaded.
     */
    public boolean isInitialised() throws JSONException {
        return !getPrivateKey().isEmpty();
    }


    /**
     * Both values must be non-empty; a bundle without a certificate name still counts as
     * incomplete.
     */
    public boolean isRegistratonComplete() throws JSONException {
        return (!getCertificateBundle().isEmpty() && !getDeviceCertificateName().isEmpty());
    }


    @Override
    public String getPrivateKey() throws JSONException {
        return getSystemData().optString(CONST_PRIVATE_KEY_PROP);
    }


    @Override
    public void setPrivateKey(String privateKey) throws JSONException {
        getSystemData().put(CONST_PRIVATE_KEY_PROP, privateKey);
    }


    @Override
    public String getCertificateBundle() throws JSONException {
        return getSystemData().optString(CONST_CERTIFICATE_BUNDLE_PROP);
    }


    @Override
    public void setCertificateBundle(String certificateBundle) throws JSONException {
        getSystemData().put(CONST_CERTIFICATE_BUNDLE_PROP, certificateBundle);
    }


    @Override
    public String getDeviceCertificateName() throws JSONException {
        return getSystemData().optString(CONST_DEVICE_CERT_NAME_PROP);
    }


    @Override
    public void setDeviceCertificateName(String deviceCertificateName) throws JSONException {
        getSystemData().put(CONST_DEVICE_CERT_NAME_PROP, deviceCertificateName);
    }


    @Override
    public int getTermsVersion() throws JSONException {
        // Returns -1 when no version was ever stored, which lets callers tell "never accepted"
        // apart from version 0.
        return getSystemData().optInt(CONST_TERMS_VERSION_PROP, -1);
    }


    @Override
    public void setTermsVersion(int termsVersion) throws JSONException {
        getSystemData().put(CONST_TERMS_VERSION_PROP, termsVersion);
    }


    @Override
    public boolean repositoryExists(Context context) {

        // Checks only the main repository file, not the PIN or ident files.
        final File file = context.getFileStreamPath(REPOSITORY_FILE_NAME);
        return file.exists();
    }


    @Override
    public boolean loadRepository(Context context, byte[] password) throws Exception {

        // A missing file, a wrong password or a failed decryption surfaces as EOnescanException;
        // decrypted text that is not JSON makes the constructor throw JSONException. In both cases
        // root is assigned only after parsing succeeds, so the previous tree is kept.
        String json = loadEncryptedFile(context, REPOSITORY_FILE_NAME, password);
        root = new JSONObject(json);

        // migrate a repository saved in the V1 layout, if needed
        checkIsV1Repository(context, password);

        // Every failure path throws, so a normal return is always true.
        return true;
    }




    /**
     * A top-level "b" key marks the old layout: "a" holds the private key, "b" the bundle, "c" the
     * certificate name, "f" and "k" personal data and "d" addresses. Any missing key throws
     * JSONException after reset has already run, leaving a partly filled new tree in memory and
     * nothing saved.
     */
    private void checkIsV1Repository(Context context, byte[] password) throws Exception {

        if (!root.has("b")) {
            return;
        }

        // Held here because reset on the next step replaces root with a fresh tree.
        JSONObject v1Root = root;


        reset();

        setCertificateBundle(v1Root.getString("b"));
        setDeviceCertificateName(v1Root.getString("c"));
        setPrivateKey(v1Root.getString("a"));


        JSONObject jsonPersonalDetails = v1Root.getJSONObject("f");
        // The stored "nameValuePairs" string is itself parsed as JSON and used as the base, so
        // values from "f" overwrite entries with the same name.
        String nameValuePairs = v1Root.getJSONObject("k").getString("nameValuePairs");
        JSONObject personalData = new JSONObject(nameValuePairs);
        // names() lists the same keys that length() counts, so indexing it visits every entry
        // once.
        for(int i=0; i<jsonPersonalDetails.length(); i++) {
            String name = jsonPersonalDetails.names().getString(i);
            Object val = jsonPersonalDetails.get(name);
            // Normalizes key spelling, e.g. "Firstname":"Ann" is stored as "FirstName":"Ann";
            // other names pass through unchanged.
            if(name.equals("Firstname")) {
                name = "FirstName";
            }
            if(name.equals("Lastname")) {
                name = "LastName";
            }
            personalData.put(name, val);
        }
        setUserData("PersonalData", personalData);

        JSONArray jsonArray = v1Root.getJSONArray("d");
        for(int i=0; i<jsonArray.length(); i++) {
            // Entries are edited in place, so {"AddressId":"7"} becomes {"id":"7"}, and an entry
            // without "AddressId" stops the whole migration with JSONException.
            JSONObject jsonObject = jsonArray.getJSONObject(i);
            String addressId = jsonObject.getString("AddressId");
            jsonObject.put("id", addressId);
            jsonObject.remove("AddressId");
        }
        setUserData("addresses", jsonArray);



        // Writes the tree back in the new layout; it has no top-level "b" key, so the next load
        // skips this migration.
        saveRepository(context, password);
    }


    @Override
    public void initRepository(Context context, byte[] password) throws Exception {

    }


    @Override
    public void saveRepository(Context context, byte[] password) throws Exception {

        // The whole tree, both branches, is serialized and re-encrypted on every save; there are
        // no partial writes.
        String json = root.toString();
        saveEncryptedFile(context, REPOSITORY_FILE_NAME, json, password);
    }


    @Override
    public void setPINClientState(Context context, OnescanPINClientState pinClientState) throws Exception{

        savePINState(context, pinClientState);
    }


    @Override
    public OnescanPINClientState getPINClientState(Context context) throws Exception{

        return loadPINState(context);
    }


    /**
     * Encrypted with the getClientVaultKey key rather than the repository password, so PIN state
     * can be read and written without that password.
     */
    private void savePINState(Context context,  OnescanPINClientState pinClientState) throws Exception {

        String json = pinClientState.AsJSON();
        saveEncryptedFile(context, PIN_STATE_FILE_NAME, json, getClientVaultKey());
    }


    private OnescanPINClientState loadPINState(Context context) throws Exception {
        // A missing PIN file raises EOnescanException with the same "Cannot read repository"
        // message used for the main file.
        String json = loadEncryptedFile(context, PIN_STATE_FILE_NAME, getClientVaultKey());
        OnescanPINClientState ret = new  OnescanPINClientState(json);
        return ret;
    }


    @Override
    public void wipeRepository(Context context) throws Exception {

        /** get repo encrypted file size */
        long size = new File(context.getFilesDir().getAbsolutePath(), REPOSITORY_FILE_NAME).length();

        /** wipe encrypted file - Writing random bytes to file */
        byte[] randomBytes = new byte[(int) size];
        // Filling the file with random bytes of the same length overwrites the encrypted content
        // before deleteFile unlinks it.
        new Random().nextBytes(randomBytes);

        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = context.openFileOutput(REPOSITORY_FILE_NAME, Context.MODE_PRIVATE);
            fileOutputStream.write(randomBytes);
        } catch (Exception e) {
            // Throwing here, and from the close below, skips every deletion that follows, so all
            // three files stay on disk.
            throw new EOnescanException("Cannot open repository for wipe");
        }
        finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();

                } catch (IOException e) {
                    throw new EOnescanException("Error closing repository after wipe");

                }
            }
        }

        context.deleteFile(REPOSITORY_FILE_NAME);

        /** PIN state (encrypted) file if it exists */
        File pinFile = context.getFileStreamPath(PIN_STATE_FILE_NAME);
        if(pinFile.exists()) {
            context.deleteFile(PIN_STATE_FILE_NAME);
        }

        /** PIN Local Ident (random ID for this install) */

        File identFile = context.getFileStreamPath(LOCAL_IDENT_FILE_NAME);
        if(identFile.exists()) {
            context.deleteFile(LOCAL_IDENT_FILE_NAME);
        }

    }

    /**
     * Reads the whole file into memory, decrypts it into a second memory stream and decodes it
     * with the platform default charset, the same charset saveEncryptedFile encodes with. Every
     * open, read or decrypt failure is reported as EOnescanException.
     */
    private String loadEncryptedFile(Context context, String fileName, byte[] password) throws EOnescanException {

        String result = "";

        InputStream fis = null;
        TElMemoryStream ms2 = null;

        try {

            fis = context.openFileInput(fileName);
            byte[] buffer = readBytes(fis);
            TElMemoryStream ms1 = new TElMemoryStream();
            ms1.write(buffer, 0, buffer.length);
            ms1.setPosition(0);


            if (ms1 != null) {

                ms2 = new TElMemoryStream();
                TElSymmetricCrypto crypto = null;

                try {

                    /** decrypt the data */
                    crypto = buildCrypto(password);
                    crypto.decrypt(ms1, ms2, 0);

                } catch (Exception e) {
                    throw new EOnescanException("Cannot read repository");
                }
            }
        }
        catch (Exception e) {
            throw new EOnescanException("Cannot read repository");
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    throw new EOnescanException("Error closing repository stream");
                }
            }
        }

        if (ms2!=null) {

            byte[] buffer = ms2.getBuffer();
            // getBuffer can be larger than the data written, so only getLength bytes are decoded.
            result = new String(buffer, 0, (int) ms2.getLength());
        }

        return result;
    }

    /**
     * MODE_PRIVATE replaces any existing file, so each save fully overwrites the previous content.
     */
    private void saveEncryptedFile(Context context, String fileName, String data, byte[] password) throws EOnescanException {

        FileOutputStream fos = null;

        try {

            TElSymmetricCrypto crypto = buildCrypto(password);

            byte[] buffer = data.getBytes();
            TElMemoryStream ms1 = new TElMemoryStream();

            ms1.write(buffer, 0, buffer.length);
            ms1.setPosition(0);

            TElMemoryStream ms2 = new TElMemoryStream();
            crypto.encrypt(ms1, ms2);

            /** now read data from encrypted stream */
            buffer = ms2.getBuffer();

            /** save to file */
            fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            // Only getLength bytes are written, since the stream's backing buffer may have spare
            // capacity past the ciphertext.
            fos.write(buffer, 0, (int) ms2.getLength());
        }
        catch (Exception e) {
            throw new EOnescanException("encrypt file failed");
        }
        finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    throw new EOnescanException("Error closing file");
                }
            }
        }
    }


    /** build with ObnoRix encryption util */
    private TElSymmetricCrypto buildCrypto(byte[] aesKey) {
        // Encryption and decryption both build their cipher here in CBC mode with a 16-byte IV, so
        // a file decrypts only with the same key bytes it was encrypted with.
        TElSymmetricCryptoFactory _cryptFactory = new TElSymmetricCryptoFactory();
        TElSymmetricCrypto _crypt = _cryptFactory.createInstance(
                28679,
                TSBSymmetricCryptoMode.cmCBC);
        TElSymmetricKeyMaterial key = new TElSymmetricKeyMaterial(null);
        key.setKey(aesKey);
        key.setIV(new byte[16]);
        for(int i = 0; i < 16; i++) {
            key.getIV()[i] = 0;
        }
        _crypt.setKeyMaterial(key);

        return _crypt;
    }


    /**
     * Returns a new 32-byte array on every call, so a caller changing its copy does not affect
     * later calls.
     */
    private byte[] getClientVaultKey() {
        byte []key = new byte[] {
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00,
        };

        return key;
    }


    /** Read input stream into byte array */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        // this dynamically extends to take the bytes you read
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        // this is storage overwritten on each iteration with bytes
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        // we need to know how may bytes were read to write them to the byteBuffer
        int len = 0;
        // Reads in 1024-byte chunks until end of stream; a 2500-byte file arrives as 1024, 1024
        // and 452 bytes.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        // and then we can return your byte array.
        return byteBuffer.toByteArray();
    }


    /**
     * Returns the file's bytes as text with no trimming; a missing or unreadable file raises
     * EOnescanException.
     */
    private String loadLocalIdent(Context context) throws EOnescanException {

        String result = "";

        InputStream fis = null;

        try {

            fis = context.openFileInput(LOCAL_IDENT_FILE_NAME);
            byte[] buffer = readBytes(fis);

            result = new String(buffer, 0, buffer.length);
        }
        catch (Exception e) {
            throw new EOnescanException("Cannot read persisted data");
        }
        finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    throw new EOnescanException("Error closing file");
                }
            }
        }

        return result;
    }


    /**
     * Writes a new 8-character ident; write failures are only printed, so the loadLocalIdent call
     * that follows then throws if no file was created.
     */
    private void saveIdent(Context context) {

        /** Generate new ID */
        String ident = getRandomString(8);

        /** Write to storage */
        byte[] buffer = ident.getBytes();

        try {
            FileOutputStream fos = context.openFileOutput(LOCAL_IDENT_FILE_NAME, Context.MODE_PRIVATE);
            fos.write(buffer, 0, buffer.length);
            fos.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /** Get local IdentID value */

    @Override
    public String localIdent(Context context) throws EOnescanException {

        // An existing ident file is always read back. Without one, a new ident is created only
        // when no repository file exists; if the repository exists, "" is returned and nothing is
        // written.
        String result = "";

        final File file = context.getFileStreamPath(LOCAL_IDENT_FILE_NAME);
        if(file.exists()) {

            /** Read value */

            result = loadLocalIdent(context);
        }
        else {

            /** In this case we need to check that the repository file does not already exist */
            if(!repositoryExists(context)) {

                saveIdent(context);

                /** now read local ident  */
                result = loadLocalIdent(context);

            }
        }

        return result;
    }


    /**
     * Each character is drawn uniformly from the 36 allowed symbols, so 8 characters give 36^8 =
     * 2,821,109,907,456 possible values.
     */
    private String getRandomString(int sizeOfRandomString)
    {
        Random random = new Random();

        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for (int i = 0; i < sizeOfRandomString; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }

        return sb.toString();
    }

}
