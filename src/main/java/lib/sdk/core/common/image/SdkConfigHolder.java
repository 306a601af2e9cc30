/*
 * A single hook that maps one bitmap to a replacement bitmap.
 */
package lib.sdk.core.common.image;

import android.graphics.Bitmap;

/**
 * Changes a decoded bitmap before it is handed to the listener.
 */
public interface SdkConfigHolder {
    Bitmap transform(Bitmap bitmap);
}
