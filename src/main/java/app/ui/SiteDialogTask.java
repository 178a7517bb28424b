/*
 * Runs one of three jobs, chosen by kind, with first and second carrying that job's inputs. Kind 0
 * builds and shows the share dialog for a site on the calling thread. Kind 1 shrinks an image file
 * to JPEG and uploads it for QR recognition. Any other kind looks up a site by share code. The two
 * network jobs block on DebugPairingUtil.postForm and hand their outcome back by posting a
 * runnable to a main handler, so they need a worker thread; kind 0 builds views and must run on
 * the UI thread. In kind 0, a ShareDialogHolder gathers the views and dialog that the click, text
 * and focus listeners later share.
 */
package app.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.text.InputFilter;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

import top.lsma.damx.ExpressActivity;
import top.lsma.damx.R;

// 0：站点分享弹窗；1：压缩图片后上传识别二维码；其余：按分享码查询站点。
public final class SiteDialogTask implements Runnable {

    /**
     * Picks the branch in run: the path-and-callback constructor fixes it at 1, and any value
     * other than 0 or 1 means share-code lookup.
     */
    public final int kind; // 0=分享弹窗 1=扫码 其余=查码
    /**
     * For kind 0 an ExpressActivity, for kind 1 an image file path, otherwise the share code
     * string; run casts it without checking, so a mismatched type throws ClassCastException.
     */
    public final Object first;
    /**
     * For kind 0 the Site to share, for kind 1 a PairResultCallback, otherwise a ResultCallback2
     * that receives the lookup outcome.
     */
    public final Object second;

    /**
     * The Context argument is not kept; only the path and callback are stored, with kind fixed at
     * 1.
     */
    public SiteDialogTask(Context c, String path, PairResultCallback cb) {
        kind = 1;
        first = path;
        second = cb;
    }

