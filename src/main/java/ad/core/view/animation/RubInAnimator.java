/*
 * Reveals the target by fading it in while growing its layout height from 0 to its saved size, or
 * its width when the side is "left" or "right". The view is wrapped in ViewWrapper so
 * ObjectAnimator.ofInt can call setHeight or setWidth, which rewrite the layout params and request
 * layout on every frame. The wrapper and saved sizes live in fields that HeightRestoreListener
 * reads when the alpha animator ends, so createAnimators must fill them before that.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.sdk.component.adexpress.dynamic.dynamicview.DynamicBaseWidget;

import ad.core.view.model.AnimationSpec;

import java.util.ArrayList;

/**
 * 擦入动画
 */
public final class RubInAnimator extends BaseAnimator {

    public RubInAnimator(View target, AnimationSpec spec) {
        super(target, spec);
    }

    /**
     * Null until createAnimators runs, and replaced on each call.
     */
    public ViewWrapper wrapper;
    public float savedHeight;
    public float savedWidth;

    @Override
    public final ArrayList<Animator> createAnimators() {
        // An image inside a DynamicBaseWidget is swapped for that widget, so the whole widget is
        // revealed. Because target is reassigned, the rest of this method and the listener act on
        // the parent.
        if (target instanceof ImageView && target.getParent() instanceof DynamicBaseWidget) {
            this.target = (View) target.getParent();
        }
        target.setAlpha(0.0f);

        ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(target, "alpha", 0.0f, 1.0f)
                .setDuration((int) (spec.duration * 1_000.0));
        wrapper = new ViewWrapper(target);

        // Sizes come from layout params, not measured sizes, so WRAP_CONTENT or MATCH_PARENT make
        // the grow run from 0 toward a negative constant.
        savedHeight = target.getLayoutParams().height;
        savedWidth = target.getLayoutParams().width;

        int dist = (int) savedHeight;

        String propertyName = "height";
        if ("left".equals(spec.side) || "right".equals(spec.side)) {
            propertyName = "width";
            dist = (int) savedWidth;
        }
        // For example, with side "left" and a width of 300, the width animates from 0 to 300;
        // "top" and every other side animate the height instead.
        ObjectAnimator heightAnim = ObjectAnimator.ofInt(wrapper, propertyName, 0, dist)
                .setDuration((int) (spec.duration * 1_000.0));

        ArrayList<Animator> list = new ArrayList<>();

        addAnimator(alphaAnim);
        list.add(alphaAnim);

        addAnimator(heightAnim);
        list.add(heightAnim);

        ((ObjectAnimator) list.get(0)).addListener(new HeightRestoreListener(this, (int) savedHeight));

        return list;
    }

    public final class ViewWrapper {
        public View view;

        public ViewWrapper(View view) {
            this.view = view;
        }

        /**
         * Each call overwrites the live layout params object and requests a new layout pass, so
         * the size change shows on the next frame.
         */
        public void setHeight(int height) {
            view.getLayoutParams().height = height;
            view.requestLayout();
        }

        public void setWidth(int width) {
            view.getLayoutParams().width = width;
            view.requestLayout();
        }
    }
}
