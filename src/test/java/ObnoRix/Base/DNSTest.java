/*
 * Starts an nsd authoritative server on a free loopback port, serving two signed zones copied from
 * test resources and a generated unsigned reverse zone. Tests then query it through TElDNSClient,
 * TElDNSResolver and TElSocket. The static port and dir fields set in the BeforeClass hook are
 * read by every helper, and the AfterClass hook stops the server. query and answer check raw
 * responses, while resolve runs a validating lookup whose trust anchors come from trustZoneKeys,
 * which compares each DNSKEY with the key zoneKey reads from the zone file. connectTo is public
 * and static so socket tests elsewhere can resolve names through the same server.
 */
package ObnoRix.Base;

import static org.junit.Assert.*;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;

import org.freepascal.rtl.TObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * DNS lookups and DNSSEC validation against Debian's nsd on loopback, serving two zones signed
 * with ldns-signzone (RSA/SHA-256): obnorix.test (NSEC; forged.obnorix.test carries a corrupted
 * signature) and nsec3.test (NSEC3).
 */
public class DNSTest {
  /**
   * Chosen once in the BeforeClass hook and used both by nsd's config and by every client,
   * resolver and socket pointed at it.
   */
  static int port;
  static File dir;

  @BeforeClass
  public static void nsd() throws Exception {
    LicensedState.enter();
    dir = NetPeers.tempDir();
    // nsd loads zones from files in zonesdir, so the signed zones are copied out of the classpath
    // into the temp directory.
    for (String z : new String[] {"obnorix.test.signed", "nsec3.test.signed"})
      try (InputStream in = DNSTest.class.getResourceAsStream("dns/" + z)) {
        Files.copy(in, new File(dir, z).toPath(), StandardCopyOption.REPLACE_EXISTING);
      }
    Files.write(new File(dir, "127.in-addr.arpa").toPath(), ("$ORIGIN 127.in-addr.arpa.\n$TTL 3600\n"
        + "@ SOA ns1.obnorix.test. hostmaster.obnorix.test. 1 7200 3600 1209600 3600\n@ NS ns1.obnorix.test.\n"
        + "1.0.0 PTR www.obnorix.test.\n").getBytes(StandardCharsets.US_ASCII));
    port = NetPeers.freePort();
    String d = dir.getPath();
    // Empty username and chroot keep nsd from switching user or root directory, and every state
    // file it writes goes into the temp directory, so the server runs as the test user with a
    // single server process.
    String conf = "server:\n ip-address: 127.0.0.1\n port: " + port + "\n username: \"\"\n chroot: \"\"\n"
        + " zonesdir: \"" + d + "\"\n database: \"\"\n zonelistfile: \"" + d + "/zone.list\"\n"
        + " xfrdfile: \"" + d + "/xfrd.state\"\n pidfile: \"" + d + "/nsd.pid\"\n server-count: 1\n"
        + "remote-control:\n control-enable: no\n"
        + "zone:\n name: obnorix.test\n zonefile: obnorix.test.signed\n"
        + "zone:\n name: nsec3.test\n zonefile: nsec3.test.signed\n"
        + "zone:\n name: 127.in-addr.arpa\n zonefile: 127.in-addr.arpa\n";
    File f = new File(dir, "nsd.conf");
    Files.write(f.toPath(), conf.getBytes(StandardCharsets.US_ASCII));
    // -d keeps nsd in the foreground, so NetPeers holds the process it started and can stop it.
    NetPeers.start(port, "nsd", "-d", "-c", f.getPath());
  }

  @AfterClass
  public static void stop() { NetPeers.stopAll(); }

  /**
   * Sends one query with security enabled, which sets the EDNS DO bit checked in
   * recordsOfEachType, and returns the response delivered through the one-element out array after
   * checking it is a response.
   */
  static TElDNSMessage query(String name, TSBDNSResourceType type) throws Exception {
    TElDNSClient c = new TElDNSClient();
    c.setAddress("127.0.0.1");
    c.setPort((short) port);
    c.setUseSecurity(true);
    TElDNSMessage[] r = new TElDNSMessage[1];
    c.lookup(name, type, r);
    assertNotNull(name + " unanswered", r[0]);
    assertEquals(TSBDNSMessageType.dnsResponse, r[0].getMessageType());
    return r[0];
  }

