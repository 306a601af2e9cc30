// Stand-in for the Pangle SDK's (com.pangle.global:ads-sdk, not served here) image widget.
package com.bytedance.sdk.component.adexpress.dynamic.dynamicview;

import android.content.Context;

public class DynamicImageView extends DynamicBaseWidget {
    public DynamicImageView(Context context) {
        super(context);
    }
}
