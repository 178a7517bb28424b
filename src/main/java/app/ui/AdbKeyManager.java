/*
 * The app's ADB connection manager. Its RSA key pair is kept in the app's files (adb_key private,
 * adb_key.pub public) so a paired key stays trusted; instance holds the current manager.
 */
package app.ui;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import io.github.muntashirakon.adb.AbsAdbConnectionManager;

/**
 * Single shared manager: getInstance builds it on the first call and keeps it in the static
 * instance field, which is typed as the library base class so other code can hold it without this
 * type. The cast back on return holds only while nothing else assigns instance.
 */
public final class AdbKeyManager extends AbsAdbConnectionManager {
    public static AbsAdbConnectionManager instance;

    private final File dir;
    private KeyPair keyPair;

    /**
     * Keeps only the application context's files directory, so the manager holds no reference to
     * the Activity that first asked for it.
     */
    private AdbKeyManager(Context ctx) {
        this.dir = ctx.getApplicationContext().getFilesDir();
    }

    /**
     * Synchronized on the class, so two first calls from different threads still get one manager.
     * The ctx of every later call is ignored.
     */
    public static synchronized AdbKeyManager getInstance(Context ctx) {
        if (instance == null) instance = new AdbKeyManager(ctx);
        return (AdbKeyManager) instance;
    }

    @Override
    protected synchronized KeyPair getKeyPair() throws Exception {
        // Cached after the first load or generation, so the key files are read at most once per
        // process.
        if (keyPair != null) return keyPair;
        File priv = new File(dir, "adb_key");
        File pub = new File(dir, "adb_key.pub");
        KeyFactory rsa = KeyFactory.getInstance("RSA");
        // Both files must exist. If either is missing, a fresh 2048-bit pair is generated and both
        // files are overwritten, so a device that trusted the old public key has to pair again.
        if (priv.exists() && pub.exists()) {
            // The public key is decoded as X.509 and the private key as PKCS#8, the same formats
            // that getEncoded produces when the pair is written below.
            keyPair = new KeyPair(rsa.generatePublic(new X509EncodedKeySpec(read(pub))),
                    rsa.generatePrivate(new PKCS8EncodedKeySpec(read(priv))));
        } else {
            KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
            gen.initialize(2048);
            keyPair = gen.generateKeyPair();
            write(priv, keyPair.getPrivate().getEncoded());
            write(pub, keyPair.getPublic().getEncoded());
        }
        return keyPair;
    }

    private static byte[] read(File f) throws Exception {
        // The buffer is sized from the file length at this moment, and readFully fills it exactly
        // or throws EOFException.
        byte[] data = new byte[(int) f.length()];
        try (DataInputStream in = new DataInputStream(new FileInputStream(f))) {
            in.readFully(data);
        }
        return data;
    }

    private static void write(File f, byte[] data) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
    }
}
