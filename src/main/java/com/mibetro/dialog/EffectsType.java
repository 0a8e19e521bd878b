/*
 * Entrance animations for a dialog's content view. Each constant builds an AnimatorSet, and start
 * applies one duration to the whole set before playing it.
 */
package com.mibetro.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 对话框出现时的动画
 */
public enum EffectsType {

    /** 淡入 */
    Fadein {
        @Override
        AnimatorSet createAnimator(View view) {
            AnimatorSet set = new AnimatorSet();
            set.play(ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
            return set;
        }
    },

    /** 从下方滑入 */
    SlideBottom {
        @Override
        AnimatorSet createAnimator(View view) {
            // Starts 300 dp below its place, converted to pixels (density 2 gives 600 px), and
            // slides up to 0 while fading in.
            float distance = 300 * view.getResources().getDisplayMetrics().density;
            AnimatorSet set = new AnimatorSet();
            set.playTogether(ObjectAnimator.ofFloat(view, "translationY", distance, 0f),
                    ObjectAnimator.ofFloat(view, "alpha", 0f, 1f));
            return set;
        }
    };

    abstract AnimatorSet createAnimator(View view);

    /** 在 view 上播放动画，duration 为毫秒 */
    void start(View view, long duration) {
        AnimatorSet set = createAnimator(view);
        // The set's duration overrides each child animator, so both animations run in step.
        set.setDuration(duration);
        set.start();
    }
}
