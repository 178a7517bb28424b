/*
 * Receives mDNS port announcements for the ADB daemon. It stores each new port in PairService's
 * static pairingPort and then posts DeferredTask action 3 to the service's handler.
 */
package app.ui;

import io.github.muntashirakon.adb.android.AdbMdns;

import java.net.InetAddress;

import top.lsma.damx.PairService;

// 通过 mDNS 发现无线调试的端口变化。
public final class AdbPortListener implements AdbMdns.OnAdbDaemonDiscoveredListener {
    public final PairService service;

    public AdbPortListener(PairService service) {
        this.service = service;
    }

    @Override
    public final void onPortChanged(InetAddress addr, int port) {
        // 只处理有效且与当前记录不同的端口。
        if (port > 0 && port != PairService.pairingPort) {
            PairService.pairingPort = port;
            // 服务空闲时才更新状态文字。
            if (!service.connecting && PairService.connectedPort <= 0)
                PairService.statusText = "已找到端口 " + port + "，点「输入配对码」";
            // The follow-up work runs through the service's handler, whichever thread delivered
            // this callback.
            service.handler.post(new DeferredTask(service, 3));
        }
    }

}
