/*
 * Animates a "rippleValue" property on the target from 0 to 1. Before that, it turns off child
 * clipping on three levels of ancestors and tags the target with the spec's ripple value.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import ad.core.view.ViewTags;
import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 波纹动画
 */
public final class RippleAnimator extends BaseAnimator {

    public RippleAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {

        // Like the other animators, this one scales the spec's duration by 1000 into milliseconds.
        ObjectAnimator rippleAnim = ObjectAnimator.ofFloat(target, "rippleValue", 0.0f, 1.0f)
                .setDuration((int) (spec.duration * 1_000.0));

        ((ViewGroup) target.getParent()).setClipChildren(false);
        ((ViewGroup) target.getParent().getParent()).setClipChildren(false);
        ((ViewGroup) target.getParent().getParent().getParent()).setClipChildren(false);

        // The three ancestor casts just above need a ViewGroup parent, grandparent and
        // great-grandparent; if any level is null, they throw a NullPointerException before this
        // tag is set.
        target.setTag(ViewTags.rippleTag, spec.rippleTagValue);

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(rippleAnim);
        list.add(rippleAnim);

        return list;
    }
}
