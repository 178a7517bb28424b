/*
 * Stand-in for the device's ADB daemon with wireless debugging on, listening on loopback only.
 * The pairing port accepts a client key only when the client proves the pairing code this daemon
 * was started with (HMAC-SHA256 keyed by the code over a fresh nonce and the key; the code is not
 * sent). The connect port lets in paired keys that sign a fresh challenge (SHA256withRSA), then
 * answers one "shell:<command>" per connection through DeviceShell.run and closes.
 * Start: java -cp target/test-classes:target/classes standin.AdbDaemon CODE [PAIR_PORT [CONNECT_PORT]]
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class AdbDaemon {
    public final int pairPort;
    public final int connectPort;
    private final String code;
    private final ServerSocket pairServer;
    private final ServerSocket connectServer;
    /**
     * Paired keys are held only in this in-memory set, so every pairing is lost when the process
     * ends, unlike the device's daemon, which keeps the keys it has paired across restarts.
     */
    private final Set<String> trusted = ConcurrentHashMap.newKeySet();
    // The accept loops, then each connection's socket and thread, for stop to close and wait for.
    private final List<Thread> threads = new ArrayList<>();
    private final Map<Socket, Thread> connections = new ConcurrentHashMap<>();
    private final SecureRandom random = new SecureRandom();

    private AdbDaemon(String code, int pairPort, int connectPort) throws Exception {
        this.code = code;
        InetAddress loopback = InetAddress.getByName("127.0.0.1");
        pairServer = new ServerSocket(pairPort, 50, loopback);
        connectServer = new ServerSocket(connectPort, 50, loopback);
        this.pairPort = pairServer.getLocalPort();
        this.connectPort = connectServer.getLocalPort();
    }

    /** Starts both ports (0 picks a free one) on background threads. */
    public static AdbDaemon start(String code, int pairPort, int connectPort) throws Exception {
        AdbDaemon daemon = new AdbDaemon(code, pairPort, connectPort);
        daemon.acceptLoop(daemon.pairServer, true);
        daemon.acceptLoop(daemon.connectServer, false);
        return daemon;
    }

    /** Returns once neither port listens and no connection is still served. */
    public void stop() throws Exception {
        pairServer.close();
        connectServer.close();
        for (Thread t : threads) t.join();
        for (Map.Entry<Socket, Thread> c : connections.entrySet()) {
            c.getKey().close();
            c.getValue().join();
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 1) {
            System.err.println("usage: AdbDaemon CODE [PAIR_PORT [CONNECT_PORT]]");
            System.exit(2);
        }
        AdbDaemon d = start(args[0], args.length > 1 ? Integer.parseInt(args[1]) : 0,
                args.length > 2 ? Integer.parseInt(args[2]) : 0);
        System.out.println("adb daemon stand-in on 127.0.0.1: pairing port " + d.pairPort
                + ", connect port " + d.connectPort + ", code " + args[0]);
        Thread.currentThread().join();
    }

    private void acceptLoop(ServerSocket server, boolean pairing) {
        Thread t = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    Thread worker = new Thread(() -> serve(s, pairing));
                    connections.put(s, worker);
                    worker.start();
                } catch (Exception closed) {
                }
            }
        });
        t.setDaemon(true);
        threads.add(t);
        t.start();
    }

    private void serve(Socket s, boolean pairing) {
        try (Socket socket = s) {
            socket.setSoTimeout(15000);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            byte[] nonce = new byte[32];
            random.nextBytes(nonce);
            if (pairing) {
                send(out, "PAIR " + b64(nonce));
                String[] reply = readLine(in).split(" ");
                byte[] pub = Base64.getDecoder().decode(reply[0]);
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(code.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
                mac.update(nonce);
                boolean ok = reply.length == 2
                        && MessageDigest.isEqual(mac.doFinal(pub), Base64.getDecoder().decode(reply[1]));
                if (ok) trusted.add(reply[0]);
                send(out, ok ? "OK" : "FAIL");
                System.out.println("pairing " + (ok ? "accepted" : "refused: wrong code"));
                return;
            }
            String[] hello = readLine(in).split(" ");
            if (hello.length != 2 || !hello[0].equals("CNXN")) return;
            send(out, "AUTH " + b64(nonce));
            byte[] sig = Base64.getDecoder().decode(readLine(in));
            Signature verify = Signature.getInstance("SHA256withRSA");
            verify.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(hello[1]))));
            verify.update(nonce);
            if (!trusted.contains(hello[1]) || !verify.verify(sig)) {
                send(out, "FAIL");
                System.out.println("connect refused: key not paired");
                return;
            }
            send(out, "OKAY");
            String destination = readLine(in);
            if (destination.startsWith("shell:")) {
                System.out.println("shell: " + destination.substring(6));
                out.write(DeviceShell.run(destination.substring(6)).getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (Exception e) {
            System.out.println("connection dropped: " + e);
        } finally {
            connections.remove(s);
        }
    }

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') line.write(c);
        return line.toString(StandardCharsets.UTF_8);
    }

    private static void send(OutputStream out, String line) throws Exception {
        out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }
}
