/*
 * Tracks the resumed activity through a weak reference that is set on resume and cleared on pause.
 * As a result, currentActivity returns null between a pause and the next resume and does not keep
 * a finished activity alive. The object also carries reflection helpers that walk a class and its
 * superclasses for a declared field and read it.
 */
package p.haeg.adcore

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** Knows the app's activity in the foreground, from the lifecycle callbacks of the application. */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var resumed: WeakReference<Activity>? = null

    fun register(application: Application) {
        // Unregistering first leaves exactly one registration after repeated register calls
        // instead of several.
        application.unregisterActivityLifecycleCallbacks(this)
        application.registerActivityLifecycleCallbacks(this)
    }

    fun currentActivity(): Activity? = resumed?.get()

    /** A field of the class or its superclasses: by name, or the first whose type's simple name is given. */
    fun findField(type: Class<*>, name: String): java.lang.reflect.Field? =
        generateSequence(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }.firstOrNull { it.name == name }

    fun findFieldByTypeName(type: Class<*>, typeName: String): java.lang.reflect.Field? =
        generateSequence(type) { it.superclass }.flatMap { it.declaredFields.asSequence() }.firstOrNull { it.type.simpleName == typeName }

    /**
     * Makes the field accessible before reading it, and a null field gives null.
     */
    fun getFieldValue(owner: Any, field: java.lang.reflect.Field?): Any? = field?.let { it.isAccessible = true; it.get(owner) }

    override fun onActivityResumed(activity: Activity) {
        resumed = WeakReference(activity)
    }

    override fun onActivityPaused(activity: Activity) {
        // Clears only when the paused activity is still the recorded one, so a late pause from an
        // earlier activity cannot erase a newer resume.
        if (resumed?.get() === activity) resumed = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}
