package com.zendelix.showcase.framework

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.appcompat.widget.Toolbar

/**
 * A full screen of content: its toolbar shows the title given in the "module_title_id" argument
 * and closes the screen with its up button; [navigator] opens the next screen.
 */
open class BaseContentFragment : BaseFragment() {

    private var contentView: View? = null
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    val navigator: FragmentNavigator
        get() = fragmentNavigator()

    fun setToolbar(toolbar: Toolbar) {
        val titleId = arguments?.getInt(MODULE_TITLE_ID, 0) ?: 0
        if (titleId != 0) toolbar.title = getString(titleId)
        toolbar.setNavigationOnClickListener { finish() }
    }

    /** The view that holds the screen's content; the keyboard is hidden from its window. */
    fun setContentView(view: View) {
        contentView = view
    }

    fun hideKeyboard() {
        val token = (contentView ?: view)?.windowToken ?: return
        (requireContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(token, 0)
    }

    fun uiHandler(): Handler = handler

    /** Closes this screen: the one before it shows again. */
    fun finish() {
        if (parentFragmentManager.backStackEntryCount > 0) {
            parentFragmentManager.popBackStack()
        } else {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    companion object {
        const val MODULE_TITLE_ID = "module_title_id"
    }
}
