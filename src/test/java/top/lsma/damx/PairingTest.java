/*
 * Covers four ways of entering a pairing code: the PairService notification reply, the floating
 * PairingOverlay, the Xiaomi dialog and PairInputActivity. Each runs against a fresh AdbDaemon
 * that accepts CODE. announce() advertises the daemon's pairing or connect port, and the connect
 * port lets the app finish after pairing. setUp clears the static port and overlay fields that
 * PairService and PairingOverlay keep, so one test's found ports or open overlay do not leak into
 * the next.
 */
package top.lsma.damx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static top.lsma.damx.Views.announce;
import static top.lsma.damx.Views.find;
import static top.lsma.damx.Views.idle;
import static top.lsma.damx.Views.next;
import static top.lsma.damx.Views.until;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.RemoteInput;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import java.net.ServerSocket;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import app.ui.AdbUtils;
import app.ui.MainClickListener;
import app.ui.PairingOverlay;
import standin.AdbDaemon;

@RunWith(RobolectricTestRunner.class)
public class PairingTest {
    static final String CODE = "482916";
    final Context ctx = RuntimeEnvironment.getApplication();
    AdbDaemon daemon;

    @Before
    public void setUp() throws Exception {
        daemon = AdbDaemon.start(CODE, 0, 0);
        PairService.pairingPort = 0;
        PairService.connectedPort = 0;
        PairingOverlay.instance = null;
    }

    @After
    public void tearDown() throws Exception {
        daemon.stop();
    }

