/*
 * Moves the target between the spec's dp offset and its resting position. By default it moves from
 * the offset to rest, and with "reverse" from rest to the offset. Under a right-to-left layout,
 * the X values are negated.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.AdContextUtils;
import ad.core.utils.DimenUtils;
import ad.core.utils.RtlUtils;
import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 平移动画器
 */
public final class TranslateAnimator extends BaseAnimator {

    public TranslateAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {
        // Offsets are converted from dp with the runtime context from AdContextUtils, not with the
        // view's own context.
        float startX = DimenUtils.dpToPx(AdContextUtils.getContext(), spec.translateX);
        float startY = DimenUtils.dpToPx(AdContextUtils.getContext(), spec.translateY);
        float endX = 0;
        float endY = 0;

        // For example, a translateX of 10 dp with "reverse" runs from 0 to the pixel value of 10
        // dp, instead of from that value to 0.
        if ("reverse".equals(spec.direction)) {
            endX = startX;
            endY = startY;
            startX = 0;
            startY = 0;
        }

        // Only X is mirrored, so under a right-to-left layout a start of 30 px becomes -30 px
        // while Y keeps its sign.
        if(RtlUtils.isRtl(target.getContext())){
            startX = -startX;
            endX = -endX;
        }

        // Both translations are set before start, so the view does not show at its old position
        // for a frame.
        target.setTranslationX(startX);
        target.setTranslationY(startY);

        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(target, "translationX", startX, endX)
                .setDuration((int) (spec.duration * 1_000.0));

        ObjectAnimator translateYAnim = ObjectAnimator.ofFloat(target, "translationY", startY, endY)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(translateXAnim);
        list.add(translateXAnim);

        addAnimator(translateYAnim);
        list.add(translateYAnim);
        return list;
    }
}
