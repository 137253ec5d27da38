/*
 * Base class for centred dialog fragments. On attach it runs the app's injection, it opens child
 * dialogs in its own child fragment manager, and on dismiss it tells its parent fragment when that
 * parent implements DialogDismissListener.
 */
package com.zendelix.showcase.framework.dialog

import android.content.Context
import android.content.DialogInterface
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import com.zendelix.showcase.framework.BaseFragment

/** A centred dialog; its parent fragment, if it listens, hears when it is dismissed. */
open class BaseCenteredDialogFragment : AppCompatDialogFragment() {

    interface DialogDismissListener {
        fun onChildDialogDismissed(dialog: BaseCenteredDialogFragment?)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseFragment.inject(this)
    }

    /**
     * Returns the fragment itself while there is no view, because viewLifecycleOwner throws when
     * no view exists.
     */
    fun lifecycleOwner(): LifecycleOwner = if (view != null) viewLifecycleOwner else this

    fun showDialog(dialog: DialogFragment, tag: String?) {
        dialog.show(childFragmentManager, tag)
    }

    override fun onDismiss(dialog: DialogInterface) {
        // With no parent fragment, or a parent that is not a listener, nobody is told.
        super.onDismiss(dialog)
        (parentFragment as? DialogDismissListener)?.onChildDialogDismissed(this)
    }
}
