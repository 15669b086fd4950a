/*
 * Tests TElJavaCertStorage against a JCA key-store provider registered under the name
 * "AndroidKeyStore" and backed by one static in-memory PKCS#12 KeyStore, under Robolectric for an
 * Android application context. Before each test the static store is cleared and the provider
 * registered, and after each the provider is removed, so every test starts empty. Because all
 * DeviceKeyStore instances share the one static store, a storage opened later sees what an earlier
 * one wrote, which is how persistence across opens is checked.
 */
package ObnoRix.Base;

import static ObnoRix.Base.X509TestFiles.*;
import static org.junit.Assert.*;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.Provider;
import java.security.Security;
import java.security.cert.Certificate;
import java.util.Date;
import java.util.Enumeration;
import javax.crypto.spec.SecretKeySpec;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** TElJavaCertStorage on the device's "AndroidKeyStore", which a test provider stands in for. */
@RunWith(RobolectricTestRunner.class)
public class JavaCertStorageTest {
  /** Stand-in for the device's key store: one in-memory PKCS#12 store under its name, keys under a fixed password. */
  public static final class DeviceKeyStore extends KeyStoreSpi {
    /**
     * Every entry is stored and read under this fixed password, whatever password the caller
     * passes.
     */
    static final char[] PW = "device".toCharArray();
    /**
     * Shared by all instances and null until the first constructor call after a reset.
     */
    static KeyStore store;

    interface Call<T> { T run() throws Exception; }

    /**
     * Runs the call and rethrows any checked exception wrapped in IllegalStateException, because
     * most engine methods cannot declare KeyStoreException.
     */
    static <T> T q(Call<T> c) {
      try {
        return c.run();
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    }

    public DeviceKeyStore() throws Exception {
      // Only the first construction after a reset creates the store, so later instances reuse its
      // entries.
      if (store == null) {
        store = KeyStore.getInstance("PKCS12");
        // load with a null stream initializes an empty store.
        store.load(null, PW);
      }
    }

    public Key engineGetKey(String a, char[] p) { return q(() -> store.getKey(a, PW)); }
    public Certificate[] engineGetCertificateChain(String a) { return q(() -> store.getCertificateChain(a)); }
    public Certificate engineGetCertificate(String a) { return q(() -> store.getCertificate(a)); }
    public Date engineGetCreationDate(String a) { return q(() -> store.getCreationDate(a)); }
    public void engineSetKeyEntry(String a, Key k, char[] p, Certificate[] c) throws java.security.KeyStoreException { store.setKeyEntry(a, k, PW, c); }
    public void engineSetKeyEntry(String a, byte[] k, Certificate[] c) { throw new UnsupportedOperationException(); }
    public void engineSetCertificateEntry(String a, Certificate c) throws java.security.KeyStoreException { store.setCertificateEntry(a, c); }
    public void engineDeleteEntry(String a) throws java.security.KeyStoreException { store.deleteEntry(a); }
    public Enumeration<String> engineAliases() { return q(() -> store.aliases()); }
    public boolean engineContainsAlias(String a) { return q(() -> store.containsAlias(a)); }
    public int engineSize() { return q(() -> store.size()); }
    public boolean engineIsKeyEntry(String a) { return q(() -> store.isKeyEntry(a)); }
    public boolean engineIsCertificateEntry(String a) { return q(() -> store.isCertificateEntry(a)); }
    public String engineGetCertificateAlias(Certificate c) { return q(() -> store.getCertificateAlias(c)); }
    public void engineStore(OutputStream s, char[] p) { throw new UnsupportedOperationException(); }
    /**
     * Does nothing, so KeyStore.load on this provider never replaces the entries already held in
     * the static store.
     */
    public void engineLoad(InputStream s, char[] p) {}

    public void engineSetEntry(String a, KeyStore.Entry e, KeyStore.ProtectionParameter p) throws java.security.KeyStoreException {
      // Private-key entries are re-stored under PW with their chain, while every other kind goes
      // through KeyStoreSpi's default handling.
      if (!(e instanceof KeyStore.PrivateKeyEntry)) super.engineSetEntry(a, e, p);
      else store.setKeyEntry(a, ((KeyStore.PrivateKeyEntry) e).getPrivateKey(), PW, ((KeyStore.PrivateKeyEntry) e).getCertificateChain());
    }
  }

  @Before
  public void device() {
    LicensedState.enter();
    // Dropping the store makes the next construction start empty, so no entries carry over from an
    // earlier test.
    DeviceKeyStore.store = null;
    Security.addProvider(new Provider("AndroidKeyStore", "1", "test stand-in") {
      {
        // Maps the KeyStore type "AndroidKeyStore" to DeviceKeyStore by class name, so
        // KeyStore.getInstance builds it by reflection. That is why the class and its constructor
        // are public.
        put("KeyStore.AndroidKeyStore", DeviceKeyStore.class.getName());
      }
    });
  }

  @After
  public void noDevice() {
    // Removing the provider by name lets the next test register a fresh one.
    Security.removeProvider("AndroidKeyStore");
  }

  static TElJavaCertStorage open() throws Exception {
    TElJavaCertStorage s = new TElJavaCertStorage(RuntimeEnvironment.getApplication());
    // Points the storage at the key store registered under "AndroidKeyStore".
    s.getSystemStores().add("AndroidKeyStore");
    return s;
  }

  @Test
  public void addFindRemove() throws Exception {
    TElX509Certificate leaf = cert("leaf.pem");
    assertEquals(0, leaf.loadKeyFromBufferPEM(bytes("leaf.key"), ""));
    TElJavaCertStorage s = open();
    assertEquals(0, s.getCount());
    s.add(leaf, true);
    s.add(cert("ca.pem"), false);
    assertEquals(2, s.getCount());
    // A secret-key entry without a certificate is written directly into the store. The fresh open
    // below still counts 2, so such entries are not listed as certificates.
    DeviceKeyStore.store.setKeyEntry("app", new SecretKeySpec(new byte[16], "AES"), DeviceKeyStore.PW, null); // an app's own key, no certificate

    TElJavaCertStorage t = open(); // reads the device store afresh
    assertEquals(2, t.getCount());
    TElCertificateLookup lookup = new TElCertificateLookup();
    // Matches on subject only, against the DN "/CN=leaf".
    lookup.setCriteria(SBCustomCertStorage.lcSubject);
    lookup.getSubjectRDN().loadFromDNString("/CN=leaf", false);
    int i = t.findFirst(lookup);
    assertTrue(i >= 0);
    assertTrue(t.getCertificate(i).getPrivateKeyExists());
    // The leaf comes back under the alias "leaf", byte-identical to the certificate that was
    // added.
    assertArrayEquals(leaf.getCertificateBinary(), t.getCertificateByAlias("leaf").getCertificateBinary());
    // Removing through t also deletes the entry from the shared store, as the separate open on the
    // next line still counts only 1.
    t.remove(i);
    assertEquals(1, t.getCount());
    assertEquals(1, open().getCount());
    // The entry that remains is the CA certificate.
    assertEquals("/C=US/O=Test/CN=Test CA", open().getCertificate(0).getSubjectRDN().saveToDNString());
  }
}
