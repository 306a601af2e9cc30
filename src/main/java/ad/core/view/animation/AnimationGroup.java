/*
 * Builds animators for one target view from a list of animation specs and starts them together.
 * The constructor maps each spec's type string to an animator subclass and collects the results in
 * animators, dropping null specs and unknown types. b() then calls start on each collected
 * animator, so it only ever runs what the constructor added.
 */
package ad.core.view.animation;

import android.view.View;
import android.view.ViewGroup;

import ad.core.view.model.AnimationSpec;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.e;

import java.util.ArrayList;
import java.util.List;

public final class AnimationGroup implements e {

    /**
     * Kept in spec order, and it holds only animators that were actually created, never null
     * entries.
     */
    public ArrayList<BaseAnimator> animators = new ArrayList<>();

    public AnimationGroup(View target, List<AnimationSpec> animSpecs) {
        for (AnimationSpec spec : animSpecs) {
            // Double-checked locking creates the shared holder only once; because the field is
            // volatile, the unlocked null check sees a fully built instance.
            if (InstanceHolder.instance == null) {
                synchronized (InstanceHolder.class) {
                    if (InstanceHolder.instance == null) {
                        InstanceHolder.instance = new InstanceHolder();
                    }
                }
            }
            BaseAnimator animator = null;
            if (spec != null) {
                // let the animation draw outside the parents' bounds
                if (target.getParent() != null) {
                    ((ViewGroup) target.getParent()).setClipChildren(false);
                }
                // The grandparent is cleared too. The parent null check earlier in the same
                // condition guards the chained getParent call, and both casts require each
                // ancestor to be a ViewGroup.
                if (target.getParent() != null && target.getParent().getParent() != null) {
                    ((ViewGroup) target.getParent().getParent()).setClipChildren(false);
                }
                // Matching is exact and case-sensitive across these twelve names; any other type
                // leaves animator null, so that spec adds nothing.
                if ("scale".equals(spec.type)) {
                    animator = new ScaleAnimator(target, spec);
                } else if ("translate".equals(spec.type)) {
                    animator = new TranslateAnimator(target, spec);
                } else if ("ripple".equals(spec.type)) {
                    animator = new RippleAnimator(target, spec);
                } else if ("marquee".equals(spec.type)) {
                    animator = new MarqueeAnimator(target, spec);
                } else if ("waggle".equals(spec.type)) {
                    animator = new WaggleAnimator(target, spec);
                } else if ("shine".equals(spec.type)) {
                    animator = new ShineAnimator(target, spec);
                } else if ("swing".equals(spec.type)) {
                    animator = new SwingAnimator(target, spec);
                } else if ("fade".equals(spec.type)) {
                    animator = new FadeAnimator(target, spec);
                } else if ("rubIn".equals(spec.type)) {
                    animator = new RubInAnimator(target, spec);
                } else if ("rotate".equals(spec.type)) {
                    animator = new RotateAnimator(target, spec);
                } else if ("cutIn".equals(spec.type)) {
                    animator = new CutInAnimator(target, spec);
                } else if ("stretch".equals(spec.type)) {
                    animator = new StretchAnimator(target, spec);
                }
            }
            if (animator != null) {
                animators.add(animator);
            }
        }
    }

    @Override
    public final void b() {
        // Each animator starts on its own, and an exception from one is swallowed so the remaining
        // animators still start.
        for (BaseAnimator animator : animators) {
            try {
                animator.start();
            } catch (Exception ignore) {
            }
        }
    }
}
