/*
 * Animates the target's alpha between two percentages from the spec. For the "reverse" direction
 * without repeats, the two ends are swapped.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 渐变动画
 */
public final class FadeAnimator extends BaseAnimator {

    public FadeAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {
        // Percentages become fractions here, so an alphaFrom of 20 and an alphaTo of 80 give 0.2
        // and 0.8.
        float alphaStart = spec.alphaFrom / 100.0f;
        float alphaEnd = spec.alphaTo / 100.0f;
        if ("reverse".equals(spec.direction)) {
            // The swap happens only when repeatCount is zero or less. For example, 20 to 80 with
            // "reverse" and no repeats runs 0.8 to 0.2, while a repeating reverse keeps 0.2 to
            // 0.8.
            if (spec.repeatCount <= 0) {
                float alphaTemp = alphaEnd;
                alphaEnd = alphaStart;
                alphaStart = alphaTemp;
            }
        }
        // The view takes the start alpha immediately instead of keeping its current alpha until
        // the animator's first frame.
        target.setAlpha(alphaStart);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", alphaStart, alphaEnd)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(alphaAnim);
        list.add(alphaAnim);
        return list;
    }
}
