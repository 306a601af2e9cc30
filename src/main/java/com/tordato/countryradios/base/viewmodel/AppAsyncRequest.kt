/*
 * Loading and Failed extend AppAsyncRequest<Nothing>, so with out T one instance fits any data
 * type.
 */
package com.tordato.countryradios.base.viewmodel

/**
 * The state of a screen's background request: loading, its data, or the error it failed with.
 */
sealed class AppAsyncRequest<out T> {
    object Loading : AppAsyncRequest<Nothing>()
    data class Success<out T>(val data: T) : AppAsyncRequest<T>()
    data class Failed(val error: Throwable) : AppAsyncRequest<Nothing>()
}
