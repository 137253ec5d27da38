/*
 * Base class for bottom-sheet dialog fragments. It runs the app's injection on attach, opens its
 * sheet already expanded when its arguments ask for that, and shows child dialogs in its own child
 * fragment manager.
 */
package com.zendelix.showcase.framework.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zendelix.showcase.framework.BaseFragment

/**
 * A dialog that slides up from the bottom of the screen; fully expanded from the start when its
 * "start_expanded" argument is true.
 */
open class BaseDialogFragment : BottomSheetDialogFragment() {

    /**
     * Falls back to the fragment itself so observers can be registered before onCreateView or
     * after onDestroyView without viewLifecycleOwner throwing.
     */
    val safeViewLifecycleOwner: LifecycleOwner
        get() = if (view != null) viewLifecycleOwner else this

    override fun onAttach(context: Context) {
        super.onAttach(context)
        BaseFragment.inject(this)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        // A missing arguments bundle or a missing key counts as false and leaves the sheet in its
        // default state.
        if (arguments?.getBoolean(START_EXPANDED) == true) {
            dialog.behavior.state = BottomSheetBehavior.STATE_EXPANDED
            // With skipCollapsed set, dragging the sheet down hides it instead of stopping at the
            // collapsed height.
            dialog.behavior.skipCollapsed = true
        }
        return dialog
    }

    fun showDialog(dialog: DialogFragment, tag: String?) {
        dialog.show(childFragmentManager, tag)
    }

    companion object {
        const val START_EXPANDED = "start_expanded"
    }
}
