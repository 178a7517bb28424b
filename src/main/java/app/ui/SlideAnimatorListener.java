/*
 * On every animation frame, moves MainActivity's tab indicator sideways to the animator's current
 * value; the animator must produce Float values or the cast fails.
 */
package app.ui;

import android.animation.ValueAnimator;

import top.lsma.damx.MainActivity;

public final class SlideAnimatorListener implements ValueAnimator.AnimatorUpdateListener {
    public final MainActivity activity;

    public SlideAnimatorListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator a) {
        activity.tabIndicator.setTranslationX((Float) a.getAnimatedValue());
    }

}