  /** The answers of the given type, at least one. */
  static TElDNSResourceRecord answer(String name, TSBDNSResourceType type, int index) throws Exception {
    // Returns the index-th record of the type: each further find starts after the previous hit, a
    // -1 from find fails the assert, and every record checked must carry a TTL of 3600.
    TElDNSResourceRecordSet a = query(name, type).getAnswers();
    int i = a.find(name, type, 0);
    for (int k = 0; k < index; k++) i = a.find(name, type, i + 1);
    assertTrue(name + " " + type + " missing", i >= 0);
    assertEquals(3600, a.getItem(i).getTimeToLive());
    return a.getItem(i);
  }

  /**
   * Checks each record type the client decodes against the values in the zone files, including the
   * DNSSEC types.
   */
  @Test
  public void recordsOfEachType() throws Exception {
    TElDNSMessage m = query("www.obnorix.test", TSBDNSResourceType.dnsIPv4Address);
    assertEquals(TSBDNSResponseCode.dnsNoError, m.getResponseCode());
    assertTrue(m.getAuthoritative());
    assertTrue(m.getExtensions().getEnabled());
    assertTrue(m.getExtensions().getDNSSECOK());
    assertEquals("127.0.0.1", ((TElDNSIPv4AddressRecord) answer("www.obnorix.test", TSBDNSResourceType.dnsIPv4Address, 0)).getAddress());
    assertEquals("127.0.0.3", ((TElDNSIPv4AddressRecord) answer("www.obnorix.test", TSBDNSResourceType.dnsIPv4Address, 1)).getAddress());
    // IPv6 addresses come back fully expanded, as eight four-digit groups.
    assertEquals("0000:0000:0000:0000:0000:0000:0000:0001", ((TElDNSIPv6AddressRecord) answer("www.obnorix.test", TSBDNSResourceType.dnsIPv6Address, 0)).getAddress());
    assertEquals("ns1.obnorix.test", ((TElDNSNameServerRecord) answer("obnorix.test", TSBDNSResourceType.dnsNameServer, 0)).getHostName());
    assertEquals("www.obnorix.test", ((TElDNSCanonicalNameRecord) answer("alias.obnorix.test", TSBDNSResourceType.dnsCanonicalName, 0)).getDomain());
    TElDNSStartOfAuthorityRecord soa = (TElDNSStartOfAuthorityRecord) answer("obnorix.test", TSBDNSResourceType.dnsStartOfAuthority, 0);
    assertEquals("ns1.obnorix.test", soa.getServer());
    assertEquals("hostmaster.obnorix.test", soa.getPerson());
    assertEquals(2024010101, soa.getSerial());
    assertEquals(7200, soa.getRefresh());
    assertEquals(3600, soa.getRefreshRetry());
    assertEquals(1209600, soa.getExpire());
    assertEquals(3600, soa.getMinimumTTL());
    TElDNSWellKnownServiceRecord wks = (TElDNSWellKnownServiceRecord) answer("www.obnorix.test", TSBDNSResourceType.dnsWellKnownService, 0);
    assertEquals("127.0.0.1", wks.getAddress());
    assertEquals(6, wks.getProtocol());
    // Ports 25 and 80 set, with neighbours 24 and 81 clear, catches a bitmap read with a shifted
    // or reversed bit order.
    assertTrue(wks.getBit(25) && wks.getBit(80) && !wks.getBit(24) && !wks.getBit(81));
    // a pointer query names the address; the question asks for its in-addr.arpa name
    m = query("127.0.0.1", TSBDNSResourceType.dnsDomainNamePointer);
    // sameText compares without regard to case, since the owner name's case can differ from the
    // query.
    assertTrue(SBStrUtils.sameText("1.0.0.127.in-addr.arpa", m.getAnswers().getItem(0).getName()));
    assertEquals("www.obnorix.test", ((TElDNSDomainNamePointerRecord) m.getAnswers().getItem(0)).getDomain());
    TElDNSHostInfoRecord hinfo = (TElDNSHostInfoRecord) answer("www.obnorix.test", TSBDNSResourceType.dnsHostInfo, 0);
    assertEquals("PC", hinfo.getCPU());
    assertEquals("Linux", hinfo.getOS());
    TElDNSMailInfoRecord minfo = (TElDNSMailInfoRecord) answer("www.obnorix.test", TSBDNSResourceType.dnsMailInfo, 0);
    assertEquals("admin.obnorix.test", minfo.getResponsibleMailbox());
    assertEquals("errors.obnorix.test", minfo.getMailboxForErrors());
    TElDNSMailExchangeRecord mx = (TElDNSMailExchangeRecord) answer("obnorix.test", TSBDNSResourceType.dnsMailExchange, 0);
    assertEquals(10, mx.getPreference());
    assertEquals("mx1.obnorix.test", mx.getExchange());
    TElDNSTextStringsRecord txt = (TElDNSTextStringsRecord) answer("obnorix.test", TSBDNSResourceType.dnsTextStrings, 0);
    assertEquals(2, txt.getCount());
    assertEquals("v=spf1 -all", txt.getLine(0));
    assertEquals("second string", txt.getLine(1));
    TElDNSServiceLocationRecord srv = (TElDNSServiceLocationRecord) answer("_sip._tcp.obnorix.test", TSBDNSResourceType.dnsServiceLocation, 0);
    assertEquals("sip", srv.getService());
    assertEquals("tcp", srv.getProtocol());
    assertEquals("obnorix.test", srv.getDomain());
    assertEquals(10, srv.getPriority());
    assertEquals(20, srv.getWeight());
    assertEquals(5060, srv.getPort());
    assertEquals("www.obnorix.test", srv.getTarget());
    TElDNSDelegationSignerRecord ds = (TElDNSDelegationSignerRecord) answer("child.obnorix.test", TSBDNSResourceType.dnsDelegationSigner, 0);
    assertEquals(12345, ds.getKeyTag());
    assertEquals(8, ds.getAlgorithm());
    assertEquals(2, ds.getDigestType());
    assertEquals("49FD46E6C4B45C55D4AC69CBD3CD34AC1AFE51DE6F6D24C8A3C2D34A2E8B3B1F", SBUtils.binaryToString(ds.getDigest()));
    TElDNSPublicKeyRecord key = (TElDNSPublicKeyRecord) answer("obnorix.test", TSBDNSResourceType.dnsPublicKey, 0);
    assertEquals(257, key.getFlags());
    assertTrue(key.getZoneKey() && key.getSecureEntryPoint());
    assertEquals(3, key.getProtocol());
    assertEquals(8, key.getAlgorithm());
    // 50585 is above the range of a signed 16-bit value; masking keeps the comparison unsigned if
    // the tag comes back as a short.
    assertEquals(50585, key.getKeyTag() & 0xffff);
    assertArrayEquals(zoneKey("obnorix.test.signed"), key.getPublicKey());
    TElDNSResourceRecordSet a = query("obnorix.test", TSBDNSResourceType.dnsPublicKey).getAnswers();
    // findSignature finds the RRSIG covering the DNSKEY set at the apex.
    TElDNSSignatureRecord sig = (TElDNSSignatureRecord) a.getItem(a.findSignature("obnorix.test", TSBDNSResourceType.dnsPublicKey, 0));
    assertEquals(TSBDNSResourceType.dnsPublicKey, sig.getCoveredType());
    // Two labels, for obnorix.test.
    assertEquals(2, sig.getLabels());
    assertEquals(3600, sig.getOriginalTTL());
    assertEquals(50585, sig.getKeyTag() & 0xffff);
    assertEquals("obnorix.test", sig.getSigner());
    // Expiration and inception are compared as epoch milliseconds.
    assertEquals(2682374400000L, sig.getExpiration().getTime());
    assertEquals(1704067200000L, sig.getInception().getTime());
    // The DNSKEY set verifies against its own key; 0 means the signature is valid.
    assertEquals(0, a.verify(sig, key));
    TElDNSNextSecureRecord nsec = (TElDNSNextSecureRecord) answer("forged.obnorix.test", TSBDNSResourceType.dnsNextSecure, 0);
    assertEquals("mx1.obnorix.test", nsec.getNextDomainName());
    // The NSEC bitmap at forged.obnorix.test lists A but not AAAA.
    assertTrue(nsec.getResourceByType(TSBDNSResourceType.dnsIPv4Address) && !nsec.getResourceByType(TSBDNSResourceType.dnsIPv6Address));
    TElDNSNextSecure3ParamRecord p3 = (TElDNSNextSecure3ParamRecord) answer("nsec3.test", TSBDNSResourceType.dnsNextSecure3Param, 0);
    assertEquals(1, p3.getAlgorithm());
    assertEquals(2, p3.getIterations());
    assertEquals("ABCD", SBUtils.binaryToString(p3.getSalt()));
    // NSEC3 records come with the denial of a name; RFC 5155 hash of the apex names one of them
    m = query("none.nsec3.test", TSBDNSResourceType.dnsIPv4Address);
    assertEquals(TSBDNSResponseCode.dnsNameError, m.getResponseCode());
    // The salt and iteration count match the NSEC3PARAM just read; getDomain gives the hashed
    // label followed by the zone, which is the owner name to look up in the authority section.
    TElNSEC3Hash apex = new TElNSEC3Hash("nsec3.test", "nsec3.test", new byte[] {(byte) 0xab, (byte) 0xcd}, (short) 2);
    int i = m.getAuthorities().find(apex.getDomain(), TSBDNSResourceType.dnsNextSecure3, 0);
    assertTrue(apex.getDomain(), i >= 0);
    TElDNSNextSecure3Record n3 = (TElDNSNextSecure3Record) m.getAuthorities().getItem(i);
    // The apex NSEC3 lists SOA but not A, which tells it apart from a host's record.
    assertTrue(n3.getResourceByType(TSBDNSResourceType.dnsStartOfAuthority) && !n3.getResourceByType(TSBDNSResourceType.dnsIPv4Address));
  }

