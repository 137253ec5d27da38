/*
 * Single-button message dialog fragment. The Builder keeps the title, message and button text in
 * an arguments Bundle and applies the cancelable flag to the fragment itself. onCreateDialog
 * builds an AlertDialog from those arguments, and a press on the button is forwarded through
 * deliver.
 */
package com.zendelix.showcase.framework.dialog

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

/**
 * A message with one button. Its press goes to the parent fragment, or else the activity, that is
 * a [ResultDialogListener]; the dialog's tag tells which message it was.
 */
class MessageDialog : BaseCenteredDialogFragment() {

    interface ResultDialogListener {
        /**
         * resultCode receives the button's which value, which is DialogInterface.BUTTON_POSITIVE
         * for the only button.
         */
        fun onVideoDialogResult(fragment: MessageDialog, resultCode: Int)
    }

    class Builder internal constructor() {
        private val args = Bundle()
        /**
         * Cancelable by default, unlike ConfirmDialogs. The flag is applied in build and is not
         * stored in the Bundle.
         */
        private var cancelable = true

        fun title(title: String?) = apply { args.putString(TITLE, title) }
        fun message(message: String?) = apply { args.putString(MESSAGE, message) }
        fun positiveButton(text: String?) = apply { args.putString(POSITIVE, text) }
        fun setCancelable(cancelable: Boolean) = apply { this.cancelable = cancelable }

        fun build(): MessageDialog = MessageDialog().also {
            it.arguments = args
            it.isCancelable = cancelable
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        return AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getString(MESSAGE))
            .setPositiveButton(args.getString(POSITIVE)) { _, which -> deliver(which) }
            .create()
    }

    /**
     * The parent fragment is asked first, then the activity. If neither is a listener, the press
     * is dropped, and cancelling the dialog reaches no listener.
     */
    private fun deliver(which: Int) {
        ((parentFragment as? ResultDialogListener) ?: (activity as? ResultDialogListener))
            ?.onVideoDialogResult(this, which)
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"

        @JvmStatic
        fun create() = Builder()
    }
}
