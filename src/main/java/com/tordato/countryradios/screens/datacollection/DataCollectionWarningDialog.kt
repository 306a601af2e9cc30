/*
 * Inflates the warning layout, binds its views by hand and shapes it from the fragment arguments;
 * every visible button only dismisses the dialog.
 */
package com.tordato.countryradios.screens.datacollection

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.ViewCompat
import androidx.fragment.app.DialogFragment
import com.tordato.countryradios.databinding.DialogDataCollectionWarningBinding
import radio.serbia.R

/**
 * The data collection warning. Its arguments, set by DataCollectionWarningRemote.showDialog, give
 * the title, whether the continue button sits in the middle and whether a close button shows.
 */
class DataCollectionWarningDialog : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.dialog_data_collection_warning, container, false)
        // requireViewById throws for a missing id, and the root must be a RelativeLayout or the
        // cast fails.
        val binding = DialogDataCollectionWarningBinding(
            root as android.widget.RelativeLayout,
            ViewCompat.requireViewById(root, R.id.btn_close), ViewCompat.requireViewById(root, R.id.btn_close_red),
            ViewCompat.requireViewById(root, R.id.btn_continue), ViewCompat.requireViewById(root, R.id.btn_continue_alt),
            ViewCompat.requireViewById(root, R.id.message), ViewCompat.requireViewById(root, R.id.subtitle), ViewCompat.requireViewById(root, R.id.title)
        )
        // Throws IllegalStateException when the dialog was created without arguments.
        val args = requireArguments()
        // Absent keys read as false: the continue button stays in its usual place and the close
        // button is hidden.
        val continueMiddle = args.getBoolean("topsmenu.dialog.continue_middle")
        // A missing title leaves the title view empty.
        binding.title.text = args.getString("topsmenu.dialog.title")
        // Exactly one of the two continue buttons is visible.
        binding.btnContinue.visibility = if (continueMiddle) View.GONE else View.VISIBLE
        binding.btnContinueAlt.visibility = if (continueMiddle) View.VISIBLE else View.GONE
        binding.btnClose.visibility = if (args.getBoolean("topsmenu.dialog.show_close")) View.VISIBLE else View.GONE
        // No result is passed back; closing and continuing both just dismiss.
        listOf(binding.btnContinue, binding.btnContinueAlt, binding.btnClose).forEach { button ->
            button.setOnClickListener { dismiss() }
        }
        return binding.root
    }
}
