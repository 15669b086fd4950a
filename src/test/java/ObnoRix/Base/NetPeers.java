package ObnoRix.Base;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test peers on loopback: free ports and Debian's servers (installed by .ci/run) started and stopped by the tests. */
final class NetPeers {
  private static final List<Process> started = new ArrayList<>();

  static int freePort() throws IOException {
    try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
  }

  static File tempDir() throws IOException {
    File d = Files.createTempDirectory("obnorix-net").toFile();
    d.deleteOnExit();
    return d;
  }

  /** Runs the server and waits until it accepts TCP connections on the port. */
  static void start(int port, String... cmd) throws Exception {
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File(tempDir(), "log")).start();
    started.add(p);
    for (int i = 0; i < 100; i++) {
      try (Socket s = new Socket("127.0.0.1", port)) { return; } catch (IOException e) { Thread.sleep(50); }
      if (!p.isAlive()) break;
    }
    throw new IllegalStateException(cmd[0] + " did not start");
  }

  static void stopAll() {
    for (Process p : started) p.destroy();
    started.clear();
  }
}