  /** Trust anchors: the DNSKEY of each zone as its file holds it. */
  public static void trustZoneKeys(TObject sender, TElDNSPublicKeyRecord key, boolean[] valid) throws Exception {
    // Called by reflection as the key-validate handler: valid[0] is the out result, and the key's
    // name plus ".signed" selects the zone file whose DNSKEY must match byte for byte.
    valid[0] = java.util.Arrays.equals(zoneKey(key.getName() + ".signed"), key.getPublicKey());
  }

  /**
   * Binds the handler by method name and exact parameter types, so trustZoneKeys's signature must
   * stay TObject, TElDNSPublicKeyRecord, boolean[].
   */
  static TSBDNSKeyValidateEvent anchors() {
    return new TSBDNSKeyValidateEvent(new DNSTest(), "trustZoneKeys",
        new Class[] {TObject.class, TElDNSPublicKeyRecord.class, boolean[].class});
  }

  /**
   * Returns the resolver's result code; matching records go into found and the DNSSEC verdict into
   * status[0].
   */
  static int resolve(String name, TSBDNSResourceType type, TElDNSResourceRecordSet found, byte[] status) throws Exception {
    TElDNSResolver r = new TElDNSResolver();
    r.getServers().add("127.0.0.1");
    r.setPort((short) port);
    r.setOnKeyValidate(anchors());
    return r.lookup(name, type, found, status);
  }

