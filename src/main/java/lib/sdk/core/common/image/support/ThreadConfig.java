/*
 * Holds the time unit that ImageLoader uses for its pool keep-alive.
 */
package lib.sdk.core.common.image.support;

import java.util.concurrent.TimeUnit;

public final class ThreadConfig {


    public static final TimeUnit SECONDS_UNIT = TimeUnit.SECONDS;


}
