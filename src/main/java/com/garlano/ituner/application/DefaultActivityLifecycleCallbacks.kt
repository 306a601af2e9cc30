/*
 * Supplies empty default bodies for all seven Application.ActivityLifecycleCallbacks methods. A
 * class implementing this interface overrides only the lifecycle events it reacts to and ignores
 * the rest.
 */
package com.garlano.ituner.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

interface DefaultActivityLifecycleCallbacks: Application.ActivityLifecycleCallbacks {
    override fun onActivityPaused(activity: Activity) {/* no-op */}

    override fun onActivityStarted(activity: Activity) {/* no-op */}

    override fun onActivityDestroyed(activity: Activity) {/* no-op */}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {/* no-op */}

    override fun onActivityStopped(activity: Activity) {/* no-op */}

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {/* no-op */}

    override fun onActivityResumed(activity: Activity) {/* no-op */}
}
