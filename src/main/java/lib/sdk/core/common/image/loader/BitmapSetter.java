/*
 * Runnable that puts one bitmap into one ImageView. ImageRequest posts it to a main-looper Handler
 * so the view is only touched on the UI thread.
 */
package lib.sdk.core.common.image.loader;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * 在主线程把Bitmap设置到ImageView上
 */
public final class BitmapSetter implements Runnable {
    public final ImageView view;
    public final Bitmap bitmap;

    public BitmapSetter(ImageView view, Bitmap bitmap) {
        this.view = view;
        this.bitmap = bitmap;
    }

    @Override
    public final void run() {
        this.view.setImageBitmap(this.bitmap);
    }
}
