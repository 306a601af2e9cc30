/*
 * Property form of the same upcast: the MutableLiveData itself, exposed only as LiveData.
 */
package com.garlano.android.lifecycle

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

val <T> MutableLiveData<T>.readOnly: LiveData<T>
    get() = this
