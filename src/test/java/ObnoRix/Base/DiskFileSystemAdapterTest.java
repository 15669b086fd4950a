/*
 * Exercises a disk-backed file system adapter rooted at a per-test temporary folder, checking each
 * call both through its own integer result (0 meaning success) and through java.io.File on the
 * real disk. Three static helpers wrap the open, read or write, close sequence and directory
 * enumeration, asserting success inside so tests stay short. The main test walks one folder tree
 * through create, append, stream, list, move, copy and removal in order, each step relying on the
 * files earlier steps left behind.
 */
package ObnoRix.Base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** TElDiskFileSystemAdapter over a temporary folder. */
public class DiskFileSystemAdapterTest {
  // fileOpen modes: 1 read, 2 write, 4 create, 8 append, 16 truncate
  static final int READ = 1, WRITE = 2, CREATE = 4, APPEND = 8, TRUNCATE = 16;

  /**
   * TemporaryFolder gives every test method a fresh empty root and deletes it afterwards, so no
   * test sees another's files.
   */
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  @BeforeClass
  public static void licensed() {
    // Runs once for the whole class, before any adapter is constructed.
    LicensedState.enter();
  }

  /**
   * Opens read-only with no share restriction and makes a single read of at most 100 bytes, so
   * longer files come back cut short. The buffer is trimmed to the returned count, and a negative
   * count yields an empty array, so a failed read shows up as a content mismatch instead of an
   * exception.
   */
  static byte[] read(TElDiskFileSystemAdapter fs, String path) {
    TElVFSOutputFileHandle h = new TElVFSOutputFileHandle();
    assertEquals(0, fs.fileOpen(path, READ, TSBFileShareMode.ssmDenyNone, h));
    byte[] buf = new byte[100];
    int n = fs.fileRead(h.Handle, buf, 0, buf.length);
    fs.fileClose(h.Handle);
    return Arrays.copyOf(buf, Math.max(n, 0));
  }

  /**
   * The mode goes to fileOpen unchanged, so the caller chooses create, append or truncate. The
   * write must consume the whole payload in one call. getBytes uses the platform charset, which is
   * enough for the ASCII text used here.
   */
  static void write(TElDiskFileSystemAdapter fs, String path, int mode, String text) {
    TElVFSOutputFileHandle h = new TElVFSOutputFileHandle();
    assertEquals(0, fs.fileOpen(path, mode, TSBFileShareMode.ssmDenyWrite, h));
    byte[] data = text.getBytes();
    assertEquals(data.length, fs.fileWrite(h.Handle, data, 0, data.length));
    fs.fileClose(h.Handle);
  }

  /**
   * Directory entries get a trailing "/" so files and folders with the same name differ, and the
   * TreeSet makes the comparison independent of enumeration order.
   */
  static TreeSet<String> list(TElDiskFileSystemAdapter fs, String path, String mask, boolean recursive) throws Exception {
    TElVFSEntryInformationList entries = new TElVFSEntryInformationList();
    assertEquals(0, fs.enumDirectoryEntries(path, mask, recursive, entries));
    TreeSet<String> names = new TreeSet<>();
    for (int i = 0; i < entries.getCount(); i++)
      names.add(entries.getItem(i).getFullName() + (entries.getItem(i).getFileType() == TSBFileType.sftDirectory ? "/" : ""));
    return names;
  }

