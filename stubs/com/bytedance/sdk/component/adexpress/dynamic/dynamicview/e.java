// Stand-in for the Pangle SDK's (com.pangle.global:ads-sdk, not served here) dynamic-view
// animation hook: the widget calls b() to start its animations.
package com.bytedance.sdk.component.adexpress.dynamic.dynamicview;

public interface e {
    void b();
}
