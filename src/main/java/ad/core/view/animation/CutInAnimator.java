/*
 * Slides the target in from a rightward offset equal to its layout width while fading it from
 * transparent to opaque, with both animations using the spec's duration.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 切入动画
 */
public final class CutInAnimator extends BaseAnimator {

    public CutInAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {

        // The offset comes from the layout-param width, not the measured width, so MATCH_PARENT or
        // WRAP_CONTENT yields their small negative constants.
        int left = target.getLayoutParams().width;
        // Setting the offset up front means the view is already displaced at the first frame.
        target.setTranslationX(left);

        // Duration is scaled by 1000 to the milliseconds setDuration takes; for example, 0.5
        // becomes 500.
        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(target, "translationX", left, 0)
                .setDuration((int) (spec.duration * 1_000.0));

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(translateXAnim);
        list.add(translateXAnim);

        addAnimator(alphaAnim);
        list.add(alphaAnim);

        return list;
    }
}
