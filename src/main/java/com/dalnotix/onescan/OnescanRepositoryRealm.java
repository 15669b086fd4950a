/*
 * Stores the app's encrypted data through a RealmDB and keeps a few small files beside it in
 * app-private storage. loadRepository opens the database and initRepository wipes and recreates
 * it, both with a 64-byte key built by concatk. On opening, any legacy OnescanRepository data is
 * copied into the database. Private key, certificate bundle, device certificate name and terms
 * version live in one EOSSystemData record, which each setter reads, changes and writes back
 * whole. PIN client state and a random local ident are kept in separate files, the PIN state
 * encrypted through buildCrypto.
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
import com.dalnotix.onescan.realm.RealmDB;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnescanRepositoryRealm implements IOnescanRepository
{
    private static final String REPOSITORY_FILE_NAME = "repository_100_2.bin";

    private static final String LOCAL_IDENT_FILE_NAME = "repository_100_3.bin";

    private static final String PIN_STATE_FILE_NAME = "repository_100_1.bin";

    private static final String REALM_IDENT_FILE_NAME = "onescan_dat3.dat";

    /**
     * Opened by loadRepository or created by initRepository. All system and user data goes through
     * this database.
     */
    private RealmDB realm;
    private Context applicationContext;

    public OnescanRepositoryRealm(OnescanMessageBus messageBus)
    {
        applicationContext = messageBus.getApplicationContext();
        realm = new RealmDB(messageBus.getApplicationContext());
    }

    /**
     * Counts as initialised once a private key has been stored. A missing key gives null here, so
     * this returns false.
     */
    public boolean isInitialised() throws JSONException {
        return getPrivateKey() != null;
    }

    public Object getUserData(String path) throws Exception {
        return realm.getUserData(path);
    }

    public JSONObject getPersonalDetails() throws Exception {
        return (JSONObject) getUserData("PersonalData");
    }

    public String getPrivateKey() throws JSONException {
        return realm.getSystemData().getPrivateKey();
    }
    /**
     * Reads, changes and writes back the whole system record, so fields set by other setters are
     * kept.
     */
    public void setPrivateKey(String privateKey) throws JSONException {
        EOSSystemData toUpdate = realm.getSystemData();
        toUpdate.setPrivateKey(privateKey);
        try {
            realm.setSystemData(toUpdate);
        } catch(Exception ex) {
            throw ex;
        }
    }

    public void setSystemData(EOSSystemData systemData) throws JSONException {
        realm.setSystemData(systemData);
    }

    public String getCertificateBundle() throws JSONException {
        return realm.getSystemData().getCertificateBundle();
    }


    public void setCertificateBundle(String certificateBundle) throws JSONException
    {
        EOSSystemData toUpdate = realm.getSystemData();
        toUpdate.setCertificateBundle(certificateBundle);
        realm.setSystemData(toUpdate);
    }

    public String getDeviceCertificateName() throws JSONException {
        return realm.getSystemData().getDeviceCertificateName();
    }

    public void setDeviceCertificateName(String deviceCertificateName) throws JSONException {
        EOSSystemData toUpdate = realm.getSystemData();
        toUpdate.setDeviceCertificateName(deviceCertificateName);
        realm.setSystemData(toUpdate);
    }

    public int getTermsVersion() throws JSONException
    {
        return realm.getSystemData().getLastAcceptedTermsVersion();
    }

    /**
     * The first call changes only the record it fetched. The read, change and write that follows
     * is what saves the new version.
     */
    public void setTermsVersion(int termsVersion) throws JSONException
    {
        realm.getSystemData().setLastAcceptedTermsVersion(termsVersion);

        EOSSystemData toUpdate = realm.getSystemData();
        toUpdate.setLastAcceptedTermsVersion(termsVersion);
        realm.setSystemData(toUpdate);
    }

    /**
     * Returns true if either the database file or a legacy repository is present. localIdent uses
     * this to decide whether a fresh ident may be made.
     */
    public boolean repositoryExists(Context context)
    {
        File file = context.getFileStreamPath(REALM_IDENT_FILE_NAME);
        return file.exists() || hasLegacyRepository(context);
    }

    private String getRepositoryFileName() {
        return REALM_IDENT_FILE_NAME;
    }

    /**
     * The key is doubled by concatk before the database is opened. Legacy data, if present, is
     * then copied in. The result is false on every path that returns normally.
     */
    public boolean loadRepository(Context context, byte[] pinKey) throws Exception {
        byte[] k = concatk(pinKey);
        realm.openRealm(getRepositoryFileName(), k);

        if (hasLegacyRepository(context)) {
            convertToRealm(context, pinKey, realm);
        }
        return false;
    }

    private boolean hasLegacyRepository(Context context) {
        OnescanRepository oldRepository = new OnescanRepository(null);
        return oldRepository.repositoryExists(context);
    }

    /**
     * Copies every legacy record into the database if the legacy repository loads with the same
     * pinKey. Errors are printed, not thrown, so opening the database still succeeds. The return
     * value is whether the legacy files still exist afterwards.
     */
    private boolean convertToRealm(Context context, byte[] pinKey, RealmDB realmDB) {
        OnescanRepository oldRepository = new OnescanRepository(null);

        try {
            if (oldRepository.loadRepository(context, pinKey)) {
                JSONObject legacyData = oldRepository.allData();
                realmDB.populateData(legacyData);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return oldRepository.repositoryExists(context);
    }

    /**
     * pinKey must hold at least 32 bytes, or arraycopy throws. Only its first 32 bytes are used,
     * copied twice. For example, a 32-byte key k gives b[0..31] = k and b[32..63] = k.
     */
    private byte[] concatk(byte[] pinKey) {
        byte[] b = new byte[64];
        System.arraycopy(pinKey, 0, b, 0, 32);
        System.arraycopy(pinKey, 0, b, 32, 32);
        return b;
    }

    /**
     * Wipes the open database first, so any existing data is lost before the new one is created
     * under the doubled key.
     */
    public void initRepository(Context context, byte[] pinKey) throws Exception {
        wipeRepository(context);

        byte[] k = concatk(pinKey);

        realm.createRealm(REALM_IDENT_FILE_NAME, k);
    }

    public void saveRepository(Context context, byte[] pinKey) throws Exception {

    }

    public void setPINClientState(Context context, OnescanPINClientState pinClientState) throws Exception {
        this.savePINState(context, pinClientState);
    }

    public OnescanPINClientState getPINClientState(Context context) throws Exception {
        return loadPINState(context);
    }

    /**
     * The state is stored as its JSON text, encrypted by saveEncryptedFile, replacing any earlier
     * PIN state file.
     */
    private void savePINState(Context context, OnescanPINClientState state) throws Exception {
        String json = state.AsJSON();
        saveEncryptedFile(context, PIN_STATE_FILE_NAME, json, getClientVaultKey());
    }

    /**
     * Any failure to read or decrypt the file comes out as EOnescanException. A state with nothing
     * readable is never returned.
     */
    private OnescanPINClientState loadPINState(Context context) throws Exception {
        String json = loadEncryptedFile(context, PIN_STATE_FILE_NAME, getClientVaultKey());
        OnescanPINClientState state = new OnescanPINClientState(json);
        return state;
    }

    /**
     * Only clears the database. The ident and PIN state files are left in place.
     */
    public void wipeRepository(Context context) throws Exception {
        if (realm != null) {
            realm.wipe();
        }
    }

    /**
     * Writes eight random characters, replacing any earlier ident. An IOException is printed and
     * swallowed, so the later read in loadLocalIdent is what reports the failure.
     */
    private void saveIdent(Context context) {
        String rs = getRandomString(8);
        byte[] res = rs.getBytes();
        try {
            FileOutputStream outputStream = context.openFileOutput(LOCAL_IDENT_FILE_NAME, Context.MODE_PRIVATE);
            outputStream.write(res, 0, res.length);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the saved ident if its file exists. If neither the file nor a repository exists, it
     * makes a new one and returns it. If a repository exists without an ident file, it returns ""
     * and creates nothing.
     */
    @Override
    public String localIdent(Context context) throws EOnescanException {
        String output = "";
        File localIdentFile = context.getFileStreamPath(LOCAL_IDENT_FILE_NAME);
        if (localIdentFile.exists()) {
            output = loadLocalIdent(context);
        } else if (repositoryExists(context) == false) {
            saveIdent(context);
            output = loadLocalIdent(context);
        }
        return output;
    }

    /**
     * Reads the whole file and decodes it with the platform default charset. Read errors and close
     * errors both become EOnescanException.
     */
    private String loadLocalIdent(Context context) throws EOnescanException {
        InputStream inputStream = null;
        String output = "";

        try {
            inputStream = context.openFileInput(LOCAL_IDENT_FILE_NAME);
            byte[] bytes = readBytes(inputStream);
            output = new String(bytes, 0, bytes.length);
        } catch (Exception e) {
            throw new EOnescanException("Cannot read persisted data");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new EOnescanException("Error closing file");
                }
            }
        }
        return output;
    }

    public void setUserData(String path, JSONObject jsonObject) throws JSONException{
        realm.setUserData(path, jsonObject.toString());
    }
    public void setUserData(String path, JSONArray jsonArray) throws JSONException{
        realm.setUserData(path, jsonArray.toString());
    }

    private byte[] getClientVaultKey()
    {
            // Placeholder for the 32-byte client vault key
            byte[] pinKey = new byte[32];
                return pinKey;
    }

    /**
     * Any failure while encrypting, opening or writing is rethrown as one EOnescanException, which
     * loses the cause.
     */
    private void saveEncryptedFile(Context context, String filename, String json, byte[] key) throws EOnescanException {
        FileOutputStream outputStream = null;
        byte[] bytes;

        try {
            TElSymmetricCrypto encryptor = buildCrypto(key);

            bytes = json.getBytes();
            TElMemoryStream inputMemoryStream = new TElMemoryStream();
            inputMemoryStream.write(bytes, 0, bytes.length);
            inputMemoryStream.setPosition(0);

            TElMemoryStream outputMemoryStream = new TElMemoryStream();

            encryptor.encrypt(inputMemoryStream, outputMemoryStream);
            bytes = outputMemoryStream.getBuffer();
            outputStream = context.openFileOutput(filename, Context.MODE_PRIVATE);
            // Only getLength() bytes are written, because the stream's buffer can be larger than
            // the encrypted data.
            outputStream.write(bytes, 0, (int)outputMemoryStream.getLength());
        } catch (Exception e) {
            throw new EOnescanException("encrypt file failed");
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    throw new EOnescanException("Error closing file");
                }
            }
        }
    }

    /**
     * A new cipher is built for every call, in CBC mode, with the given key and a 16-byte IV.
     * Encryption and decryption must use the same key for a file to read back.
     */
    private TElSymmetricCrypto buildCrypto(byte[] key) {
        TElSymmetricCryptoFactory factory = new TElSymmetricCryptoFactory();
        TElSymmetricCrypto crypto = factory.createInstance(28679, TSBSymmetricCryptoMode.cmCBC);
        TElSymmetricKeyMaterial keyMaterial = new TElSymmetricKeyMaterial(null);
        keyMaterial.setKey(key);
        keyMaterial.setIV(new byte[16]);

        for (int i=0; i < 16; i++) {
            keyMaterial.getIV()[i] = 0;
        }
        crypto.setKeyMaterial(keyMaterial);
        return crypto;
    }

    private String loadEncryptedFile(Context context, String filename, byte[] key) throws EOnescanException {
        InputStream inputStream = null;
        byte[] bytes;
        TElMemoryStream outputMemoryStream = null;

        try {
            TElMemoryStream inputMemoryStream = null;
            inputStream = context.openFileInput(filename);
            bytes = readBytes(inputStream);
            inputMemoryStream = new TElMemoryStream();
            inputMemoryStream.write(bytes, 0, bytes.length);
            inputMemoryStream.setPosition(0);

            // inputMemoryStream was just assigned, so this branch always runs once the file has
            // been read.
            if (inputMemoryStream != null) {
                outputMemoryStream = new TElMemoryStream();
                TElSymmetricCrypto crypto = buildCrypto(key);
                crypto.decrypt(inputMemoryStream, outputMemoryStream, 0);
            }
        } catch (Exception e) {
            throw new EOnescanException("Cannot read repository");
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    throw new EOnescanException("Error closing repository stream");
                }
            }
        }

        // "" is returned only if no output stream was made. Every failure before that point has
        // already thrown.
        String output = "";
        if (outputMemoryStream != null) {
            output = new String(outputMemoryStream.getBuffer(), 0, (int) outputMemoryStream.getLength());
        }

        return output;
    }

    /**
     * Reads in 1024-byte chunks until end of stream. The stream is not closed here, so callers
     * close it themselves. An empty file gives an empty array.
     */
    private byte[] readBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }
    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";
    /**
     * Each character is drawn with java.util.Random from 36 allowed characters. Eight characters
     * give 36^8, about 2.8 trillion, possible idents.
     */
    private String getRandomString(int sizeOfRandomString)
    {
        Random random = new Random();
        StringBuilder sb = new StringBuilder(sizeOfRandomString);
        for(int i=0;i<sizeOfRandomString;++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        return sb.toString();
    }
}
