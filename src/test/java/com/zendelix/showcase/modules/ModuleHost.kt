package com.zendelix.showcase.modules

import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.util.Pair
import androidx.fragment.app.Fragment
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.BaseFragment
import de.alpstein.alpregio.Trentino.R
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** The app's navigator for a test: a screen in MainActivity's container that shows the screens opened from it. */
class ModuleHost : Fragment(), BaseFragment.FragmentNavigator {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = CONTAINER }

    override fun navigate(fragment: Fragment, sharedElements: List<Pair<View, String?>>?) {
        childFragmentManager.beginTransaction().replace(CONTAINER, fragment).addToBackStack(null).commit()
    }

    /** The screen on top. */
    fun top(): Fragment? = childFragmentManager.findFragmentById(CONTAINER)

    companion object {
        private const val CONTAINER = 0x7f0f1001

        /** Shows [first] as the first screen of MainActivity. */
        fun show(first: Fragment): ModuleHost {
            val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
            val host = ModuleHost()
            activity.supportFragmentManager.beginTransaction().replace(R.id.main_container, host).commitNow()
            host.childFragmentManager.beginTransaction().replace(CONTAINER, first).commitNow()
            idle()
            return host
        }

        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        /** Idles the main thread until [done], for the SDK's requests to the stand-in server. */
        fun waitFor(done: () -> Boolean) {
            repeat(500) {
                idle()
                if (done()) return
                Thread.sleep(10)
            }
            throw AssertionError("timed out")
        }
    }
}
