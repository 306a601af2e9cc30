/*
 * Keeps weak references to an ad's view and to the activity showing it, so subclasses can reach
 * both without keeping them alive. stopTracking passes the activity reference to scheduleFinish
 * and sets a pending flag. A later non-null onActivityAttached then repeats stopTracking against
 * the new activity. release detaches the view's hierarchy listener, clears both references and
 * resets the flag.
 */
package p.haeg.adcore

import android.app.Activity
import android.view.ViewGroup
import java.lang.ref.WeakReference
import p.haeg.adcore.ClassUtils.scheduleFinish

abstract class AbstractAdView: AdNetworkDataProvider {

    private var viewRef: WeakReference<Any>? = null
    private var activityRef: WeakReference<Activity>? = null
    private var hierarchyListenerPending = false

    fun setViewRef(viewRef: WeakReference<Any>?) {
        this.viewRef = viewRef
    }

    override fun getPlacementType() = CreativeType.UNKNOWN

    override fun getViewGroup(): ViewGroup? =
        if (viewRef?.get() is ViewGroup) viewRef?.get() as? ViewGroup else null

    override fun onActivityAttached(activity: Activity?) {
        activity?.let {
            activityRef = WeakReference(it)
            // Once set, the flag stays true until release, so every later non-null attach calls
            // stopTracking again.
            if (hierarchyListenerPending) {
                stopTracking()
            }
        }
    }

    override fun stopTracking() {
        scheduleFinish(activityRef)
        hierarchyListenerPending = true
    }

    override fun release() {

        viewRef?.let { viewRef ->
            (viewRef.get() as? ViewGroup)?.setOnHierarchyChangeListener(null)
            viewRef.clear()
        }
        activityRef?.clear()

        activityRef = null
        hierarchyListenerPending = false
    }

    fun getActivity() = activityRef?.get()
    fun getViewReference() = viewRef
    open fun getView() = viewRef?.get()

}
