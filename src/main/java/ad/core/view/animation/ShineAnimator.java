/*
 * Tags the target with the spec's shine value and animates a "shineValue" property from 0 to 1, or
 * from 1 to 0 when the view's context uses a right-to-left layout.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.utils.RtlUtils;
import ad.core.view.ViewTags;
import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 闪亮动画
 */
public final class ShineAnimator extends BaseAnimator {

    public ShineAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {

        target.setTag(ViewTags.shineTag, spec.shineTagValue);

        int start = 0;
        int end = 1;
        // Under a right-to-left layout, the value range is reversed so the property runs from 1
        // down to 0.
        if (target != null && RtlUtils.isRtl(target.getContext())) {
            start = 1;
            end = 0;
        }
        // The int ends widen to the floats 0.0 and 1.0 for ofFloat.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "shineValue", start, end)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();

        addAnimator(scaleXAnim);
        list.add(scaleXAnim);

        return list;
    }
}
