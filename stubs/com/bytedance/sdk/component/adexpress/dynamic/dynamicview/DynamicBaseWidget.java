// Stand-in for the Pangle SDK's (com.pangle.global:ads-sdk, not served here) template widget:
// a plain FrameLayout that keeps the animated effect values its animators set by name.
package com.bytedance.sdk.component.adexpress.dynamic.dynamicview;

import android.content.Context;
import android.widget.FrameLayout;

public class DynamicBaseWidget extends FrameLayout {
    public float shineValue;
    public float marqueeValue;
    public float rippleValue;
    public float stretchValue;

    public DynamicBaseWidget(Context context) {
        super(context);
    }

    public void setShineValue(float value) {
        shineValue = value;
        invalidate();
    }

    public void setMarqueeValue(float value) {
        marqueeValue = value;
        invalidate();
    }

    public void setRippleValue(float value) {
        rippleValue = value;
        invalidate();
    }

    public void setStretchValue(float value) {
        stretchValue = value;
        invalidate();
    }
}
