/*
 * Returns the same MutableLiveData typed as LiveData, so callers lose the setters while no copy is
 * made.
 */
package com.garlano.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

fun <T> MutableLiveData<T>.getReadOnly(): LiveData<T> = this
