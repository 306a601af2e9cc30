/*
 * Gives every Context an inflater property, obtained from LayoutInflater.from on each read.
 */
package com.garlano.android

import android.content.Context
import android.view.LayoutInflater

val Context.inflater: LayoutInflater
    get() = LayoutInflater.from(this)
