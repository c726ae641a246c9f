// A stand-in for the app's server: starts it (server.Main) in its own process for the test run and
// the start launcher when nothing answers on 127.0.0.1:443, and attaches this JVM to the one that
// answers, which then stays up until this JVM (and every other attached one) has ended.
// System properties: standin.data (data folder, default stubs/server/data under the working
// directory, else of the project holding the classes), standin.log (its output, default
// target/stand-in.log).
package server;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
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
        File log = new File(System.getProperty("standin.log", "target/stand-in.log"));
        long end = System.currentTimeMillis() + WAIT_MS;
        try {
            while (System.currentTimeMillis() < end) {
                if (!answers()) {
                    start(log, end);
                }
                if (attach()) {
                    return;
                }
                // One that is ending (its users have ended): start another once it has gone.
                while (answers() && System.currentTimeMillis() < end) {
                    Thread.sleep(200);
                }
            }
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException("the server stand-in could not be started", e);
        }
        throw new IllegalStateException("the server stand-in did not start; see " + log.getAbsolutePath());
    }

    /** Starts server.Main and waits until something answers or it has ended. */
    private static void start(File log, long end) throws IOException, InterruptedException {
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        if (log.getAbsoluteFile().getParentFile() != null) {
            log.getAbsoluteFile().getParentFile().mkdirs();
        }
        String classes = classesDir();
        ProcessBuilder pb = new ProcessBuilder(java, "-Dstandin.parent=" + ProcessHandle.current().pid(), "-cp",
                classes, "server.Main", dataDir(classes));
        pb.redirectErrorStream(true);
        pb.redirectOutput(ProcessBuilder.Redirect.appendTo(log));
        Process p = pb.start();
        while (!answers() && p.isAlive() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }

    /**
     * Asks the stand-in that answers to stay up while this JVM runs: false when it is ending. One
     * that doesn't know the request (an older one, started by hand) is taken as it is.
     */
    private static boolean attach() {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:80/standin/attach?pid="
                    + ProcessHandle.current().pid()).openConnection(Proxy.NO_PROXY);
            c.setConnectTimeout(5000);
            c.setReadTimeout(5000);
            int code = c.getResponseCode();
            c.disconnect();
            return code != 503;
        } catch (IOException e) {
            return false;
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
