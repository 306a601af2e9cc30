package video.cache.util;

import android.content.Context;

public final class ContextHolder {
    public static Context context;
}
