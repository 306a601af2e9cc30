/*
 * Converts dp to pixels by screen density: 10 dp at density 2 gives 20 px.
 */
package ad.core.utils;

import android.content.Context;

public final class DimenUtils {
    public static float dpToPx(Context context, float dp) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
