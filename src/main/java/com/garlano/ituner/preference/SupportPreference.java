/*
 * A WebViewPreference subclass with no added behaviour; its page still comes from the webview_url
 * attribute.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support page, whose dialog also offers to write to support by e-mail.
 */
public class SupportPreference extends WebViewPreference {

    public SupportPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
