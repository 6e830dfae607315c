/*
 * Runs view animations on a dialog's content view as it opens and closes, and fades a colour
 * window background in step. onAttachedToWindow plays the enter animation, and dismiss plays the
 * exit animation and closes the dialog only when it ends. fadeBackground takes each animation's
 * duration and interpolator, so the content and the background move together. It remembers the
 * background's first alpha so that every fade-in returns to that value.
 */
package app.dialog;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;

import app.support.FileLogger;

public class AnimatedDialog extends Dialog {

    /**
     * Animation resource ids; 0 means no animation. Both are used only when contentView is also
     * set.
     */
    public int enterAnimRes, exitAnimRes;

    public View contentView;

    /**
     * Alpha of the colour background when first seen; -1 until then.
     */
    private int backgroundAlpha = -1;

    public AnimatedDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    @Override
    public void dismiss() {
        FileLogger.debug("EXDialog", "dismiss animation=" + exitAnimRes +
                "; view=" + contentView);
        // Without an exit animation, a content view, or an attached view, the dialog closes at
        // once.
        if (exitAnimRes != 0 && contentView != null && contentView.isAttachedToWindow()) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), exitAnimRes);
            contentView.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Calls Dialog.dismiss directly; calling this override again would start the
                    // exit animation once more.
                    AnimatedDialog.super.dismiss();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            // Runs with the same timing as the content animation, so the background reaches 0 as
            // the content leaves.
            fadeBackground(animation.getDuration(), animation.getInterpolator(), false);
        } else {
            super.dismiss();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (enterAnimRes != 0 && contentView  != null) {
            Animation animation = AnimationUtils.loadAnimation(getContext(), enterAnimRes);
            contentView.startAnimation(animation);
            fadeBackground(animation.getDuration(), animation.getInterpolator(), true);
        }
    }

    /**
     * Animates the decor background alpha between 0 and its first-seen value; non-colour or fully
     * transparent backgrounds are left alone.
     */
    public void fadeBackground(long duration, TimeInterpolator interpolator, boolean fadeIn) {
        Drawable bg = getWindow().getDecorView().getBackground();
        final ColorDrawable colorDrawable;
        // The first colour background seen sets the target alpha. Later calls keep that value even
        // after fades have changed the drawable's alpha.
        if (bg instanceof ColorDrawable && backgroundAlpha < 0) {
            backgroundAlpha = ((ColorDrawable) bg).getAlpha();
        }
        if (bg instanceof ColorDrawable && backgroundAlpha != 0) {
            colorDrawable = (ColorDrawable) bg;
            ValueAnimator animator;
            // The fade-out starts from the current alpha. If an unfinished fade-in left the alpha
            // at 80 with a target of 153, it runs 80→0 instead of jumping to 153 first.
            int alpha = colorDrawable.getAlpha();
            if (fadeIn) {
                // The fade-in always starts from 0 and ends at the remembered alpha, for example
                // 0→153.
                animator = ValueAnimator.ofInt(0, backgroundAlpha);
            } else {
                animator = ValueAnimator.ofInt(alpha, 0);
            }
            animator.setDuration(duration);
            animator.setInterpolator(interpolator);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    int alpha = (int) valueAnimator.getAnimatedValue();
                    colorDrawable.setAlpha(alpha);
                }
            });
            animator.start();
        }
    }
}
