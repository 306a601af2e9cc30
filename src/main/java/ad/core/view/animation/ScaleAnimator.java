/*
 * Scales the target from 1 to the spec's scale, or from that scale back to 1 for reverse
 * directions, with both axes sharing one duration. The constructor turns off child and padding
 * clipping on the direct parent. It does the same for up to two further ancestors only while each
 * is a DynamicBaseWidget, so the enlarged view can draw past its bounds. createAnimators also tags
 * the target with the spec's scale value.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidget;

import ad.core.view.ViewTags;
import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 缩放动画器
 */
public final class ScaleAnimator extends BaseAnimator {

    public ScaleAnimator(View target, AnimationSpec spec) {
        super(target, spec);

        // The cast requires the parent to be a ViewGroup or null. The direct parent is unclipped
        // whatever its type, but the chain stops at the first higher ancestor that is not a
        // DynamicBaseWidget, so a plain grandparent leaves the great-grandparent unchanged.
        ViewGroup parentGroup = (ViewGroup) target.getParent();
        if(parentGroup != null){
            parentGroup.setClipChildren(false);
            parentGroup.setClipToPadding(false);

            ViewGroup parentParentGroup = (ViewGroup) parentGroup.getParent();
            if(parentParentGroup != null && parentParentGroup instanceof DynamicBaseWidget){
                parentParentGroup.setClipChildren(false);
                parentParentGroup.setClipToPadding(false);

                ViewGroup parentParentParentGroup = (ViewGroup) parentParentGroup.getParent();
                if(parentParentParentGroup != null && parentParentParentGroup instanceof DynamicBaseWidget){
                    parentParentParentGroup.setClipChildren(false);
                    parentParentParentGroup.setClipToPadding(false);
                }
            }
        }
    }

    @Override
    public final ArrayList<Animator> createAnimators() {
        float scaleXStart = 1.0f;
        float scaleYStart = 1.0f;
        float scaleXEnd = (float) spec.scaleX;
        float scaleYEnd = (float) spec.scaleY;
        // Both reverse forms start at the spec's scale and return to 1; for example, a scaleX of
        // 1.2 with "reverse" runs 1.2 to 1.0. Any other direction runs 1.0 to 1.2.
        if ("reverse".equals(spec.direction) || "alternate-reverse".equals(spec.direction)) {
            scaleXStart = (float) spec.scaleX;
            scaleYStart = (float) spec.scaleY;
            scaleXEnd = 1.0f;
            scaleYEnd = 1.0f;
        }

        target.setTag(ViewTags.scaleTag, spec.scaleTagValue);

        // Both axis animators use the same duration, so X and Y grow in step.
        ObjectAnimator scaleXAnim = ObjectAnimator.ofFloat(target, "scaleX", scaleXStart, scaleXEnd)
                .setDuration((int) (spec.duration * 1_000.0));

        ObjectAnimator scaleYAnim = ObjectAnimator.ofFloat(target, "scaleY", scaleYStart, scaleYEnd)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();

        addAnimator(scaleXAnim);
        list.add(scaleXAnim);
        addAnimator(scaleYAnim);
        list.add(scaleYAnim);
        return list;
    }
}
