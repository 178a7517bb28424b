/*
 * Small replacement for the ADB client library's AdbMdns (not served by the registries here):
 * watches one mDNS service type of the device's ADB daemon through the platform's NsdManager and
 * reports each resolved address and port to the listener.
 */
package io.github.muntashirakon.adb.android;

import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.Handler;
import android.os.Looper;

import java.net.InetAddress;

public class AdbMdns {
    public static final String SERVICE_TYPE_TLS_PAIRING = "_adb-tls-pairing._tcp";
    public static final String SERVICE_TYPE_TLS_CONNECT = "_adb-tls-connect._tcp";

    public interface OnAdbDaemonDiscoveredListener {
        void onPortChanged(InetAddress address, int port);
    }

    private final NsdManager nsd;
    private final String serviceType;
    private final OnAdbDaemonDiscoveredListener listener;
    // NsdManager is called from the main thread whichever thread starts or stops the watch.
    private final Handler main = new Handler(Looper.getMainLooper());
    private final NsdManager.DiscoveryListener discovery = new NsdManager.DiscoveryListener() {
        @Override
        public void onServiceFound(NsdServiceInfo info) {
            nsd.resolveService(info, new NsdManager.ResolveListener() {
                @Override
                public void onServiceResolved(NsdServiceInfo resolved) {
                    listener.onPortChanged(resolved.getHost(), resolved.getPort());
                }

                @Override
                public void onResolveFailed(NsdServiceInfo failed, int errorCode) {
                }
            });
        }

        @Override
        public void onServiceLost(NsdServiceInfo info) {
        }

        @Override
        public void onDiscoveryStarted(String type) {
        }

        @Override
        public void onDiscoveryStopped(String type) {
        }

        @Override
        public void onStartDiscoveryFailed(String type, int errorCode) {
        }

        @Override
        public void onStopDiscoveryFailed(String type, int errorCode) {
        }
    };

    public AdbMdns(Context context, String serviceType, OnAdbDaemonDiscoveredListener listener) {
        this.nsd = (NsdManager) context.getApplicationContext().getSystemService(Context.NSD_SERVICE);
        this.serviceType = serviceType;
        this.listener = listener;
    }

    public void start() {
        main.post(() -> nsd.discoverServices(serviceType, NsdManager.PROTOCOL_DNS_SD, discovery));
    }

    public void stop() {
        main.post(() -> {
            try {
                nsd.stopServiceDiscovery(discovery);
            } catch (IllegalArgumentException notStarted) {
            }
        });
    }
}
