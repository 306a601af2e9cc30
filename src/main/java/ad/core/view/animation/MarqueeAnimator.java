/*
 * Tags the target with the spec's marquee value, then animates a "marqueeValue" property from 0 to
 * 1 over the spec's duration.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

import ad.core.view.ViewTags;
import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 跑马灯动画
 */
public final class MarqueeAnimator extends BaseAnimator {

    public MarqueeAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {

        // ObjectAnimator drives "marqueeValue" through a setMarqueeValue method found by
        // reflection on the target's class; if the target has no such method, the animator does
        // not change the view.
        target.setTag(ViewTags.marqueeTag, spec.marqueeTagValue);

        ObjectAnimator translateXAnim = ObjectAnimator.ofFloat(target, "marqueeValue", 0.0f, 1.0f)
                .setDuration((int) (spec.duration * 1_000.0));
        ArrayList<Animator> list = new ArrayList<>();

        addAnimator(translateXAnim);
        list.add(translateXAnim);

        return list;
    }
}
