/*
 * Rocks the target by rotation out to the spec's swing angle and back to 0, twice, over the spec's
 * duration.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/** 摇摆动画 */
public final class SwingAnimator extends BaseAnimator {

    public SwingAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {
        // The five values are spread evenly over the animation's progress; for example, an angle
        // of 15 peaks at 15 degrees at one quarter and at three quarters of the progress.
        ObjectAnimator swingAnim = ObjectAnimator.ofFloat(target,
                "rotation",
                0.0f, spec.swingAngle, 0.0f, spec.swingAngle, 0.0f)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(swingAnim);
        list.add(swingAnim);
        return list;
    }
}
