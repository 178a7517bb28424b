/*
 * Takes a pairing result from PairTask's thread to whoever started it: the overlay (BackgroundTask
 * kind 1 on the main thread) or the service (status text, notification, and on success
 * DeferredTask 4 stops the service 1.5 s later).
 */
package app.ui;

import top.lsma.damx.PairService;

public final class DataWriter implements ResultCallback3 {
    public Object overlay;
    public Object service;

    @Override
    public void onResult(boolean ok, String message) {
        if (overlay != null) {
            MainHandler.mainHandler.post(new BackgroundTask(this, ok, message, 1));
        }
        if (this.service != null) {
            PairService service = (PairService) this.service;
            service.connecting = false;
            PairService.statusText = ok ? "已授权" : message;
            service.handler.post(new DeferredTask(service, 3));
            if (ok) service.handler.postDelayed(new DeferredTask(this, 4), 1500L);
        }
    }
}
