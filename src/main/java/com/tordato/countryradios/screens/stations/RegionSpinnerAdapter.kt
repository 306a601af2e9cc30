/*
 * Adapts a list of RegionData to a Spinner, showing each region's name in the TextView with id
 * tv_text. The closed spinner uses v_best_spinner and the drop-down rows use v_best_spinner_item.
 * Both views reuse convertView when it is given.
 */
package com.tordato.countryradios.screens.stations

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import com.garlano.ituner.repositories.model.RegionData

import radio.serbia.R

import timber.log.Timber

class RegionSpinnerAdapter(context: Context) :
    ArrayAdapter<RegionData>(context, R.layout.v_best_spinner_item) {

    private val resource = R.layout.v_best_spinner
    private val itemResource = R.layout.v_best_spinner_item
    private val textViewId = R.id.tv_text

    init {
        setDropDownViewResource(itemResource)
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(resource, parent, false)

        // The item at position must be non-null, or !! throws.
        view.findViewById<TextView>(textViewId).text = getItem(position)!!.name

        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(context)
            .inflate(itemResource, parent, false)

        view.findViewById<TextView>(textViewId).text = getItem(position)!!.name

        return view
    }

    override fun getItemId(position: Int): Long {
        // Uses the region id as the row id. When the lookup gives null, it logs the position and
        // count, and the inner return makes the method return -1.
        return getItem(position)?.id ?: run {
            Timber.d("calling getItemId() with invalid position=$position (size=$count)")
            return -1
        }
    }
}
