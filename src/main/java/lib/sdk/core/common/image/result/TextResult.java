/*
 * Plain holder of text and a flag saying whether it came from cache.
 */
package lib.sdk.core.common.image.result;

import lib.sdk.core.common.image.WebViewHandler;

public final class TextResult implements WebViewHandler {
    public String text;
    public boolean isCached;

    public TextResult(String text, boolean isCached) {
        this.text = text;
        this.isCached = isCached;
    }
}
