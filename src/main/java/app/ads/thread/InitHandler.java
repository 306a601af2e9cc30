/*
 * Static volatile holders with no setup of their own: thread and handler stay null, and
 * delayMillis stays 0, until they are assigned.
 */
package app.ads.thread;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The shared "csj_init_handle" thread on which the log stores flush, and their flush delay.
 */
public final class InitHandler {
    public static volatile HandlerThread thread;
    public static volatile Handler handler;
    public static volatile long delayMillis;
}
