/*
 * Small replacement for the ADB client library's connection manager (not served by the registries
 * here), written for this app's calls: pair with a pairing code, connect with the app's key and open
 * shell streams. It speaks the line protocol of the stand-in daemon (stubs/server/java/standin/AdbDaemon):
 * pairing proves the code by an HMAC over the daemon's nonce, so the code is never sent.
 */
package io.github.muntashirakon.adb;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public abstract class AbsAdbConnectionManager implements AutoCloseable {
    private String host;
    private int port;

    /** The key pair this client pairs and connects with. */
    protected abstract KeyPair getKeyPair() throws Exception;

    public boolean pair(String host, int port, String code) throws Exception {
        try (Socket socket = open(host, port)) {
            String[] hello = readLine(socket.getInputStream()).split(" ");
            if (hello.length != 2 || !hello[0].equals("PAIR")) return false;
            byte[] pub = getKeyPair().getPublic().getEncoded();
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(code.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            mac.update(Base64.getDecoder().decode(hello[1]));
            byte[] tag = mac.doFinal(pub);
            writeLine(socket.getOutputStream(), b64(pub) + " " + b64(tag));
            return "OK".equals(readLine(socket.getInputStream()));
        }
    }

    /** Checks that the daemon at host:port trusts this key; later streams go there. */
    public boolean connect(String host, int port) throws Exception {
        AdbConnection connection = AdbConnection.open(host, port, getKeyPair());
        if (connection == null) return false;
        AdbConnection.a(connection);
        this.host = host;
        this.port = port;
        return true;
    }

    /** Opens a stream such as "shell:id" on the connected daemon; its output ends at EOF. */
    public AdbStream openStream(String destination) throws Exception {
        if (host == null) throw new IllegalStateException("not connected");
        AdbConnection connection = AdbConnection.open(host, port, getKeyPair());
        if (connection == null) throw new IllegalStateException("key not trusted");
        writeLine(connection.socket.getOutputStream(), destination);
        return new AdbStream(connection);
    }

    @Override
    public void close() throws Exception {
        host = null;
    }

    static Socket open(String host, int port) throws Exception {
        Socket socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), 5000);
        socket.setSoTimeout(15000);
        return socket;
    }

    static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    // Reads byte by byte, so nothing after the line is taken from the stream.
    static String readLine(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') line.append((char) c);
        return line.toString();
    }

    static void writeLine(OutputStream out, String line) throws Exception {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
