/*
 * The launcher: three tab pages (home tools, plugin store, me) over a tab bar whose indicator
 * slides under the chosen tab. Starts the silent notice and update checks.
 */
package top.lsma.damx;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.TextView;

import app.ui.BackgroundTask;
import app.ui.ColorResources;
import app.ui.DeferredTask;
import app.ui.HomeListBuilder;
import app.ui.MainClickListener;
import app.ui.MenuClickListener;
import app.ui.PluginListBuilder;
import app.ui.SlideAnimatorListener;
import app.ui.StatusCallback;
import app.ui.VersionCheckTask;

public class MainActivity extends Activity {
    public HomeListBuilder homeListBuilder;
    public TextView authStatusText;
    public View tabIndicator;
    public int currentTab;
    public View[] pages;
    public TextView[] tabs;
    public ValueAnimator slide;

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        View content = getLayoutInflater().inflate(R.layout.activity_main, null);
        setContentView(content);
        pages = new View[]{findViewById(R.id.page_home), findViewById(R.id.page_store), findViewById(R.id.page_me)};
        tabs = new TextView[]{findViewById(R.id.tab_home), findViewById(R.id.tab_store), findViewById(R.id.tab_me)};
        for (int i = 0; i < 3; i++) tabs[i].setOnClickListener(new MainClickListener(this, i + 2));
        tabIndicator = findViewById(R.id.tab_indicator);
        // The indicator's width is known only after layout: keep it under the current tab.
        tabIndicator.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                if (r - l != or - ol) v.setTranslationX(currentTab * v.getWidth());
            }
        });

        homeListBuilder = new HomeListBuilder(this, content);
        homeListBuilder.refresh();
        new PluginListBuilder(this, content).refresh();

        authStatusText = findViewById(R.id.auth_status);
        findViewById(R.id.me_notice).setOnClickListener(new MainClickListener(this, 0));
        findViewById(R.id.me_pair).setOnClickListener(new MainClickListener(this, 1));
        findViewById(R.id.me_update).setOnClickListener(new MenuClickListener(this, findViewById(R.id.me_update_text), 2));
        findViewById(R.id.me_about).setOnClickListener(new MainClickListener(this, 5));

        selectTab(0, false);
        if ("store".equals(getIntent().getStringExtra("tab"))) content.post(new VersionCheckTask(this, 1));

        new Thread(new BackgroundTask(getApplicationContext(), this, true)).start();
        new Thread(new BackgroundTask(this, true, null)).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        new StatusCallback(this, 0).updateState();
    }

    /** Colours the tab buttons, slides the indicator under tab index and shows its page. */
    public void selectTab(int index, boolean animate) {
        for (int i = 0; i < 3; i++) {
            tabs[i].setTextColor(i == index ? ColorResources.colorAccent(this) : ColorResources.colorInk3Main(this));
        }
        float target = index * tabIndicator.getWidth();
        if (slide != null) slide.cancel();
        if (animate) {
            slide = ValueAnimator.ofFloat(tabIndicator.getTranslationX(), target);
            slide.setDuration(220L);
            slide.addUpdateListener(new SlideAnimatorListener(this));
            slide.start();
        } else {
            tabIndicator.setTranslationX(target);
        }
        currentTab = index;
        showTab(index, animate);
    }

    public void showTab(int index, boolean animate) {
        for (int i = 0; i < 3; i++) pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
        if (animate) {
            pages[index].setAlpha(0f);
            pages[index].animate().alpha(1f).setDuration(180L).start();
        }
    }

    public static void onTap(View view) {
        tapFeedback(view);
        playClickSound(view);
    }

    public static void tapFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
    }

    public static void clickFeedback(View view) {
        view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        playClickSound(view);
    }

    public static void playClickSound(View view) {
        view.playSoundEffect(SoundEffectConstants.CLICK);
    }

    /** Presses the view down a little; DeferredTask mode 0 springs it back. */
    public static void bounceThenRun(View view) {
        playClickSound(view);
        view.animate().cancel();
        view.animate().scaleX(0.94f).scaleY(0.94f).setDuration(90L).withEndAction(new DeferredTask(view, 0)).start();
    }
}
