/*
 * Previews one activity from the command line under Robolectric. System properties pick the screen
 * and its extras, the activity is driven to visible, an optional tap is delivered, and the decor
 * view is dumped as text and as a PNG. idle runs after start and again after the tap, so results
 * posted by worker threads land before anything is read or drawn. find and print only consider
 * views that are shown.
 */
package top.lsma.damx;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts one screen under Robolectric (MainActivity, or the class named by -Ddamx.screen), with
 * -Ddamx.plugin / -Ddamx.url as the extras plugin / url and -Ddamx.click=TEXT tapping the view
 * showing TEXT; prints the texts shown and saves the window as target/SCREEN.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    @Test
    public void launch() throws Exception {
        String name = System.getProperty("damx.screen", "MainActivity");
        Class<? extends Activity> cls = Class.forName("top.lsma.damx." + name).asSubclass(Activity.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
        if (System.getProperty("damx.plugin") != null) intent.putExtra("plugin", System.getProperty("damx.plugin"));
        if (System.getProperty("damx.url") != null) intent.putExtra("url", System.getProperty("damx.url"));
        // visible() attaches the window so the decor view is measured and laid out. Without it,
        // getWidth and getHeight stay 0 and createBitmap below throws.
        Activity a = Robolectric.buildActivity(cls, intent).setup().visible().get();
        idle();
        View root = a.getWindow().getDecorView();
        String click = System.getProperty("damx.click");
        if (click != null) {
            View v = find(root, click);
            if (v == null) throw new AssertionError("no view shows " + click);
            while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
            // The loop above moves v up to the nearest clickable ancestor, since a label inside a
            // row is usually not clickable itself. If nothing is clickable, the loop stops at the
            // decor view.
            v.performClick();
            idle();
        }
        print(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File("target/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream os = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("saved " + out.getAbsolutePath());
    }

    // Lets the screen's background work (requests on worker threads) post back and settle.
    static void idle() throws InterruptedException {
        // Twenty rounds of 100 ms real sleep plus 100 ms of looper time give worker threads about
        // 2 s of wall time and give posted or delayed main-thread tasks 2 s of clock.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    static View find(View v, String text) {
        // Matches the whole text exactly and returns the first hit in pre-order; a Button counts
        // too, since it is a TextView.
        if (v.isShown() && v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    static void print(View v) {
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println(((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
        }
    }
}
