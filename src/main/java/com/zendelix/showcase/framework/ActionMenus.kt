/*
 * create packs every option into the arguments, and onCreateView builds the screen from them. The
 * screen is a toolbar, an optional message and one StandardButton per item of the inflated menu. A
 * tap calls select, which may pop this screen and then sends the local broadcast. An
 * ActionReceiver registered with intentFilter turns that broadcast back into an item id. Any
 * extras given to create travel along with the broadcast.
 */
package com.zendelix.showcase.framework

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.appcompat.widget.Toolbar
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.showcase.framework.views.StandardButton

/**
 * A screen that offers the items of a menu resource. The item chosen goes out as a local
 * broadcast that an [ActionReceiver] hears; with closeOnSelection the screen closes first, so
 * that the screen below, started again, hears it.
 */
class ActionMenus : BaseFragment() {

    /** Hears the id of the menu item chosen. */
    abstract class ActionReceiver : BroadcastReceiver() {

        abstract fun onActionSelected(id: Int)

        /**
         * An intent without the item id extra reports 0.
         */
        override fun onReceive(context: Context, intent: Intent) = onActionSelected(intent.getIntExtra(EXTRA_ITEM_ID, 0))

        companion object {
            @JvmStatic
            fun intentFilter() = IntentFilter(ACTION_SELECTED)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val args = requireArguments()
        val layout = LinearLayout(inflater.context).apply { orientation = LinearLayout.VERTICAL }
        val toolbar = Toolbar(inflater.context)
        toolbar.title = args.getString(TITLE)
        toolbar.setNavigationIcon(args.getInt(CLOSE_ICON))
        // Closing with the toolbar pops the screen without any broadcast.
        toolbar.setNavigationOnClickListener { parentFragmentManager.popBackStack() }
        layout.addView(toolbar)
        args.getString(MESSAGE)?.let { layout.addView(TextView(inflater.context).apply { text = it }) }
        // The popup is never shown; it only supplies an empty Menu for the resource to be inflated
        // into.
        val menu = PopupMenu(inflater.context, layout).menu
        requireActivity().menuInflater.inflate(args.getInt(MENU), menu)
        for (i in 0 until menu.size()) {
            val item = menu.getItem(i)
            layout.addView(StandardButton(inflater.context).apply {
                text = item.title
                // create stores 0 when no item is to be selected.
                isSelected = item.itemId == args.getInt(SELECTED_ITEM, 0)
                setOnClickListener { select(item.itemId) }
            })
        }
        return layout
    }

    private fun select(itemId: Int) {
        val args = requireArguments()
        val broadcasts = LocalBroadcastManager.getInstance(requireContext())
        // The immediate pop may detach this fragment at once, so the arguments and the broadcast
        // manager are fetched before it, while requireArguments and requireContext still work.
        if (args.getBoolean(CLOSE_ON_SELECTION)) parentFragmentManager.popBackStackImmediate()
        // Extras are copied before the item id is put, so an extra under the item id key is
        // replaced by the chosen id.
        broadcasts.sendBroadcast(Intent(ACTION_SELECTED).putExtras(args.getBundle(EXTRAS) ?: Bundle()).putExtra(EXTRA_ITEM_ID, itemId))
    }

    companion object {
        const val ACTION_SELECTED = "com.zendelix.showcase.framework.ActionMenus.SELECTED"
        const val EXTRA_ITEM_ID = "item_id"
        private const val CLOSE_ON_SELECTION = "close_on_selection"
        private const val MENU = "menu"
        private const val TITLE = "title"
        private const val CLOSE_ICON = "close_icon"
        private const val MESSAGE = "message"
        private const val SELECTED_ITEM = "selected_item"
        private const val EXTRAS = "extras"

        /** The items of [menuRes], under [title] and [message]; [selectedItemId] shown selected, [extras] sent along. */
        @JvmStatic
        fun create(closeOnSelection: Boolean, menuRes: Int, title: String?, closeIconRes: Int, message: String?,
                   selectedItemId: Int?, extras: Bundle?): ActionMenus = ActionMenus().also {
            // A null message or title is stored as null, and onCreateView then skips the message
            // and leaves the title empty.
            it.arguments = Bundle().apply {
                putBoolean(CLOSE_ON_SELECTION, closeOnSelection)
                putInt(MENU, menuRes)
                putString(TITLE, title)
                putInt(CLOSE_ICON, closeIconRes)
                putString(MESSAGE, message)
                putInt(SELECTED_ITEM, selectedItemId ?: 0)
                putBundle(EXTRAS, extras)
            }
        }
    }
}
