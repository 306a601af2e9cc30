/*
 * A RoundedCornersRelative that forces one dimension to follow the other by a ratio, taking which
 * side to use and the ratio from the SquareView attributes. onMeasure takes the size of the chosen
 * side, subtracts a margin correction when the ratio is below one, and multiplies by the ratio. It
 * passes the result to the superclass as an exact spec for the other side. The setters only change
 * the fields and do not request a new layout themselves.
 */
package com.garlano.ituner.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.garlano.itunerlib.R;

public class SquareRelativeLayout extends RoundedCornersRelative {

    public static final int DIMENSION_WIDTH = 0;
    public static final int DIMENSION_HEIGHT = 1;
    public static final float DEFAULT_RATIO = 1;


    /**
     * DIMENSION_WIDTH derives the height from the width and DIMENSION_HEIGHT derives the width
     * from the height; any other value falls into the width branch.
     */
    private int mDimensionToUse = DIMENSION_WIDTH;
    private float mRatio = DEFAULT_RATIO;

    public SquareRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SquareRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        // dimension_to_use defaults to 0, meaning width, and dimension_ratio defaults to 1, which
        // gives a square.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SquareView);
        mDimensionToUse = ta.getInt(R.styleable.SquareView_dimension_to_use, 0);
        mRatio = ta.getFloat(R.styleable.SquareView_dimension_ratio, 1f);
        ta.recycle();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Correctly match margins to the given ratio.
        // Find for which square ratio we can leave the measurements as they are.
        float squareRatio = 1 / mRatio;

        // The cast requires the parent to supply layout params that extend MarginLayoutParams.
        ViewGroup.MarginLayoutParams layoutParams = (MarginLayoutParams) getLayoutParams();

        if (mDimensionToUse == DIMENSION_HEIGHT) {

            int height = MeasureSpec.getSize(heightMeasureSpec);

            // This mirrors the width case: the derived width subtracts the top and bottom margins,
            // and the height spec is passed on unchanged.
            super.onMeasure(MeasureSpec.makeMeasureSpec((int) ((height
                    - Math.max(0, squareRatio - 1) * (layoutParams.topMargin + layoutParams.bottomMargin))
                    * mRatio), MeasureSpec.EXACTLY),
                    heightMeasureSpec);
        }
        else {
            int width = MeasureSpec.getSize(widthMeasureSpec);

            // With width 300, margins 10 and 10 and ratio 0.5, squareRatio is 2, so 1 times 20 is
            // subtracted and 280 times 0.5 gives an exact height of 140. With ratio 2, squareRatio
            // is 0.5, the margin term is 0 and the height is 600.
            super.onMeasure(widthMeasureSpec,
                    MeasureSpec.makeMeasureSpec((int) ((width
                    - Math.max(0, squareRatio - 1) * (layoutParams.leftMargin + layoutParams.rightMargin))
                    * mRatio), MeasureSpec.EXACTLY));
        }
    }



    public void setDimensionToUse(int dimensionToUse) {
        mDimensionToUse = dimensionToUse;
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }
}
