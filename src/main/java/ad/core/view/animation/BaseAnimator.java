/*
 * Subclasses supply the animators, and start builds a fresh AnimatorSet from a new createAnimators
 * call each time, then plays them all at once. addAnimator only sets repeat options on the
 * animator it is given and keeps no reference to it, so createAnimators must still return that
 * animator.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * One animation of a template widget: the subclass builds its animators, start runs them together.
 */
public abstract class BaseAnimator {
    public View target;
    public final AnimationSpec spec;
    public AnimatorSet animatorSet;

    public BaseAnimator(View target, AnimationSpec spec) {
        this.target = target;
        this.spec = spec;
    }

    public abstract ArrayList<Animator> createAnimators();

    /**
     * Applies the spec's repeat count (negative repeats forever) and, for the alternate directions,
     * plays every other run backwards.
     */
    public void addAnimator(ObjectAnimator animator) {
        animator.setRepeatCount(spec.repeatCount < 0 ? ValueAnimator.INFINITE : spec.repeatCount);
        if ("alternate".equals(spec.direction) || "alternate-reverse".equals(spec.direction)) {
            // With a repeat count of 0, REVERSE changes nothing, because it only affects repeats.
            animator.setRepeatMode(ValueAnimator.REVERSE);
        }
    }

    public void start() {
        animatorSet = new AnimatorSet();
        animatorSet.playTogether(createAnimators());
        animatorSet.start();
    }
}
