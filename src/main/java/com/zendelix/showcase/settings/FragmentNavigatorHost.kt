/*
 * Hosts a stack of settings screens in a container built in code. The root screen is added once,
 * and each nested screen replaces the top one on the back stack under its preference key. Dialog
 * results are matched by tag and button to one action: on the top screen, the sync repository or
 * the clipboard.
 */
package com.zendelix.showcase.settings

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.showcase.community.login.LogoutFragment
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import de.alpstein.alpregio.Trentino.R

/**
 * The parent of the settings screens: it shows the root screen, opens each nested preference
 * screen as a new [SettingsFragment], hands the screens the app's navigator and shows their
 * dialogs, whose answers it carries out.
 */
class FragmentNavigatorHost : BaseFragment(), PreferenceFragmentCompat.OnPreferenceStartScreenCallback,
    ConfirmDialogs.ResultDialogListener {

    /**
     * Needs no layout file; the transactions and currentScreen find the screens through this
     * container id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = R.id.settings_container }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // After a recreation the fragment manager restores the screens itself, so adding again
        // would stack a second root screen.
        if (savedInstanceState == null) {
            childFragmentManager.beginTransaction().add(R.id.settings_container, SettingsFragment()).commit()
        }
    }

    fun getFragmentNavigator(): FragmentNavigator = fragmentNavigator()

    /** The settings screen on top. */
    fun currentScreen(): SettingsFragment? =
        childFragmentManager.findFragmentById(R.id.settings_container) as? SettingsFragment

    override fun onPreferenceStartScreen(caller: PreferenceFragmentCompat, pref: PreferenceScreen): Boolean {
        val screen = SettingsFragment()
        // PreferenceFragmentCompat passes this argument to onCreatePreferences as the root key, so
        // the new screen starts at the nested screen.
        screen.arguments = Bundle().apply { putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.key) }
        childFragmentManager.beginTransaction()
            .replace(R.id.settings_container, screen)
            .addToBackStack(pref.key)
            .commit()
        // True tells the library that the screen change is handled here.
        return true
    }

    override fun onDialogResult(dialog: ConfirmDialogs, which: Int) {
        // A detached fragment has no context, and no result is carried out then.
        val context = context ?: return
        when {
            // If no settings screen is on top, logout does nothing; otherwise that screen shows
            // loading and hosts the LogoutFragment under its tag.
            dialog.tag == "logout_dialog" && which == DialogInterface.BUTTON_POSITIVE -> currentScreen()?.let {
                it.setLoading(true)
                it.childFragmentManager.beginTransaction().add(LogoutFragment.newInstance(), "logout_fragment").commit()
            }
            dialog.tag == "reset_sync" && which == DialogInterface.BUTTON_POSITIVE ->
                RepositoryManager.instance(context).safeReset()
            dialog.tag == "version_info_dialog_fragment" && which == DialogInterface.BUTTON_NEGATIVE ->
                (context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(
                    ClipData.newPlainText(getString(com.zendelix.navigation.R.string.version_info), VersionInfo.getVersionDetails(context)))
        }
    }
}
