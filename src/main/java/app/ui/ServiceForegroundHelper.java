/*
 * Moves PairService to the foreground with notification id 41 and the given notification, using
 * the overload that also takes a service type.
 */
package app.ui;

import android.app.Notification;
import android.content.pm.ServiceInfo;

import top.lsma.damx.PairService;

// 以 specialUse 类型把配对服务提升为前台服务。
public abstract class ServiceForegroundHelper {
    public static void startForeground(PairService svc, Notification notification) {
        svc.startForeground(41, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_SPECIAL_USE);
    }
}
