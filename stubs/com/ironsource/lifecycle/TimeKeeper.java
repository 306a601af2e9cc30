// Stand-in for ironSource's app lifecycle tracker (the SDK is not served here). Registered with
// Application.registerActivityLifecycleCallbacks, it counts started activities: the app is in the
// background while none is started, and the listeners hear each change.
package com.ironsource.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

public final class TimeKeeper implements Application.ActivityLifecycleCallbacks {
    private final CopyOnWriteArrayList<LifecycleListener> listeners = new CopyOnWriteArrayList<>();
    private int started;

    public void addListener(LifecycleListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void removeListener(LifecycleListener listener) {
        listeners.remove(listener);
    }

    public synchronized boolean isInBackground() {
        return started == 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        synchronized (this) {
            if (started++ > 0) {
                return;
            }
        }
        for (LifecycleListener listener : listeners) {
            listener.onForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (this) {
            if (started == 0 || --started > 0) {
                return;
            }
        }
        for (LifecycleListener listener : listeners) {
            listener.onBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
