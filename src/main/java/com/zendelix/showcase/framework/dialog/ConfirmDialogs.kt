/*
 * Confirmation dialog fragment. The Builder fills an arguments Bundle, onCreateDialog turns that
 * Bundle into an AlertDialog, and each button press is passed through deliver to a listener.
 * Because the setup lives in the arguments, the fragment can rebuild the dialog from them when it
 * is recreated.
 */
package com.zendelix.showcase.framework.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import androidx.appcompat.app.AlertDialog

/**
 * A message with up to two buttons. The answer (DialogInterface.BUTTON_POSITIVE or
 * BUTTON_NEGATIVE) goes to the parent fragment, or else the activity, that is a
 * [ResultDialogListener]; the dialog's tag tells which question it was.
 */
class ConfirmDialogs : BaseCenteredDialogFragment() {

    interface ResultDialogListener {
        fun onDialogResult(dialog: ConfirmDialogs, which: Int)
    }

    /**
     * Each setter stores its value under one of the companion's keys and returns the builder, so
     * calls can be chained.
     */
    class Builder internal constructor() {
        private val args = Bundle()

        fun title(title: String?) = apply { args.putString(TITLE, title) }
        fun message(message: CharSequence?) = apply { args.putCharSequence(MESSAGE, message) }
        fun positiveButton(text: String?) = apply { args.putString(POSITIVE, text) }
        fun negativeButton(text: String?) = apply { args.putString(NEGATIVE, text) }
        fun cancelable(cancelable: Boolean) = apply { args.putBoolean(CANCELABLE, cancelable) }
        fun cancelableOnTouchOutside(cancelable: Boolean) = apply { args.putBoolean(CANCELABLE_OUTSIDE, cancelable) }

        fun build(): ConfirmDialogs = ConfirmDialogs().also {
            it.arguments = args
            // The dialog is not cancelable unless cancelable(true) was called. The flag is put on
            // the fragment because DialogFragment applies isCancelable to the dialog it shows.
            it.isCancelable = args.getBoolean(CANCELABLE, false)
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        // Both buttons share this listener. Its which argument is BUTTON_POSITIVE or
        // BUTTON_NEGATIVE, and that is how the receiver tells the buttons apart.
        val listener = DialogInterface.OnClickListener { _, which -> deliver(which) }
        // A button whose text was never set is left out, so the dialog can have zero, one or two
        // buttons.
        val dialog = AlertDialog.Builder(requireContext())
            .setTitle(args.getString(TITLE))
            .setMessage(args.getCharSequence(MESSAGE))
            .apply { args.getString(POSITIVE)?.let { setPositiveButton(it, listener) } }
            .apply { args.getString(NEGATIVE)?.let { setNegativeButton(it, listener) } }
            .create()
        // Outside touches follow cancelableOnTouchOutside when it was set, and otherwise the
        // fragment's isCancelable. So with only cancelable(true), both the back press and an
        // outside touch close the dialog.
        dialog.setCanceledOnTouchOutside(args.getBoolean(CANCELABLE_OUTSIDE, isCancelable))
        return dialog
    }

    /**
     * The parent fragment is asked first, then the activity. If neither is a ResultDialogListener,
     * the answer is dropped. Cancelling the dialog never reaches deliver, so it produces no
     * answer.
     */
    private fun deliver(which: Int) {
        ((parentFragment as? ResultDialogListener) ?: (activity as? ResultDialogListener))
            ?.onDialogResult(this, which)
    }

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"
        private const val POSITIVE = "positive"
        private const val NEGATIVE = "negative"
        private const val CANCELABLE = "cancelable"
        private const val CANCELABLE_OUTSIDE = "cancelable_outside"

        @JvmStatic
        fun builder() = Builder()
    }
}
