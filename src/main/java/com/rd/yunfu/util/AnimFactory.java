/*
 * Plays short show and hide animations on a view through the nineoldandroids animator classes.
 * animateIn makes the view visible, then scales it up from 90% and fades it in. animateOut scales
 * it down to 80% and fades it out, then sets it GONE when the animation ends. Each call builds and
 * starts a new AnimatorSet of three animators played together.
 */
package com.rd.yunfu.util;

import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimFactory {

    /**
     * Duration in milliseconds for both animator sets.
     */
    final static int ANIM_DURATION = 200;

    public static void animateIn(final View view) {

        // Set before starting, so the fade-in is not hidden by an invisible or gone view.
        view.setVisibility(View.VISIBLE);
        final ObjectAnimator scaleXIn = ObjectAnimator.ofFloat(view, "ScaleX", 0.9f, 1f);
        final ObjectAnimator scaleYIn = ObjectAnimator.ofFloat(view, "ScaleY", 0.9f, 1f);
        final ObjectAnimator alphaIn = ObjectAnimator.ofFloat(view, "alpha", 0f, 1f);

        final AnimatorSet inAnimatorSet = new AnimatorSet();
        inAnimatorSet.playTogether(scaleXIn, scaleYIn, alphaIn);
        inAnimatorSet.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Visible again at the end, leaving the view shown once the set finishes.
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        inAnimatorSet.setDuration(ANIM_DURATION);
        inAnimatorSet.start();

    }

    public static void animateOut(final View view) {
        final ObjectAnimator scaleXOut = ObjectAnimator.ofFloat(view, "ScaleX", 1f, 0.8f);
        final ObjectAnimator scaleYOut = ObjectAnimator.ofFloat(view, "ScaleY", 1f, 0.8f);
        final ObjectAnimator alphaOut = ObjectAnimator.ofFloat(view, "alpha", 1f, 0f);
        final AnimatorSet outAnimatorSet = new AnimatorSet();
        outAnimatorSet.playTogether(scaleXOut, scaleYOut, alphaOut);
        outAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Set GONE only after the fade ends, so the view still looks faded rather than
                // vanishing at once. After that it no longer takes up layout space.
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        outAnimatorSet.setDuration(ANIM_DURATION);
        outAnimatorSet.start();
    }
}