    public SiteDialogTask(Object first, Object second, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public final void run() {
        // Local copies of the final fields, read by all three branches.
        final Object first = this.first, second = this.second;
        switch (kind) {
            case 0: { // 分享弹窗
                final ExpressActivity act = (ExpressActivity) first;
                final Site site = (Site) second;
                // Closes the site dropdown if it is open, so it does not stay on screen under the
                // dialog.
                if (act.sitePopup != null && act.sitePopup.isShowing()) act.sitePopup.dismiss();

                // The holder is built before the finishing check, and every listener below
                // receives the same instance, so each one reads and updates the same input, code
                // view, button and dialog.
                final ShareDialogHolder hh = new ShareDialogHolder(act, act.siteDb, site, new PddSite(act));
                // Returns before any view is built when the activity is finishing, so no dialog
                // gets attached to an activity that is closing.
                if (act.isFinishing()) return;

                // layout
                LinearLayout root = new LinearLayout(act);
                root.setOrientation(LinearLayout.VERTICAL);
                root.setClipChildren(false);
                root.setClipToPadding(false);
                root.setPadding(hh.dpToPx(22), hh.dpToPx(26), hh.dpToPx(22), hh.dpToPx(18));
                GradientDrawable rootBg = new GradientDrawable();
                rootBg.setColor(Color.WHITE);
                rootBg.setCornerRadius(hh.dpToPx(20));
                root.setBackground(rootBg);

                TextView tvTitle = new TextView(act);
                String siteName = site.name;
                tvTitle.setText(siteName);
                tvTitle.setTextSize(17);
                tvTitle.setTextColor(0xFF2B241C);
                tvTitle.getPaint().setFakeBoldText(true);
                TextView tvUrl = new TextView(act);
                String siteUrl = site.url;
                // Shows at most 44 characters of the URL: a 60-character URL displays its first 44
                // characters plus an ellipsis, and the full URL is left untouched in site.
                tvUrl.setText(siteUrl.length() > 44 ? siteUrl.substring(0, 44) + "…" : siteUrl);
                tvUrl.setTextSize(12);
                tvUrl.setTextColor(0xFFAEA18D);
                tvUrl.setPadding(0, hh.dpToPx(4), 0, 0);

                // floating-label input for the site name (max 6 chars)
                FrameLayout dlgInput = new FrameLayout(act);
                dlgInput.setClipChildren(false);
                dlgInput.setClipToPadding(false);
                LinearLayout.LayoutParams inputLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, hh.dpToPx(56));
                inputLp.topMargin = hh.dpToPx(26);
                dlgInput.setLayoutParams(inputLp);

                hh.input = new EditText(act);
                hh.input.setText(siteName);
                hh.input.setTextSize(15);
                hh.input.setTextColor(0xFF2B241C);
                hh.input.setSingleLine(true);
                hh.input.setMaxLines(1);
                // Caps what the user types at 6 characters, matching the label on the surrounding
                // section.
                hh.input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
                hh.input.setBackgroundResource(R.drawable.bg_field);
                hh.input.setPadding(hh.dpToPx(14), hh.dpToPx(18), hh.dpToPx(14), hh.dpToPx(4));
                // Puts the cursor after the prefilled name so typing appends to it.
                hh.input.setSelection(hh.input.getText().length());
                hh.input.setHint(" ");
                dlgInput.addView(hh.input, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // This TextView is the floating label that sits over the input inside the same
                // FrameLayout; it is stored on the holder so syncHint can restyle it.
                hh.nameLabel = new TextView(act);
                hh.nameLabel.setText("站点名称");
                hh.nameLabel.setTextSize(15);
                hh.nameLabel.setTextColor(0xFFAEA18D);
                FrameLayout.LayoutParams hintLp = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                hintLp.leftMargin = hh.dpToPx(15);
                hintLp.gravity = Gravity.CENTER_VERTICAL;
                dlgInput.addView(hh.nameLabel, hintLp);

                // label sync on text and focus changes
                final Runnable syncHint = new DeferredTask(hh, 7);
                // The same syncHint runnable serves both listeners, so text edits and focus
                // changes put the label into the same state.
                hh.input.addTextChangedListener(new RunnableTextWatcher(syncHint, 1));
                hh.input.setOnFocusChangeListener(new RunnableFocusListener(syncHint, 1));

                // code row: code text + copy button
                LinearLayout codeRow = new LinearLayout(act);
                codeRow.setOrientation(LinearLayout.HORIZONTAL);
                codeRow.setGravity(Gravity.CENTER_VERTICAL);
                codeRow.setPadding(hh.dpToPx(14), hh.dpToPx(12), hh.dpToPx(10), hh.dpToPx(12));
                GradientDrawable codeBg = new GradientDrawable();
                codeBg.setColor(0xFFF7E3C4);
                codeBg.setCornerRadius(hh.dpToPx(14));
                codeRow.setBackground(codeBg);
                LinearLayout.LayoutParams codeLp = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                codeLp.topMargin = hh.dpToPx(12);
                codeRow.setLayoutParams(codeLp);
                // Stays hidden until a share code exists; the check below reveals it for a site
                // that already has one, and the generate button's listener receives codeRow so it
                // can reveal it later.
                codeRow.setVisibility(View.GONE);

                LinearLayout codeCol = new LinearLayout(act);
                codeCol.setOrientation(LinearLayout.VERTICAL);
                codeRow.addView(codeCol, new LinearLayout.LayoutParams(0,
                        ViewGroup.LayoutParams.WRAP_CONTENT, 1));
                TextView tvLabel = new TextView(act);
                tvLabel.setText("分享码");
                tvLabel.setTextSize(11);
                tvLabel.setTextColor(0xFF9C5A12);
                codeCol.addView(tvLabel);
                // The row of dashes is the placeholder until a code is known.
                hh.codeView = new TextView(act);
                hh.codeView.setText("--------");
                hh.codeView.setTextSize(23);
                hh.codeView.setTextColor(0xFF2B241C);
                hh.codeView.setLetterSpacing(0.14f);
                hh.codeView.getPaint().setFakeBoldText(true);
                codeCol.addView(hh.codeView);

                TextView tvCopy = new TextView(act);
                tvCopy.setText("复制");
                tvCopy.setTextSize(14);
                tvCopy.setTextColor(0xFFC2731C);
                tvCopy.setGravity(Gravity.CENTER);
                tvCopy.setPadding(hh.dpToPx(14), hh.dpToPx(8), hh.dpToPx(14), hh.dpToPx(8));
                GradientDrawable copyBg = new GradientDrawable();
                copyBg.setColor(0xFFFFFCF5);
                copyBg.setCornerRadius(hh.dpToPx(10));
                tvCopy.setBackground(copyBg);
                // Copy and save both use ActionClickListener2 on the same holder and differ only
                // by action (0 here, 1 for save).
                tvCopy.setOnClickListener(new ActionClickListener2(hh, 0));
                codeRow.addView(tvCopy);

                // action buttons
                hh.shareBtn = new TextView(act);
                hh.shareBtn.setText("生成分享码");
                hh.shareBtn.setTextSize(15);
                hh.shareBtn.setTextColor(0xFF2B241C);
                hh.shareBtn.setGravity(Gravity.CENTER);
                hh.shareBtn.setBackgroundResource(R.drawable.bg_btn_outline);
                hh.shareBtn.setClickable(true);
                LinearLayout.LayoutParams lgen = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, hh.dpToPx(46));
                lgen.topMargin = hh.dpToPx(16);
                hh.shareBtn.setLayoutParams(lgen);

                TextView tvSave = new TextView(act);
                tvSave.setText("保存");
                tvSave.setTextSize(15);
                tvSave.setTextColor(Color.WHITE);
                tvSave.setGravity(Gravity.CENTER);
                tvSave.setBackgroundResource(R.drawable.bg_btn_accent);
                tvSave.setClickable(true);
                LinearLayout.LayoutParams lsave = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, hh.dpToPx(48));
                lsave.topMargin = hh.dpToPx(10);
                tvSave.setLayoutParams(lsave);

                // Starts empty below the buttons; only listeners holding the holder can put text
                // into it.
                hh.errorText = new TextView(act);
                hh.errorText.setTextSize(12);
                hh.errorText.setTextColor(0xFFAEA18D);
                hh.errorText.setGravity(Gravity.CENTER);
                hh.errorText.setPadding(0, hh.dpToPx(10), 0, 0);

                root.addView(tvTitle);
                root.addView(tvUrl);
                root.addView(dlgInput);
                root.addView(codeRow);
                root.addView(hh.shareBtn);
                root.addView(tvSave);
                root.addView(hh.errorText);

                // A site that already has a share code opens with the code visible, and the
                // generate button relabelled to copy.
                if (hh.shareCode != null && !hh.shareCode.isEmpty()) {
                    codeRow.setVisibility(View.VISIBLE);
                    hh.codeView.setText(hh.shareCode);
                    hh.shareBtn.setText("复制分享码");
                }
                hh.shareBtn.setOnClickListener(new MenuClickListener(hh, codeRow, 3));
                tvSave.setOnClickListener(new ActionClickListener2(hh, 1));

                // The dialog is stored on the holder so listeners can close it after saving or
                // copying.
                hh.dialog = new AlertDialog.Builder(act).setView(root).create();
                hh.dialog.setCanceledOnTouchOutside(true);
                Window w = hh.dialog.getWindow();
                if (w != null) {
                    // A transparent window background leaves the root's rounded white
                    // GradientDrawable as the only visible card.
                    w.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    w.setDimAmount(0.45f);
                    // dim everything behind the card
                    w.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                    // shift content up when the keyboard opens
                    w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                }
                // Shown before syncHint runs, so the label's first update happens with the views
                // already laid out in the window.
                hh.dialog.show();

                // initial label state
                syncHint.run();
                return;
            }
            // Reads only the image header first, then decodes at a reduced size and re-encodes it
            // as JPEG, so a large photo never has to be loaded at full resolution.
            case 1: { // 扫码：压缩图片后上传识别
                String path = (String) first;
                String type = "text";
                byte[] jpeg;
                try {
                    BitmapFactory.Options bounds = new BitmapFactory.Options();
                    bounds.inJustDecodeBounds = true;
                    // With inJustDecodeBounds set, this call fills only outWidth and outHeight and
                    // returns no bitmap.
                    BitmapFactory.decodeFile(path, bounds);
                    int longest = Math.max(bounds.outWidth, bounds.outHeight);
                    // A longest side that is not positive means the header could not be read, so
                    // jpeg stays null and the failure callback runs.
                    if (longest > 0) {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        int sample = 1;
                        while (longest / sample > 1600) sample *= 2;
                        // The sample doubles until the longest side fits within 1600: for
                        // 4000x3000, 4000 gives 2000 at sample 2 and 1000 at sample 4, so the
                        // image decodes at about 1000x750.
                        opts.inSampleSize = sample;
                        Bitmap bitmap = BitmapFactory.decodeFile(path, opts);
                        if (bitmap != null) {
                            int width = bitmap.getWidth();
                            int height = bitmap.getHeight();
                            // A second, exact pass for cases where the decoder output is still
                            // larger than 1600: a 2000x1000 bitmap gets scale 0.8 and becomes
                            // 1600x800.
                            if (Math.max(width, height) > 1600) {
                                float scale = 1600f / Math.max(width, height);
                                Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (width * scale),
                                        (int) (height * scale), true);
                                // createScaledBitmap can return the same instance, so the original
                                // is recycled only when a new bitmap was produced.
                                if (scaled != bitmap) bitmap.recycle();
                                bitmap = scaled;
                            }
                            ByteArrayOutputStream out = new ByteArrayOutputStream();
                            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
                            bitmap.recycle();
                            jpeg = out.toByteArray();
                        } else {
                            jpeg = null;
                        }
                    } else {
                        jpeg = null;
                    }
                } catch (Exception | OutOfMemoryError e) {
                    // Any decode failure, including running out of memory on a huge image, ends
                    // with jpeg set to null.
                    jpeg = null;
                }
                Handler handler = MainHandler.mainHandler;
                PairResultCallback callback = (PairResultCallback) second;
                if (jpeg == null) {
                    // The failure path posts DeferredTask action 6 with the callback instead
                    // of a ResultRunnable; no request is sent.
                    handler.post(new DeferredTask(callback, 6));
                } else {
                    String errMsg;
                    String text = null;
                    try {
                        // The JPEG is Base64-encoded without line breaks and then URL-encoded,
                        // because '+', '/' and '=' in Base64 would otherwise be changed in a form
                        // body.
                        String response = DebugPairingUtil.postForm("https://api.sitehub.example/Qr_link/",
                                "apikey=&img=" + URLEncoder.encode(Base64.encodeToString(jpeg, Base64.NO_WRAP), "UTF-8"));
                        // An empty body gets its own message and is never handed to JSONObject.
                        if (response.isEmpty()) {
                            errMsg = "接口没回应，稍后再试";
                        } else {
                            JSONObject json = new JSONObject(response);
                            // A missing code defaults to 1, so only an explicit 0 counts as
                            // success.
                            if (json.optInt("code", 1) != 0) {
                                errMsg = json.optString("msg", "识别失败");
                            } else {
                                JSONObject d = json.optJSONObject("data");
                                // When data is absent, text becomes empty and type keeps its
                                // "text" default; an empty text is reported as nothing found, and
                                // text is still passed through as an empty string.
                                text = d != null ? d.optString("text", "") : "";
                                if (d != null) type = d.optString("type", "text");
                                errMsg = text.isEmpty() ? "没读到内容" : null;
                            }
                        }
                    } catch (Exception ex) {
                        // Network and JSON errors alike are reported with the exception's simple
                        // class name appended to the message.
                        errMsg = "连不上服务器（" + ex.getClass().getSimpleName() + "）";
                    }
                    // errMsg is null exactly when text is non-empty, so the posted runnable can
                    // tell success from failure by errMsg alone.
                    handler.post(new ResultRunnable(errMsg, callback, text, type));
                }
                return;
            }
            default: { // 查分享码
                String result = null, url = null, name = null, errMsg;
                try {
                    String response = DebugPairingUtil.postForm("https://app.sitehub.example/api/share.php",
                            "action=get&code=" + URLEncoder.encode((String) first, "UTF-8"));
                    // An empty response is not checked here: new JSONObject on an empty string
                    // throws, so it surfaces as the connection message ending in JSONException.
                    JSONObject json = new JSONObject(response);
                    if (json.optInt("code", 1) != 0) {
                        errMsg = json.optString("msg", "没找到这个码");
                    } else {
                        JSONObject d = json.optJSONObject("data");
                        if (d != null) {
                            // optString returns an empty string for a missing key, so on success
                            // result, url and name are never null; on every failure path all three
                            // stay null.
                            result = d.optString("code");
                            url = d.optString("url");
                            name = d.optString("name");
                            errMsg = null;
                        } else {
                            errMsg = "没拿到站点信息";
                        }
                    }
                } catch (Exception ex) {
                    String err = ex.getClass().getSimpleName();
                    errMsg = "连不上服务器（" + err + "）";
                    name = null;
                }
                // The outcome reaches the callback by posting through MainHandler.mainHandler, so
                // the callback runs on that handler's thread and not on this worker.
                MainHandler.mainHandler.post(new ResultRunnable(errMsg, (ResultCallback2) second, result, url, name, 0));
                return;
            }
        }
    }
}
