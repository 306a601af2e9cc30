// Stand-in for PubMatic OpenWrap's URL handler (the SDK is not served here): opens a click URL in
// whatever app handles it, or the fallback URL when none does.
package com.pubmatic.sdk.common.utility;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pubmatic.sdk.common.log.POBLog;

public class POBUrlHandler {
    private final Context context;

    public POBUrlHandler(Context context) {
        this.context = context;
    }

    public void open(String url, String fallbackUrl) {
        if (!POBUtils.isNullOrEmpty(url) && start(url)) {
            return;
        }
        if (!POBUtils.isNullOrEmpty(fallbackUrl)) {
            start(fallbackUrl);
        }
    }

    private boolean start(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            POBLog.error("POBUrlHandler", "No app opens " + url);
            return false;
        }
    }
}
