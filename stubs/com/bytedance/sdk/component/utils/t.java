// Stand-in for the Pangle SDK's (com.pangle.global:ads-sdk, not served here) resource helper:
// a string resource looked up by its name.
package com.bytedance.sdk.component.utils;

import android.content.Context;

public final class t {
    /** The string named name, or "" when there is none. */
    public static String k(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id == 0 ? "" : context.getString(id);
    }
}
