/*
 * Stand-in for the outside icon pack server that NotificationPacksTask asks (its base URL is the
 * setting "notifPacksUrl"): a small local HTTPS server answering GET <base>/<name> with the bytes
 * stored under that name (the pack list, icons, packs), 404 for an unknown name. The pack list
 * names its icons and packs by URLs that the task moves to https, so the server speaks TLS with a
 * self-signed certificate for 127.0.0.1 that keytool makes; clientContext() trusts it.
 */
package lib3c.stubs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class PackServer implements Runnable {
    private static final char[] PASSWORD = "packserver".toCharArray();

    public final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final ServerSocket socket;
    private final KeyStore keyStore;

    public PackServer() throws Exception {
        keyStore = createKeyStore();
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, PASSWORD);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        socket = ssl.getServerSocketFactory().createServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "pack-server");
        thread.setDaemon(true);
        thread.start();
    }

    // value for the "notifPacksUrl" setting: the list name is appended to it
    public String getBaseUrl() {
        return "https://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public void put(String name, String text) {
        files.put(name, text.getBytes(StandardCharsets.UTF_8));
    }

    // an SSL context whose clients trust this server's certificate
    public SSLContext clientContext() throws Exception {
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(keyStore);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(null, tmf.getTrustManagers(), null);
        return ssl;
    }

    private static KeyStore createKeyStore() throws Exception {
        File dir = Files.createTempDirectory("packserver").toFile();
        File file = new File(dir, "server.p12");
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-keystore", file.getPath(), "-storetype", "PKCS12",
                "-storepass", new String(PASSWORD), "-keypass", new String(PASSWORD), "-alias", "server", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "2", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1")
                .redirectErrorStream(true).start();
        process.getInputStream().readAllBytes();
        if (process.waitFor() != 0)
            throw new IOException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            store.load(in, PASSWORD);
        }
        file.delete();
        dir.delete();
        return store;
    }

    @Override
    public void run() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                answer(client);
            } catch (IOException e) {
                // closed, or the client went away
            }
        }
    }

    private void answer(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
        String request = in.readLine();
        String line;
        while ((line = in.readLine()) != null && line.length() != 0) {
            // skip the headers
        }
        String[] parts = request == null ? new String[0] : request.split(" ");
        byte[] body = null;
        String status;
        if (parts.length < 2 || !parts[0].equals("GET")) {
            status = "400 Bad Request";
        } else {
            body = files.get(parts[1].substring(parts[1].lastIndexOf('/') + 1));
            status = body == null ? "404 Not Found" : "200 OK";
        }
        if (body == null)
            body = new byte[0];
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/octet-stream\r\nContent-Length: " + body.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(body);
        out.flush();
    }

    public void close() throws IOException {
        socket.close();
    }
}