  @Test
  public void dnssecValidation() throws Exception {
    byte[] status = new byte[1];
    TElDNSResourceRecordSet found = new TElDNSResourceRecordSet();
    assertEquals(0, resolve("www.obnorix.test", TSBDNSResourceType.dnsIPv4Address, found, status));
    assertEquals(SBDNSSECTypes.dnsSecure, status[0]);
    assertEquals(2, found.getCount());
    // a CNAME is followed to its target, each link checked
    found = new TElDNSResourceRecordSet();
    assertEquals(0, resolve("alias.obnorix.test", TSBDNSResourceType.dnsIPv4Address, found, status));
    assertEquals(SBDNSSECTypes.dnsSecure, status[0]);
    assertEquals("127.0.0.1", ((TElDNSIPv4AddressRecord) found.getItem(0)).getAddress());
    // a bad signature is refused
    found = new TElDNSResourceRecordSet();
    // A forged signature still gives code 0, but the status is bogus.
    assertEquals(0, resolve("forged.obnorix.test", TSBDNSResourceType.dnsIPv4Address, found, status));
    assertEquals(SBDNSSECTypes.dnsBogus, status[0]);
    // signed denials: NSEC and NSEC3 prove that the name does not exist
    assertEquals(42752, resolve("none.obnorix.test", TSBDNSResourceType.dnsIPv4Address, found, status));
    assertEquals(SBDNSSECTypes.dnsSecure, status[0]);
    assertEquals(42752, resolve("none.nsec3.test", TSBDNSResourceType.dnsIPv4Address, found, status));
    assertEquals(SBDNSSECTypes.dnsSecure, status[0]);
    // and that the type does not exist at the name
    assertEquals(42753, resolve("www.obnorix.test", TSBDNSResourceType.dnsMailExchange, found, status));
    assertEquals(SBDNSSECTypes.dnsSecure, status[0]);
    assertEquals(42753, resolve("host.nsec3.test", TSBDNSResourceType.dnsIPv6Address, found, status));
    assertEquals(SBDNSSECTypes.dnsSecure, status[0]);
  }

