/*
 * Shows one floating pairing-code window above other apps, built entirely in code and kept in the
 * static instance so that repeat calls reuse it. show checks the platform level and the overlay
 * permission, creates the object, sets offsetY and then builds the view. createOverlayView hands
 * the window to addOverlay, and only if the view is still present afterwards does it start
 * updateRunnable on the main-thread handler, prefill the last saved code and schedule
 * FocusRunnable. dismiss undoes this in reverse: it cancels pending refreshes, removes the window
 * and clears instance, so the next show builds a fresh window.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.InputType;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import top.lsma.damx.R;

// 盖在其他应用上方的配对码输入窗口（TYPE_APPLICATION_OVERLAY），
// 只在 Android 8.0 及以上、且已有悬浮窗权限（canDrawOverlays）时显示。
public final class PairingOverlay {

    /**
     * The one live overlay, or null. show sets it; dismiss clears it, and so does addOverlay when
     * the window cannot be attached.
     */
    public static PairingOverlay instance;

    public final Context appContext;
    public final WindowManager windowManager;
    /**
     * updateRunnable is posted through this handler, and dismiss cancels it through the same
     * handler, so both must use this instance.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public LinearLayout overlayView;
    public EditText codeField;
    public TextView statusView;
    public TextView pairButton;

    public boolean started;

    /**
     * Created once per overlay and reused, so the removeCallbacks call in dismiss matches every
     * post of it.
     */
    public final StatusUpdater updateRunnable;

    public PairingOverlay(Context context) {
        this.appContext = context.getApplicationContext();
        this.windowManager = (WindowManager) appContext.getSystemService(Context.WINDOW_SERVICE);
        this.updateRunnable = new StatusUpdater(this);
    }

    /**
     * Returns without any signal below Android 8.0 or without overlay permission. If a window
     * already exists it is not rebuilt: only the status line is set and the keyboard is requested
     * again for codeField.
     */
    public static void show(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O || !Settings.canDrawOverlays(context)) {
            return;
        }
        if (instance != null) {
            // 窗口已在显示：标记已打开，并重新弹出键盘
            if (instance.overlayView != null) {
                if (instance.statusView != null) {
                    instance.statusView.setText("已打开");
                }
                InputMethodManager imm = (InputMethodManager) instance.appContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null && instance.codeField != null) {
                    imm.showSoftInput(instance.codeField, InputMethodManager.SHOW_IMPLICIT);
                }
            }
            return;
        }
        instance = new PairingOverlay(context);
        // offsetY must be set before createOverlayView, because that method copies it into the
        // window's y position. For example, at density 2.75, dpToPx(90) gives 248 px below the top
        // edge.
        instance.offsetY = instance.dpToPx(90);
        instance.createOverlayView();
    }

    /**
     * Does nothing when no overlay exists. Removal exceptions are swallowed, so a window that is
     * already gone still lets instance be cleared.
     */
    public static void dismiss() {
        PairingOverlay overlay = instance;
        if (overlay == null) return;
        overlay.handler.removeCallbacks(overlay.updateRunnable);
        LinearLayout view = overlay.overlayView;
        if (view != null && overlay.windowManager != null) {
            try { overlay.windowManager.removeView(view); } catch (Exception ignored) {}
        }
        overlay.overlayView = null;
        instance = null;
    }

    /**
     * Vertical distance in pixels from the top edge. show sets it before the view is built.
     */
    public int offsetY;

    /**
     * Builds the card from top to bottom: a title row with a close button, a status line, a
     * six-digit numeric field and the pair button.
     */
    private void createOverlayView() {
        LinearLayout layout = new LinearLayout(appContext);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xF2FFFCF5);
        layout.setPadding(dpToPx(18), dpToPx(14), dpToPx(18), dpToPx(14));

        LinearLayout titleRow = new LinearLayout(appContext);
        titleRow.setOrientation(LinearLayout.HORIZONTAL);
        titleRow.setGravity(Gravity.CENTER_VERTICAL);
        TextView title = new TextView(appContext);
        title.setText("无线调试配对");
        title.setTextSize(15);
        title.setTextColor(0xFF2B241C);
        title.getPaint().setFakeBoldText(true);
        // A zero width with weight 1 lets the title fill the rest of the row, which pushes the
        // close button to the right edge.
        titleRow.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        TextView closeButton = new TextView(appContext);
        closeButton.setText("×");
        closeButton.setTextSize(20);
        closeButton.setTextColor(0xFF6D6154);
        closeButton.setPadding(dpToPx(10), 0, dpToPx(4), 0);
        closeButton.setOnClickListener(new RetryClickListener());
        titleRow.addView(closeButton);
        layout.addView(titleRow);

        statusView = new TextView(appContext);
        statusView.setTextSize(12);
        statusView.setTextColor(0xFF9C5A12);
        statusView.setPadding(0, dpToPx(4), 0, 0);
        layout.addView(statusView);

        codeField = new EditText(appContext);
        codeField.setHint("6 位配对码");
        codeField.setTextSize(18);
        codeField.setTextColor(0xFF2B241C);
        codeField.setHintTextColor(0xFFAEA18D);
        codeField.setSingleLine(true);
        codeField.setGravity(Gravity.CENTER);
        // The numeric keyboard and LengthFilter(6) together hold the field to at most six digits,
        // which matches the prefill check below.
        codeField.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeField.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
        codeField.setBackgroundResource(R.drawable.bg_field);
        codeField.setPadding(dpToPx(12), dpToPx(10), dpToPx(12), dpToPx(10));
        LinearLayout.LayoutParams fieldParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(52));
        fieldParams.topMargin = dpToPx(8);
        layout.addView(codeField, fieldParams);

        pairButton = new TextView(appContext);
        pairButton.setText("配对");
        pairButton.setTextSize(15);
        pairButton.setTextColor(Color.WHITE);
        pairButton.setGravity(Gravity.CENTER);
        pairButton.setBackgroundResource(R.drawable.bg_btn_accent);
        pairButton.getPaint().setFakeBoldText(true);
        pairButton.setOnClickListener(new ClickDispatcher(this, 3));
        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(44));
        buttonParams.topMargin = dpToPx(10);
        layout.addView(pairButton, buttonParams);

        // The window is 260 dp wide, for example 520 px at density 2.0, and as tall as its
        // content. FLAG_NOT_TOUCH_MODAL lets touches outside the card reach the apps behind it,
        // and FLAG_WATCH_OUTSIDE_TOUCH still reports them. Leaving out FLAG_NOT_FOCUSABLE keeps
        // the window focusable, so the code field can take keyboard input.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                dpToPx(260),
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                        | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.y = offsetY;
        params.x = 0;
        params.flags |= WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
        // ADJUST_RESIZE lets the window shrink when the soft keyboard opens instead of being
        // covered by it.
        params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;

        overlayView = layout;
        // addOverlay may set overlayView to null on failure, which is why the next block checks it
        // again.
        addOverlay(params);

        if (overlayView != null) {
            handler.post(updateRunnable);
            // 把上次保存的配对码回填进来。
            String lastCode = appContext.getSharedPreferences("adb_link", Context.MODE_PRIVATE)
                    .getString("lastCode", "");
            // Only a saved value of exactly six characters is restored. A missing key yields a
            // default that fails this check, so it is skipped.
            if (lastCode != null && lastCode.length() == 6) {
                codeField.setText(lastCode);
            }
            // FocusRunnable runs 300 ms later on codeField's message queue.
            codeField.postDelayed(new FocusRunnable(this, 1), 300);
        }
    }

    // 添加失败时先尝试移除再重加一次；仍失败就放弃这个实例。
    public final void addOverlay(WindowManager.LayoutParams params) {
        try {
            windowManager.addView(overlayView, params);
        } catch (Exception first) {
            try { windowManager.removeView(overlayView); } catch (Exception ignored) {}
            try {
                windowManager.addView(overlayView, params);
            } catch (Exception second) {
                overlayView = null;
                instance = null;
            }
        }
    }

    /**
     * Scales dp by the display density and rounds half up. For example, 14 dp at density 2.625
     * gives 36.75 + 0.5 = 37.25, which truncates to 37.
     */
    public final int dpToPx(float dp) {
        return (int) (dp * appContext.getResources().getDisplayMetrics().density + 0.5f);
    }
}
