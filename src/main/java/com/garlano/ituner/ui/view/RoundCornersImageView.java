/*
 * Draws an image view clipped to a rectangle with one uniform corner radius, read from the
 * corner_radius attribute when the view is built. Each constructor funnels into init, which
 * switches the view to a software layer and stores the radius in pixels. Both onDraw and
 * dispatchDraw then build a rounded-rect path over the whole canvas, clip to it, let the
 * superclass draw and restore the canvas.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.garlano.itunerlib.R;

public class RoundCornersImageView extends AppCompatImageView {

    /**
     * Corner radius in pixels, used for both the x and y radius of every corner; it is zero when
     * no attributes are given, which turns the clip into a plain rectangle.
     */
    private float mRadius;

    public RoundCornersImageView(Context context) {
        super(context);
        init(context, null);
    }

    public RoundCornersImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundCornersImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // The view renders into a software layer, so the path clips below are applied while
        // drawing into that layer.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersView);
            mRadius = a.getDimensionPixelSize(R.styleable.RoundedCornersView_corner_radius, 0);
            a.recycle();
        } else {
            mRadius = 0;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Saving here and restoring to this count afterwards undoes the clip, so it does not carry
        // over into drawing that follows onDraw.
        int restoreCount = canvas.save();
        Path clip = new Path();
        // The rect spans the full canvas, so on a 200x100 canvas with radius 16 each corner is cut
        // by a 16-pixel arc.
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        clip.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(clip);
        super.onDraw(canvas);
        canvas.restoreToCount(restoreCount);
    }

    @Override
    public void dispatchDraw(Canvas canvas) {

        int restoreCount = canvas.save();

        Path clip = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        clip.addRoundRect(rect, mRadius, mRadius, Path.Direction.CW);
        canvas.clipPath(clip, Region.Op.INTERSECT);
        canvas.clipPath(clip);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(restoreCount);

    }
}
