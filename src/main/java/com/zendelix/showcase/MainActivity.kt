package com.zendelix.showcase

import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.pm.PackageInfoCompat
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.OAX
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.navigation.FragmentNavigator
import com.zendelix.showcase.mapdata.SessionViewModel
import com.zendelix.showcase.settings.FragmentNavigatorHost
import com.zendelix.showcase.settings.VersionChangedEvent
import de.alpstein.alpregio.Trentino.R

/**
 * The launcher: hosts the app's screens in one container. It starts with the screen that its
 * intent names (EXTRA_PAGE: a [FragmentNavigator.Page] name), else with the settings; each screen
 * opened from there goes on the back stack. Each start runs the automatic login (when there is a
 * session or a stored password to log in with) and hands SessionViewModel a change of the app's
 * version (none at the first). The back key goes to the shown screen first.
 */
class MainActivity : AppCompatActivity(), BaseFragment.FragmentNavigator {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        if (savedInstanceState == null) {
            val className = intent.getStringExtra(EXTRA_PAGE)?.let { FragmentNavigator.Page.valueOf(it).fragmentClass }
            val first = className?.let { FragmentNavigator.createFragment(supportFragmentManager, it) } ?: FragmentNavigatorHost()
            supportFragmentManager.beginTransaction()
                .replace(R.id.main_container, first)
                .setPrimaryNavigationFragment(first)
                .commitNow()
        }
        val session = ViewModelProvider(this, ViewModelProvider.AndroidViewModelFactory(application))[SessionViewModel::class.java]
        val preferences = getPreferences(MODE_PRIVATE)
        val version = PackageInfoCompat.getLongVersionCode(packageManager.getPackageInfo(packageName, 0)).toInt()
        val lastVersion = preferences.getInt("version", version)
        if (lastVersion != version) session.onVersionEvent(VersionChangedEvent(lastVersion, version))
        preferences.edit().putInt("version", version).apply()
        // a guest has nothing to log in with: its failed login would log out (and stop a recording) at each start
        OAX(this).communityX().user().canAutoLogin().async { if (it == true) session.autoLogin() }
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                isEnabled = false
                if ((supportFragmentManager.findFragmentById(R.id.main_container) as? BaseFragment)?.onBackPressed() != true) {
                    onBackPressedDispatcher.onBackPressed()
                }
                isEnabled = true
            }
        })
    }

    override fun navigate(fragment: Fragment, sharedElements: List<Pair<View, String?>>?) {
        val transaction = supportFragmentManager.beginTransaction().setReorderingAllowed(true)
        sharedElements?.forEach { element -> element.second?.let { transaction.addSharedElement(element.first!!, it) } }
        transaction.replace(R.id.main_container, fragment).setPrimaryNavigationFragment(fragment).addToBackStack(null).commit()
    }

    companion object {
        const val EXTRA_PAGE = "page"
    }
}
