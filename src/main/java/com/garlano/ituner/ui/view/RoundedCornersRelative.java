/*
 * Clips a RelativeLayout's children to a rounded rectangle whose four corners may have different
 * radii. init reads either one shared corner_radius or, when that is zero or absent, four
 * start/end radii. It then maps start and end onto left and right using the is_rtl resource and
 * stores the eight-value radii array. dispatchDraw uses that array to clip the canvas before the
 * children are drawn, and restores the canvas afterwards.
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
import android.widget.RelativeLayout;

import com.garlano.itunerlib.R;

public class RoundedCornersRelative extends RelativeLayout {

    /**
     * Eight values in Path.addRoundRect order, an x and y pair each for top-left, top-right,
     * bottom-right and bottom-left, with both values of a pair equal.
     */
    private float radii[];

    public RoundedCornersRelative(Context context) {
        super(context);
        init(context, null);
    }

    public RoundedCornersRelative(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public RoundedCornersRelative(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        float tl = 0;
        float tr = 0;
        float br = 0;
        float bl = 0;
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersView);
            int cornerRadius = a.getDimensionPixelSize(R.styleable.RoundedCornersView_corner_radius, 0);

            // A positive shared radius wins over the per-corner attributes, which are then not
            // read at all.
            if (cornerRadius > 0) {
                tl = tr = bl = br = cornerRadius;
            } else {
                tl = a.getDimensionPixelSize(R.styleable.RoundedCornersView_top_start_radius, 0);
                tr = a.getDimensionPixelSize(R.styleable.RoundedCornersView_top_end_radius, 0);
                br = a.getDimensionPixelSize(R.styleable.RoundedCornersView_bottom_end_radius, 0);
                bl = a.getDimensionPixelSize(R.styleable.RoundedCornersView_bottom_start_radius, 0);
            }

            a.recycle();
        }

        // In right-to-left layouts start is the right edge, so start and end swap. With top_start
        // 10 and top_end 0, the top-right corner gets 10 and the top-left gets 0.
        if (getResources().getBoolean(R.bool.is_rtl)) {
            radii = new float[]{
                    tr, tr,
                    tl, tl,
                    bl, bl,
                    br, br
            };
        } else {
            radii = new float[]{
                    tl, tl,
                    tr, tr,
                    br, br,
                    bl, bl
            };
        }
    }

    @Override
    public void dispatchDraw(Canvas canvas) {
        // Only children drawn by super.dispatchDraw are clipped; the layout's own background is
        // drawn before dispatchDraw and is not affected.
        int restoreCount = canvas.save();

        Path clip = new Path();
        RectF rect = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
        clip.addRoundRect(rect, radii, Path.Direction.CW);
        canvas.clipPath(clip, Region.Op.INTERSECT);

        super.dispatchDraw(canvas);

        canvas.restoreToCount(restoreCount);
    }
}