  @Test
  public void managesFilesAndFolders() throws Exception {
    TElDiskFileSystemAdapter fs = new TElDiskFileSystemAdapter();
    // Every path passed to the adapter below is relative to this base.
    fs.setBasePath(tmp.getRoot().getPath());
    File root = tmp.getRoot();

    // One call creates both levels, so missing parent folders are made along the way.
    assertEquals(0, fs.directoryMake("sub/deeper"));
    assertTrue(new File(root, "sub/deeper").isDirectory());
    assertTrue(fs.directoryExists("sub/deeper"));

    write(fs, "sub/a.txt", WRITE | CREATE, "first line");
    // APPEND without CREATE or TRUNCATE keeps the 10 bytes of "first line" and adds 6 after them,
    // giving 16 bytes.
    write(fs, "sub/a.txt", WRITE | APPEND, ", more");
    assertEquals("first line, more", new String(Files.readAllBytes(new File(root, "sub/a.txt").toPath())));
    assertEquals("first line, more", new String(read(fs, "sub/a.txt")));
    write(fs, "sub/deeper/b.log", WRITE | CREATE | TRUNCATE, "log");

    // the file as a stream
    TElVFSOutputFileStream s = new TElVFSOutputFileStream();
    assertEquals(0, fs.getFileStream("sub/a.txt", READ, TSBFileShareMode.ssmDenyNone, s));
    assertTrue(s.Stream instanceof TElFileStream);
    // 16 is the length of "first line, more", so the stream sees the appended content, not just
    // the first write.
    assertEquals(16, s.Stream.getLength());
    s.Stream.Free();

    // Without recursion, "*" lists the subfolder as an entry but not its contents.
    assertEquals(new TreeSet<>(Arrays.asList("a.txt", "deeper/")), list(fs, "sub", "*", false));
    // The mask holds alternatives separated by "|". The folder itself drops out because it matches
    // neither pattern, and nested files come back relative to the listed path, as "deeper/b.log".
    assertEquals(new TreeSet<>(Arrays.asList("a.txt", "deeper/b.log")), list(fs, "sub", "*.txt|*.log", true));

    assertEquals(0, fs.fileMove("sub/a.txt", "sub/renamed.txt"));
    assertFalse(fs.fileExists("sub/a.txt"));
    assertEquals("first line, more", new String(read(fs, "sub/renamed.txt")));

    assertEquals(0, fs.fileCopy("sub/renamed.txt", "sub/copy.txt"));
    assertEquals("first line, more", new String(read(fs, "sub/copy.txt")));

    // Removal does not recurse: a folder that still holds a file is refused and left in place.
    assertNotEquals(0, fs.directoryRemove("sub/deeper")); // still holds b.log
    assertTrue(new File(root, "sub/deeper").isDirectory());
    assertEquals(0, fs.fileDelete("sub/renamed.txt"));
    assertEquals(0, fs.fileDelete("sub/copy.txt"));
    assertEquals(0, fs.fileDelete("sub/deeper/b.log"));
    assertEquals(0, fs.directoryRemove("sub/deeper"));
    assertFalse(new File(root, "sub/deeper").exists());
    // An empty listing shows that the move left no a.txt behind and that the deletes removed
    // everything else.
    assertEquals(Arrays.asList(), Arrays.asList(new File(root, "sub").list()));
  }

  /** Missing files and folders give their error codes, and nothing is created by a plain open. */
  @Test
  public void reportsMissingEntries() throws Exception {
    TElDiskFileSystemAdapter fs = new TElDiskFileSystemAdapter();
    fs.setBasePath(tmp.getRoot().getPath());
    TElVFSOutputFileHandle h = new TElVFSOutputFileHandle();
    // READ | WRITE without CREATE must fail on an absent file.
    assertNotEquals(0, fs.fileOpen("none.txt", READ | WRITE, TSBFileShareMode.ssmDenyNone, h));
    // The failed open must not have created the file as a side effect.
    assertFalse(new File(tmp.getRoot(), "none.txt").exists());
    assertNotEquals(0, fs.fileDelete("none.txt"));
    assertNotEquals(0, fs.directoryRemove("none"));
    assertNotEquals(0, fs.getEntryInformation("none.txt", new TElVFSEntryInformation()));
    assertNotEquals(0, fs.fileGetTimes("none.txt", new TElVFSFileTimes()));
    assertNotEquals(0, fs.enumDirectoryEntries("none", "*", false, new TElVFSEntryInformationList()));
  }
}
