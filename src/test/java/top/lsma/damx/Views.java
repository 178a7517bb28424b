package top.lsma.damx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.net.InetAddress;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNsdManager;

/** The tests' view lookup, main looper steps and mDNS announcements. */
final class Views {
    // The first TextView under v whose text or hint is s.
    static TextView find(View v, String s) {
        if (v instanceof TextView && (s.equals(((TextView) v).getText().toString())
                || s.equals(String.valueOf(((TextView) v).getHint())))) return (TextView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView t = find(((ViewGroup) v).getChildAt(i), s);
            if (t != null) return t;
        }
        return null;
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // The view after v in its parent.
    static TextView next(View v) {
        ViewGroup parent = (ViewGroup) v.getParent();
        return (TextView) parent.getChildAt(parent.indexOfChild(v) + 1);
    }

    static void until(BooleanSupplier done) {
        until(30, done);
    }

    // Steps the main looper until done holds, failing after about the given seconds.
    static void until(int seconds, BooleanSupplier done) {
        for (int i = 0; i < seconds * 50 && !done.getAsBoolean(); i++) {
            idle(0);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(done.getAsBoolean());
    }

    // Plays the mDNS announcement of a daemon service to the app's listeners once they are registered.
    static void announce(String type, int port) {
        ShadowNsdManager nsd = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NsdManager.class));
        until(() -> nsd.getDiscoveryListeners(type) != null && !nsd.getDiscoveryListeners(type).isEmpty());
        NsdServiceInfo info = new NsdServiceInfo();
        info.setServiceName("adb-standin");
        info.setServiceType(type);
        for (NsdManager.DiscoveryListener l : nsd.getDiscoveryListeners(type)) l.onServiceFound(info);
        info.setHost(InetAddress.getLoopbackAddress());
        info.setPort(port);
        for (NsdManager.ResolveListener l : nsd.getResolveListeners(info)) l.onServiceResolved(info);
        idle(0);
    }
}
