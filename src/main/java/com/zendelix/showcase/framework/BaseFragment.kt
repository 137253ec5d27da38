package com.zendelix.showcase.framework

import android.content.Context
import android.view.View
import androidx.activity.OnBackPressedDispatcher
import androidx.core.util.Pair
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner

/**
 * The app's base fragment: the view's lifecycle owner while a view exists, dialogs shown as child
 * fragments, the navigator of the screen that hosts it and the injection of [Injected] fields.
 */
open class BaseFragment : Fragment() {

    /** A field that is set on attach to the nearest parent fragment or activity of its type. */
    @Target(AnnotationTarget.FIELD)
    @Retention(AnnotationRetention.RUNTIME)
    annotation class Injected

    /** Shows a fragment as the next screen, with the views that it shares with the screen before. */
    interface FragmentNavigator {
        fun navigate(fragment: Fragment, sharedElements: List<Pair<View, String?>>? = null)
    }

    /** The view's lifecycle owner while the view exists, the fragment's before and after. */
    val safeViewLifecycleOwner: LifecycleOwner
        get() = if (view != null) viewLifecycleOwner else this

    fun lifecycleOwner(): LifecycleOwner = safeViewLifecycleOwner

    override fun onAttach(context: Context) {
        super.onAttach(context)
        inject(this)
    }

    fun showDialog(dialog: DialogFragment, tag: String?) {
        dialog.show(childFragmentManager, tag)
    }

    fun fragmentNavigator(): FragmentNavigator = findNavigator(this)
        ?: throw IllegalStateException("$this has no FragmentNavigator above it")

    fun backHandler(): OnBackPressedDispatcher = requireActivity().onBackPressedDispatcher

    /** Returns true when the fragment has handled the back press itself. */
    open fun onBackPressed(): Boolean = false

    companion object {

        /** The nearest parent fragment, or else the activity, that is a [FragmentNavigator]. */
        @JvmStatic
        fun findNavigator(fragment: Fragment): FragmentNavigator? {
            var parent = fragment.parentFragment
            while (parent != null) {
                if (parent is FragmentNavigator) return parent
                parent = parent.parentFragment
            }
            return fragment.activity as? FragmentNavigator
        }

        /** Sets each [Injected] field of the fragment to the nearest parent or activity of its type. */
        @JvmStatic
        fun inject(fragment: Fragment) {
            val candidates = generateSequence(fragment.parentFragment) { it.parentFragment } + listOfNotNull(fragment.activity)
            var type: Class<*>? = fragment.javaClass
            while (type != null && type != Fragment::class.java) {
                for (field in type.declaredFields) {
                    if (!field.isAnnotationPresent(Injected::class.java)) continue
                    candidates.firstOrNull { field.type.isInstance(it) }?.let {
                        field.isAccessible = true
                        field.set(fragment, it)
                    }
                }
                type = type.superclass
            }
        }
    }
}
