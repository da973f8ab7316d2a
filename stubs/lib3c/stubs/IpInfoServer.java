/*
 * Stand-in for the outside IP information web service that IpInfoTask asks (its base URL is the
 * setting "ip_info_url"): a small local HTTP server answering GET <base>/<ip> with the lines
 * stored for that address, or the single line "fail" for an unknown one.
 */
package lib3c.stubs;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class IpInfoServer implements Runnable {
    public final Map<String, List<String>> table = new ConcurrentHashMap<>();
    public final ServerSocket socket;

    public IpInfoServer() throws IOException {
        socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(this, "ip-info-server");
        thread.setDaemon(true);
        thread.start();
    }

    // value for the "ip_info_url" setting: the address is appended to it
    public String getBaseUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/line/";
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
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
        String request = in.readLine();
        String line;
        while ((line = in.readLine()) != null && line.length() != 0) {
            // skip the headers
        }
        String status = "200 OK";
        StringBuilder body = new StringBuilder();
        String[] parts = request == null ? new String[0] : request.split(" ");
        if (parts.length < 2 || !parts[0].equals("GET")) {
            status = "400 Bad Request";
        } else {
            String path = parts[1];
            List<String> lines = table.get(path.substring(path.lastIndexOf('/') + 1));
            if (lines == null) {
                body.append("fail\n");
            } else {
                for (String l : lines) {
                    body.append(l).append('\n');
                }
            }
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + bytes.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(bytes);
        out.flush();
    }

    public void close() throws IOException {
        socket.close();
    }
}