  /**
   * setName rehashes with the same zone, salt and iterations, so one object yields several hashes.
   */
  @Test
  public void nsec3HashRfc5155() {
    // RFC 5155 appendix A: H(example) with salt aabbccdd and 12 iterations
    TElNSEC3Hash h = new TElNSEC3Hash("example", "example", new byte[] {(byte) 0xaa, (byte) 0xbb, (byte) 0xcc, (byte) 0xdd}, (short) 12);
    assertEquals("0p9mhaveqvm6t7vbl5lop2u3t2rp3tom", h.getText());
    assertEquals("0p9mhaveqvm6t7vbl5lop2u3t2rp3tom.example", h.getDomain());
    h.setName("a.example");
    assertEquals("35mthgpgcu1qg68fab165klnsnk3dpvl", h.getText());
    // a fully qualified name hashes as the same wire form
    h.setName("a.example.");
    assertEquals("35mthgpgcu1qg68fab165klnsnk3dpvl", h.getText());
  }

  /**
   * RFC 1035 wire forms: the root name, a HINFO with an empty CPU, a WKS bitmap past port 2047;
   * records built in code carry their own type.
   */
  @Test
  public void recordWireForms() throws Exception {
    // The root name is just the zero length byte, so writing "." into a 3-byte buffer advances the
    // index from 0 to 1.
    byte[][] b = {new byte[3]};
    int[] i = {0};
    SBDNSSECUtils.writeDomainName(".", b, i);
    assertEquals(1, i[0]);
    TElDNSHostInfoRecord hinfo = new TElDNSHostInfoRecord();
    // The bytes read as a 16-bit length of 7, then a zero-length CPU string, then a 5-byte OS
    // string; 1 + 0 + 1 + 5 = 7.
    hinfo.read(new byte[] {0, 7, 0, 5, 'L', 'i', 'n', 'u', 'x'}, new short[] {0});
    assertEquals("", hinfo.getCPU());
    assertEquals("Linux", hinfo.getOS());
    TElDNSWellKnownServiceRecord wks = new TElDNSWellKnownServiceRecord();
    // Bit 2049 lies past port 2047, so the bitmap must grow while bit 1 stays clear.
    wks.setBit(2049, true);
    assertTrue(wks.getBit(2049) && !wks.getBit(1));
    TElDNSDelegationSignerRecord ds = new TElDNSDelegationSignerRecord();
    ds.setDigest(new byte[32]);
    ds.prepare("a.test", 3600);
    // "a.test" encodes as 1 'a' 4 'test' 0, that is 1+1+1+4+1 = 8 bytes, so the big-endian type is
    // read at offset 8; 43 is the DS type code.
    assertEquals(43, SBUtils.swapUInt16(ds.getData(), 8) & 0xffff); // the type follows the 8-byte name
    TElDNSSignatureRecord sig = new TElDNSSignatureRecord();
    sig.setName("a.test");
    sig.setCoveredType(TSBDNSResourceType.dnsDelegationSigner);
    TElDNSResourceRecordSet set = new TElDNSResourceRecordSet();
    set.addCopy(sig);
    // The copied RRSIG is the set's only item, so the signature covering DS at a.test is found at
    // index 0.
    assertEquals(0, set.findSignature("a.test", TSBDNSResourceType.dnsDelegationSigner, 0));
  }

