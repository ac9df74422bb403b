/*
 * Replacement of the app's chat server: Debian's prosody, run with the repo's configuration
 * (stubs/server/chat/prosody.cfg.lua) on loopback, serving the app's XMPP hosts chat.example and
 * im.example with TLS required. The build makes the run's self-signed certificate and the trust store
 * that the test JVM starts with (pom: chat-certificate); the accounts are made with prosody's own tool
 * (prosodyctl). The test JVM resolves the two names to loopback through -Djdk.net.hosts.file
 * (stubs/server/chat/hosts).
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

public final class ChatServer {

    static final String CONFIG = "stubs/server/chat/prosody.cfg.lua";

    private final File dir;
    private Process prosody;

    private ChatServer(File dir) {
        this.dir = dir;
    }

    /**
     * Starts prosody with the certificate the build made in target/chat (the test JVM trusts it
     * through the trust store made beside it), keeping its data there.
     */
    public static ChatServer start() {
        try {
            File dir = new File("target/chat").getAbsoluteFile();
            deleteAll(new File(dir, "data"));
            new File(dir, "data").mkdirs();
            ChatServer server = new ChatServer(dir);
            server.prosody = server.command("prosody", "--config", new File(CONFIG).getAbsolutePath(), "-F")
                    .redirectOutput(new File(dir, "prosody.out")).redirectErrorStream(true).start();
            server.awaitPort();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        if (prosody != null) {
            prosody.destroy();
            try {
                prosody.waitFor(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    /** Makes an account, as prosody's own tool makes them: user@host with this password. */
    public void register(String user, String host, String password) {
        run("prosodyctl", "--config", new File(CONFIG).getAbsolutePath(), "register", user, host, password);
    }

    /** Whether a session of this account (user@host) is connected, as prosody's admin shell lists it. */
    public boolean online(String jid) {
        return run("prosodyctl", "--config", new File(CONFIG).getAbsolutePath(), "shell",
                "c2s:show()").contains(jid + "/");
    }

    private void awaitPort() {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try (Socket socket = new Socket("127.0.0.1", 5222)) {
                return;
            } catch (IOException e) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException interrupted) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
        throw new IllegalStateException("prosody did not start: see " + dir + "/prosody.out");
    }

    private ProcessBuilder command(String... command) {
        ProcessBuilder builder = new ProcessBuilder(command);
        builder.environment().put("CHAT_DIR", dir.getPath());
        return builder;
    }

    private String run(String... command) {
        try {
            Process process = command(command).redirectErrorStream(true).start();
            String out = new String(Backend.readBytes(process.getInputStream()));
            if (!process.waitFor(30, TimeUnit.SECONDS) || process.exitValue() != 0) {
                throw new IllegalStateException(Arrays.toString(command) + " failed: " + out);
            }
            return out;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    private static void deleteAll(File file) throws IOException {
        if (file.exists()) {
            try (Stream<Path> paths = Files.walk(file.toPath())) {
                paths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
