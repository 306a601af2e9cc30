/*
 * Builds an AlertDialog from the fragment's arguments each time the dialog is created. Because the
 * fragment keeps its arguments, a recreated dialog shows the same texts. The tag sent on confirm
 * lets one parent tell several dialogs apart.
 */
package com.tordato.utils.dialogs

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

/**
 * A message with a positive and a negative button. Its arguments are ARG_TITLE, ARG_MESSAGE,
 * ARG_POSITIVE and ARG_NEGATIVE; the positive button tells the parent fragment (a Listener), with
 * this dialog's tag.
 */
class MessageDialog : DialogFragment() {

    interface Listener {
        fun onDialogConfirmed(dialogTag: String?)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // The parent is checked with as? at click time, so nothing is called when there is no
        // parent or the parent is not a Listener. The null negative listener leaves that button to
        // just dismiss the dialog.
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(ARG_TITLE))
            .setMessage(args.getString(ARG_MESSAGE))
            .setPositiveButton(args.getString(ARG_POSITIVE)) { _, _ ->
                (parentFragment as? Listener)?.onDialogConfirmed(tag)
            }
            .setNegativeButton(args.getString(ARG_NEGATIVE), null)
            .create()
    }

    companion object {
        const val ARG_TITLE = "ARG_TITLE"
        const val ARG_MESSAGE = "ARG_MESSAGE"
        const val ARG_POSITIVE = "ARG_POSITIVE"
        const val ARG_NEGATIVE = "ARG_NEGATIVE"
    }
}