  /**
   * Points the socket's DNS at the test server and allows only a secure status, so a bogus or
   * unvalidated answer raises EElDNSSECSecurityFailureError; trust picks the zone-file anchors or
   * trustNone.
   */
  public static void connectTo(TElSocket s, String host, int port, boolean trust) throws Exception {
    TElDNSSettings dns = s.getDNS();
    dns.setEnabled(true);
    dns.getServers().add("127.0.0.1");
    dns.setPort((short) DNSTest.port);
    dns.setAllowStatuses(SBDNSSECTypes.dnsSecure);
    s.setOnDNSKeyValidate(trust ? anchors() : new TSBDNSKeyValidateEvent(new DNSTest(), "trustNone",
        new Class[] {TObject.class, TElDNSPublicKeyRecord.class, boolean[].class}));
    s.setAddress(host);
    s.setPort(port);
    assertEquals(0, s.startAsyncConnect());
  }

  /**
   * Rejects every key, so no chain of trust can validate and no answer is secure.
   */
  public static void trustNone(TObject sender, TElDNSPublicKeyRecord key, boolean[] valid) { valid[0] = false; }

  /**
   * A socket that resolves through DNSSEC connects to the loopback listener, while a bogus or
   * untrusted answer stops the connection.
   */
  @Test
  public void socketResolvesThroughDnssec() throws Exception {
    TElSocket listener = SocketTest.listener();
    TElSocket client = new TElSocket();
    connectTo(client, "www.obnorix.test", listener.getBoundPort(), true);
    assertEquals(4, client.getState());
    assertEquals("127.0.0.1", client.getRemoteAddress());
    SocketTest.exchange(client, listener);
    // a bogus answer, or one whose key is not trusted, stops the connection
    for (String host : new String[] {"forged.obnorix.test", "www.obnorix.test"}) {
      try {
        connectTo(new TElSocket(), host, 9, host.startsWith("forged"));
        fail(host + " connected");
      } catch (EElDNSSECSecurityFailureError e) {
        if (host.startsWith("forged")) assertEquals(SBDNSSECTypes.dnsBogus, e.getStatus());
        else assertNotEquals(SBDNSSECTypes.dnsSecure, e.getStatus());
      }
    }
  }

  /**
   * Returns the base64 key of the first tab-separated DNSKEY line in the resource, taken as the
   * text after the last space, and throws if no line has one.
   */
  static byte[] zoneKey(String zone) throws Exception {
    try (InputStream in = DNSTest.class.getResourceAsStream("dns/" + zone)) {
      for (String l : new String(in.readAllBytes(), StandardCharsets.US_ASCII).split("\n"))
        if (l.contains("\tDNSKEY\t")) return Base64.getDecoder().decode(l.substring(l.lastIndexOf(' ') + 1));
    }
    throw new IllegalStateException("no key in " + zone);
  }
}
