// A stand-in for the app's server: starts it (server.Main) in its own process for the test run and
// the start launcher when nothing answers on 127.0.0.1:443, and stops it when this JVM ends.
// System properties: standin.data (data folder, default stubs/server/data under the working
// directory, else of the project holding the classes), standin.log (its output, default
// target/stand-in.log).
package server;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class StandIn {
    private static final int WAIT_MS = 20000;

    private StandIn() {
    }

    public static synchronized void ensureRunning() {
        if (answers()) {
            return;
        }
        try {
            String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
            File log = new File(System.getProperty("standin.log", "target/stand-in.log"));
            if (log.getAbsoluteFile().getParentFile() != null) {
                log.getAbsoluteFile().getParentFile().mkdirs();
            }
            String classes = classesDir();
            ProcessBuilder pb = new ProcessBuilder(java, "-Dstandin.parent=" + ProcessHandle.current().pid(), "-cp",
                    classes, "server.Main", dataDir(classes));
            pb.redirectErrorStream(true);
            pb.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
            final Process p = pb.start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            long end = System.currentTimeMillis() + WAIT_MS;
            while (!answers()) {
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    p.destroy();
                    throw new IllegalStateException("the server stand-in did not start; see " + log.getAbsolutePath());
                }
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("the server stand-in could not be started", e);
        }
    }

    private static boolean answers() {
        try (Socket s = new Socket()) {
            s.connect(new InetSocketAddress("127.0.0.1", 443), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** The folder (or jar) holding the server classes, from where StandIn.class was loaded. */
    private static String classesDir() throws IOException {
        try {
            if (StandIn.class.getProtectionDomain().getCodeSource() != null
                    && StandIn.class.getProtectionDomain().getCodeSource().getLocation() != null) {
                return Paths.get(StandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            }
            // A class loader that defines classes without a code source still finds the file.
            URL u = StandIn.class.getResource("StandIn.class");
            String s = u.toString();
            if (s.startsWith("jar:")) {
                return Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI()).toString();
            }
            return Paths.get(u.toURI()).getParent().getParent().toString();
        } catch (Exception e) {
            throw new IOException("can't find the server classes", e);
        }
    }

    /** The data folder: standin.data, else stubs/server/data of the working directory or of the project. */
    private static String dataDir(String classes) {
        String d = System.getProperty("standin.data");
        Path p = Paths.get(d != null ? d : "stubs/server/data").toAbsolutePath();
        Path inProject = Paths.get(classes).toAbsolutePath().getParent().getParent().resolve("stubs/server/data");
        return (d == null && !Files.isDirectory(p) && Files.isDirectory(inProject) ? inProject : p).toString();
    }
}
