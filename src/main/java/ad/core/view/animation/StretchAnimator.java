/*
 * Animates a "stretchValue" property from 0 to 1 over the spec's duration. When the target is an
 * ImageView inside a DynamicImageView, the parent is animated instead.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicImageView;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/** 拉伸动画 */
public final class StretchAnimator extends BaseAnimator {

    public StretchAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    @Override
    public final ArrayList<Animator> createAnimators() {
        // After retargeting, clipping is turned back on for the new target and its parent. Those
        // are the same two views AnimationGroup unclipped, so here the stretch stays inside their
        // bounds.
        if (target instanceof ImageView && target.getParent() instanceof DynamicImageView) {
            this.target = (View) target.getParent();
            ((ViewGroup)this.target).setClipChildren(true);
            ((ViewGroup)this.target.getParent()).setClipChildren(true);
        }
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "stretchValue", 0.0f, 1.0f)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();
        addAnimator(scaleXAnim);
        list.add(scaleXAnim);
        return list;
    }

}
