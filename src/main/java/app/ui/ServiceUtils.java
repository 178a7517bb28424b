/*
 * Small helpers that take a foreground service out of the foreground state and build a TLS SNI
 * host name from a string.
 */
package app.ui;

import android.app.Service;

import javax.net.ssl.SNIHostName;

import top.lsma.damx.PairService;

public abstract class ServiceUtils {

    public static void noOp() {
    }

    public static void stopForeground(PairService svc) {
        svc.stopForeground(Service.STOP_FOREGROUND_REMOVE);
    }

    public static SNIHostName createSniHostName(String ip) {
        // The string is passed to SNIHostName unchanged.
        return new SNIHostName(ip);
    }

}
