/*
 * Reads its page URL once, from the layout attribute, when the preference is inflated. The URL
 * cannot change afterwards.
 */
package com.garlano.ituner.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.DialogPreference;

import com.garlano.itunerlib.R;

/**
 * Opens a dialog that shows the web page given by its webview_url attribute.
 */
public class WebViewPreference extends DialogPreference {

    private final String url;

    public WebViewPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.WebViewPreference);
        // Null when the attribute is absent.
        url = a.getString(R.styleable.WebViewPreference_webview_url);
        // The TypedArray is released as soon as the one value has been read.
        a.recycle();
    }

    public String getUrl() {
        return url;
    }
}
