/*
 * Small replacement for the ADB client library's connection (not served by the registries here):
 * one socket to the daemon's connect port, authenticated by signing the daemon's challenge with the
 * client's key. a(connection) closes it.
 */
package io.github.muntashirakon.adb;

import java.net.Socket;
import java.security.KeyPair;
import java.security.Signature;
import java.util.Base64;

public class AdbConnection {
    final Socket socket;

    AdbConnection(Socket socket) {
        this.socket = socket;
    }

    /** Returns the authenticated connection, or null when the daemon refuses the key. */
    static AdbConnection open(String host, int port, KeyPair keys) throws Exception {
        Socket socket = AbsAdbConnectionManager.open(host, port);
        AdbConnection connection = new AdbConnection(socket);
        try {
            AbsAdbConnectionManager.writeLine(socket.getOutputStream(), "CNXN " + AbsAdbConnectionManager.b64(keys.getPublic().getEncoded()));
            String[] auth = AbsAdbConnectionManager.readLine(socket.getInputStream()).split(" ");
            if (auth.length == 2 && auth[0].equals("AUTH")) {
                Signature sig = Signature.getInstance("SHA256withRSA");
                sig.initSign(keys.getPrivate());
                sig.update(Base64.getDecoder().decode(auth[1]));
                AbsAdbConnectionManager.writeLine(socket.getOutputStream(), AbsAdbConnectionManager.b64(sig.sign()));
                if ("OKAY".equals(AbsAdbConnectionManager.readLine(socket.getInputStream()))) return connection;
            }
        } catch (Exception e) {
            a(connection);
            throw e;
        }
        a(connection);
        return null;
    }

    public static void a(AdbConnection connection) {
        try {
            connection.socket.close();
        } catch (Exception ignored) {
        }
    }
}
