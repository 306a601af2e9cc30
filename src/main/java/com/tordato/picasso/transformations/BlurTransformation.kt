/*
 * Implements Picasso's Transformation. The source is shrunk to a 32×32 copy, and each pixel is
 * replaced by the per-channel average of its square neighbourhood. The result is then scaled to
 * the target size. The intermediate bitmaps and the source are recycled, so only the returned
 * bitmap survives, as Picasso expects when a new bitmap is returned.
 */
package com.tordato.picasso.transformations

import android.graphics.Bitmap
import com.squareup.picasso.Transformation

/**
 * Scales the image down to a small copy, blurs it with a box blur, and scales it to the target
 * size (the source size when the target is not laid out yet).
 */
class BlurTransformation(private val width: Int, private val height: Int) : Transformation {

    override fun transform(source: Bitmap): Bitmap {
        // A width or height of 0 or less keeps the source's size on that axis.
        val targetWidth = if (width > 0) width else source.width
        val targetHeight = if (height > 0) height else source.height
        val small = Bitmap.createScaledBitmap(source, SMALL_SIZE, SMALL_SIZE, true)
        val pixels = IntArray(SMALL_SIZE * SMALL_SIZE)
        small.getPixels(pixels, 0, SMALL_SIZE, 0, 0, SMALL_SIZE, SMALL_SIZE)
        val blurred = IntArray(pixels.size)
        for (y in 0 until SMALL_SIZE) {
            for (x in 0 until SMALL_SIZE) {
                var a = 0; var r = 0; var g = 0; var b = 0; var count = 0
                // RADIUS 3 gives a 7×7 window: 49 samples inside the image, but only 16 at a
                // corner, where dx and dy run from 0 to 3.
                for (dy in -RADIUS..RADIUS) for (dx in -RADIUS..RADIUS) {
                    val px = x + dx; val py = y + dy
                    if (px in 0 until SMALL_SIZE && py in 0 until SMALL_SIZE) {
                        val c = pixels[py * SMALL_SIZE + px]
                        // ushr keeps alpha unsigned, while shr with the 0xFF masks extracts red,
                        // green and blue.
                        a += c ushr 24; r += (c shr 16) and 0xFF; g += (c shr 8) and 0xFF; b += c and 0xFF
                        count++
                    }
                }
                // count is at least 1 because the centre pixel is always in range, and shl binds
                // after the division, so each average is shifted back into its channel.
                blurred[y * SMALL_SIZE + x] = (a / count shl 24) or (r / count shl 16) or (g / count shl 8) or (b / count)
            }
        }
        // createScaledBitmap can return the source itself when the sizes already match, so the
        // copy is recycled only when it is a separate bitmap.
        if (small != source) small.recycle()
        val blurredBitmap = Bitmap.createBitmap(blurred, SMALL_SIZE, SMALL_SIZE, Bitmap.Config.ARGB_8888)
        val result = Bitmap.createScaledBitmap(blurredBitmap, targetWidth, targetHeight, true)
        if (blurredBitmap != result) blurredBitmap.recycle()
        // The source is recycled because a different bitmap is returned.
        source.recycle()
        return result
    }

    /**
     * The key includes the target size, so blurs made for different sizes are cached separately.
     */
    override fun key(): String = "blur($width,$height)"

    private companion object {
        const val SMALL_SIZE = 32
        const val RADIUS = 3
    }
}
