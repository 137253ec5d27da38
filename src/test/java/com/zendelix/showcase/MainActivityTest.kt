/*
 * Starts MainActivity through Robolectric and checks which fragment fills the main container. It
 * does this first from a plain intent, then from one that names a page in its extras.
 */
package com.zendelix.showcase

import android.content.Intent
import org.robolectric.RuntimeEnvironment
import com.zendelix.showcase.community.login.LoginFragment
import com.zendelix.showcase.framework.navigation.FragmentNavigator
import com.zendelix.showcase.settings.FragmentNavigatorHost
import com.zendelix.sdk.StubServerTest
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

class MainActivityTest : StubServerTest() {

    /**
     * setup() takes the activity through creation and resume, so the first fragment is already in
     * place when it is looked up.
     */
    private fun firstScreen(intent: Intent) = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        .supportFragmentManager.findFragmentById(R.id.main_container)

    private fun intent() = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)

    @Test
    fun startsWithTheSettings() {
        assertTrue(firstScreen(intent()) is FragmentNavigatorHost)
    }

    @Test
    fun startsWithTheScreenItsIntentNames() {
        // The page goes into the extra as the enum constant's name, a string.
        assertTrue(firstScreen(intent().putExtra(MainActivity.EXTRA_PAGE, FragmentNavigator.Page.COMMUNITY.name)) is LoginFragment)
    }
}
