/*
 * Two helpers that behave the same: each wraps any value in a new WeakReference.
 */
package com.garlano.android

import java.lang.ref.WeakReference

fun <T> weak(t: T): WeakReference<T> = WeakReference(t)

fun <T> getWeak(t: T): WeakReference<T> = WeakReference(t)