    @Test
    public void notificationCodePairsAndStops() {
        ServiceController<PairService> controller = Robolectric.buildService(PairService.class).create();
        announce("_adb-tls-pairing._tcp", daemon.pairPort);
        // Announcing the pairing service is enough for the service to post notification 41 with
        // the found port and two actions, input and cancel.
        Notification n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(41);
        assertEquals("已找到端口 " + daemon.pairPort + "，点「输入配对码」", n.extras.getString(Notification.EXTRA_TEXT));
        Notification.Action input = n.actions[0];
        assertEquals("输入配对码", input.title.toString());
        assertEquals("取消", n.actions[1].title.toString());

        // Rebuilds the intent the input action would send, with CODE attached as the RemoteInput
        // result under key code, as if it had been typed into the notification.
        Intent reply = new Intent(shadowOf(input.actionIntent).getSavedIntent());
        Bundle typed = new Bundle();
        typed.putCharSequence("code", CODE);
        RemoteInput.addResultsToIntent(input.getRemoteInputs(), reply, typed);
        controller.withIntent(reply).startCommand(0, 2);
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        // The connect port is announced only after the code is sent, and the result is read from
        // PairService's static statusText.
        until(() -> "已授权".equals(PairService.statusText));
        idle(0);
        n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(41);
        assertEquals("已授权", n.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(AdbUtils.isPaired(ctx));
        // The service stops itself 1.5 s after success.
        idle(1500);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());

        controller = Robolectric.buildService(PairService.class).create();
        n = shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(41);
        // On a new service, the cancel action (the notification's second) stops it at once.
        controller.withIntent(new Intent(shadowOf(n.actions[1].actionIntent).getSavedIntent())).startCommand(0, 3);
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void overlayPairsAndClosesAfterOneAndHalfSeconds() {
        // With overlay permission granted, entry 1 of MainClickListener opens the overlay,
        // prefilled with the code saved as lastCode.
        ShadowSettings.setCanDrawOverlays(true);
        ctx.getSharedPreferences("adb_link", 0).edit().putString("lastCode", "555000").apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainClickListener(main, 1).onClick(new View(main));
        PairingOverlay overlay = PairingOverlay.instance;
        assertEquals("555000", overlay.codeField.getText().toString());
        // The checks run in order: a 5-digit code is refused first, and a valid code still fails
        // while no pairing port is known.
        for (String[] c : new String[][]{{"12345", "配对码是 6 位数字"}, {CODE, "还没找到配对端口"}}) {
            overlay.codeField.setText(c[0]);
            overlay.pairButton.performClick();
            assertEquals(c[1], overlay.statusView.getText().toString());
        }
        // The overlay picks up a pairingPort set directly within 800 ms and shows it in its
        // status.
        PairService.pairingPort = daemon.pairPort;
        idle(800);
        assertEquals("端口 " + daemon.pairPort + "，填配对码", overlay.statusView.getText().toString());

        // The daemon refuses a wrong code; the button comes back enabled and relabelled 重试.
        overlay.codeField.setText("111111");
        overlay.pairButton.performClick();
        until(overlay.pairButton::isEnabled);
        assertEquals("配对没通过，配对码或端口可能已经变了", overlay.statusView.getText().toString());
        assertEquals("重试", overlay.pairButton.getText().toString());

        overlay.codeField.setText(CODE);
        overlay.pairButton.performClick();
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        until(overlay.pairButton::isEnabled);
        assertEquals("已授权，可以改卡了", overlay.statusView.getText().toString());
        // The overlay closes exactly 1500 ms after success: it is still open at 1499 ms and gone
        // after one more.
        idle(1499);
        assertNotNull(PairingOverlay.instance);
        idle(1);
        assertNull(PairingOverlay.instance);
        PairingOverlay.show(main);
        find(PairingOverlay.instance.overlayView, "×").performClick();
        assertNull(PairingOverlay.instance);
    }

    @Test
    public void xiaomiDialogValidatesThenPairs() {
        // On a Xiaomi build, entry 1 opens an AlertDialog instead, and the status line is the view
        // right after the code field.
        ShadowBuild.setManufacturer("Xiaomi");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainClickListener(main, 1).onClick(new View(main));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        TextView port = find(root, "配对端口"), code = find(root, "6 位配对码"), button = find(root, "配对");
        TextView status = next(code);
        idle(0);
        assertEquals("正在找端口…", status.getText().toString());

        // Each row holds port, code and expected status. The code is checked before the port, so
        // row one fails on the code even with no port; 70000 is above the highest TCP port, 65535.
        String[][] cases = {{"", "12345", "配对码是 6 位"}, {"", CODE, "先把端口填进来"},
                {"abc", CODE, "端口要是数字"}, {"70000", CODE, "端口超出范围"}};
        for (String[] c : cases) {
            port.setText(c[0]);
            code.setText(c[1]);
            button.performClick();
            assertEquals(c[2], status.getText().toString());
        }

        port.setText("");
        PairService.pairingPort = daemon.pairPort;
        // With the field empty and a port found, the dialog fills in the field within 900 ms.
        idle(900);
        assertEquals(String.valueOf(daemon.pairPort), port.getText().toString());
        button.performClick();
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        until(button::isEnabled);
        assertEquals("已授权", status.getText().toString());
        // Success updates both the dialog and MainActivity's status text, and the dialog closes
        // within a second.
        assertEquals("已授权", main.authStatusText.getText().toString());
        idle(1000);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void pairInputActivityShowsErrorsAndClosesOnSuccess() throws Exception {
        // Without overlay permission, entry 1 starts developer settings and, just before it,
        // PairInputActivity; the form is then built from that recorded intent.
        ShadowSettings.setCanDrawOverlays(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        new MainClickListener(main, 1).onClick(new View(main));
        Intent opened = shadowOf(main).getNextStartedActivity(); // the last one started
        assertEquals("android.settings.APPLICATION_DEVELOPMENT_SETTINGS", opened.getAction());
        opened = shadowOf(main).getNextStartedActivity();
        assertEquals(PairInputActivity.class.getName(), opened.getComponent().getClassName());
        PairInputActivity form = Robolectric.buildActivity(PairInputActivity.class, opened).setup().get();
        View root = form.getWindow().getDecorView();
        find(root, "开启「显示在其他应用上层」").performClick();
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(form).getNextStartedActivity().getAction());

        TextView port = find(root, "配对端口（留空用找到的）"), code = find(root, "6 位配对码"), button = find(root, "配对");
        TextView status = next(code);
        int closed;
        // Binding and closing a ServerSocket gives a local port that nothing listens on, so
        // pairing cannot connect and the form stays open.
        try (ServerSocket s = new ServerSocket(0)) {
            closed = s.getLocalPort();
        }
        port.setText(String.valueOf(closed));
        code.setText(CODE);
        button.performClick();
        until(button::isEnabled);
        assertEquals("连不上手机的无线调试端口，看看无线调试还开着没", status.getText().toString());
        assertFalse(form.isFinishing());

        port.setText(String.valueOf(daemon.pairPort));
        button.performClick();
        announce("_adb-tls-connect._tcp", daemon.connectPort);
        // With the daemon's own port, the form finishes after pairing succeeds.
        until(form::isFinishing);
    }
}
