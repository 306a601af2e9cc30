/*
 * Extension form of the weak helper, which wraps the receiver itself in a new WeakReference.
 */
package com.garlano.android

import java.lang.ref.WeakReference

fun <T> T.getWeak(): WeakReference<T> = WeakReference(this)
