/*
 * An immutable value set once in the constructor: the bitmap, three width and height pairs, and
 * the visible rectangle.
 */
package com.calsavex.ads;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * A screenshot of an ad's WebView with the sizes of its root view, WebView and content, and the
 * visible part of the root view.
 */
public final class ScreenCapture {
    /**
     * The same Bitmap object the caller passed; the constructor makes no copy.
     */
    public final Bitmap bitmap;
    public final int rootWidth, rootHeight, webViewWidth, webViewHeight, contentWidth, contentHeight;
    public final Rect visibleRect;

    public ScreenCapture(Bitmap bitmap, int rootWidth, int rootHeight, int webViewWidth, int webViewHeight,
                         int contentWidth, int contentHeight, Rect visibleRect) {
        this.bitmap = bitmap;
        this.rootWidth = rootWidth;
        this.rootHeight = rootHeight;
        this.webViewWidth = webViewWidth;
        this.webViewHeight = webViewHeight;
        this.contentWidth = contentWidth;
        this.contentHeight = contentHeight;
        this.visibleRect = visibleRect;
    }
}
