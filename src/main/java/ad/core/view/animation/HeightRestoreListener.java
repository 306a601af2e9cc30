/*
 * Completes a RubInAnimator reveal when the animator it is attached to ends; every other callback
 * is empty. For side "top", it gives the owner's target and its children equal and opposite Y
 * offsets: the int height passed in minus the owner's float savedHeight. For every other side, it
 * writes that int height back into the wrapped view's layout params.
 */
package ad.core.view.animation;

import android.animation.Animator;
import android.view.ViewGroup;

public final class HeightRestoreListener implements Animator.AnimatorListener {

    public final RubInAnimator owner;
    /**
     * This is the height captured when the listener was built; RubInAnimator passes its
     * savedHeight truncated to int.
     */
    public final int targetHeight;

    public HeightRestoreListener(RubInAnimator animator, int targetHeight) {
        this.owner = animator;
        this.targetHeight = targetHeight;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
    }

    @Override
    public final void onAnimationStart(Animator animation, boolean isReverse) {
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        RubInAnimator.ViewWrapper wrapper = owner.wrapper;
        int savedHeight = targetHeight;
        // With the value RubInAnimator passes, the two offsets differ only by the truncated
        // fraction, so they are zero whenever the saved height is a whole number.
        if ("top".equals(owner.spec.side)) {
            if (owner.target instanceof ViewGroup) {
                for (int index = 0; index < ((ViewGroup) owner.target).getChildCount(); index++) {
                    ((ViewGroup) owner.target).getChildAt(index).setTranslationY(savedHeight - owner.savedHeight);
                }
            }
            owner.target.setTranslationY(owner.savedHeight - savedHeight);
        } else {
            // Every side other than "top", left and right included, gets its layout height reset
            // to targetHeight here, followed by a layout request.
            ViewGroup.LayoutParams lp = wrapper.view.getLayoutParams();
            lp.height = savedHeight;
            wrapper.view.setLayoutParams(lp);
            wrapper.view.requestLayout();
        }
    }

    @Override
    public final void onAnimationEnd(Animator animation, boolean isReverse) {
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
    }
}
