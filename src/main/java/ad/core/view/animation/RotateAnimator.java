/*
 * Spins the target one full clockwise turn, from 0 to 360 degrees of rotation, over the spec's
 * duration.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 旋转动画
 */
public final class RotateAnimator extends BaseAnimator {

    public RotateAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {

        // Rotation always starts from 0, so a view already rotated to 45 degrees jumps back to 0
        // on the first frame.
        ObjectAnimator rotateAnim = ObjectAnimator.ofFloat(target, "rotation", 0.0f, 360.0f)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(rotateAnim);
        list.add(rotateAnim);

        return list;
    }
}
