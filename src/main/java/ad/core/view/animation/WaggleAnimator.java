/*
 * Shakes the target sideways through 0, +20 dp, 0, -20 dp and back to 0 over the spec's duration.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.AdContextUtils;
import ad.core.utils.DimenUtils;
import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 摆动动画
 */
public final class WaggleAnimator extends BaseAnimator {

    public WaggleAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {
        // The 20 dp amplitude is fixed and does not come from the spec; it is converted with the
        // runtime context, so at a density of 2 the view swings 40 px each way.
        ObjectAnimator waggleAnim = ObjectAnimator.ofFloat(target,
                "translationX",
                0.0f,
                DimenUtils.dpToPx(AdContextUtils.getContext(), 20.0f), 0.0f, -DimenUtils.dpToPx(AdContextUtils.getContext(), 20.0f), 0.0f)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();

        addAnimator(waggleAnim);
        list.add(waggleAnim);

        return list;
    }
}
