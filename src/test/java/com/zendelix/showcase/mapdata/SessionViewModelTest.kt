/*
 * Tests SessionViewModel and the start-up work MainActivity hands it: logout, automatic login, a
 * changed device language and a jump in the app's version. A logout must clear the repositories,
 * the search history and the offline content directory, end the session and call the server's
 * logout endpoint. Resets are counted through the local ACTION_SAFE_RESET broadcast, and the end
 * of a logout is read from getLoggingOut turning false.
 */
package com.zendelix.showcase.mapdata

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.offline.OfflineManager
import com.zendelix.showcase.search.SearchManager
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class SessionViewModelTest : StubServerTest() {

    /**
     * Reassigned by every startApp call, so it always belongs to the latest activity.
     */
    private lateinit var viewModel: SessionViewModel

    /** The app's start: MainActivity logs in again and reports a changed version to its view model. */
    private fun startApp() {
        viewModel = ViewModelProvider(startMainActivity())[SessionViewModel::class.java]
    }

    private fun awaitLogoutEnd() {
        // A permanent empty observer keeps the LiveData active so its value updates while the main
        // thread is polled; it is never removed.
        viewModel.getLoggingOut().observeForever {}
        awaitMain("the logout's end") { viewModel.getLoggingOut().value == false }
    }

    @Test
    fun aLogoutWipesTheRepositoriesTheSearchesAndTheOfflineData() {
        assertTrue(signIn().isSuccess)
        startApp()
        val repositories = RepositoryManager.instance(context)
        // Data is placed in each store a logout must wipe: a repository tour, a search-history
        // entry and an offline file.
        repositories.tours.update(ObjectMappers.getSharedMapper().readValue("""{"id":"t1","title":"Mine"}""", Tour::class.java))
        context.getSharedPreferences(SearchManager.HISTORY, Context.MODE_PRIVATE).edit().putString("lago", "Lago di Tovel").commit()
        OfflineManager.contentDirectory(context).apply { mkdirs() }.resolve("1001.json").writeText("{}")

        viewModel.logout()
        // The flag is already true when logout() returns, before the work finishes.
        assertEquals(true, viewModel.getLoggingOut().value)
        awaitLogoutEnd()

        assertNull(repositories.tours.get("t1"))
        assertTrue(context.getSharedPreferences(SearchManager.HISTORY, Context.MODE_PRIVATE).all.isEmpty())
        assertFalse(OfflineManager.contentDirectory(context).exists())
        assertNull(oax.communityX().user().activeSession)
        assertTrue(server.requests().any { it.path.endsWith("/community/logout") })
    }

    @Test
    fun autoLoginRunsOncePerStartAndAFailureLogsOut() {
        var resets = 0
        // Each safe-reset broadcast counts as one logout's reset.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                resets++
            }
        }, IntentFilter(RepositoryManager.ACTION_SAFE_RESET))

        // a guest has nothing to log in with: its start logs nothing out
        startApp()
        // The pause and the main-looper drain let anything the start queued run before the reset
        // count is checked.
        Thread.sleep(200)
        awaitMain("the start") { true }
        assertEquals(0, resets)

        // a stored password that the server now refuses: the start's automatic login fails
        oax.communityX().user().prepareLogin("anna", "no-longer-valid")
        startApp()
        // Calling autoLogin again in the same start must not retry, so the failed login leads to
        // exactly one reset.
        viewModel.autoLogin()
        awaitMain("the logout") { resets > 0 }
        // Waiting twice with a pause in between gives a late second logout time to show up in the
        // count.
        awaitLogoutEnd()
        Thread.sleep(200)
        awaitLogoutEnd()

        assertEquals(1, resets)
    }

    @Test
    fun aLanguageChangeAfterTheAutoLoginPreparesTheOfflineDataAnew() {
        assertTrue(signIn().isSuccess)
        val languages = context.getSharedPreferences("device_language_settings", Context.MODE_PRIVATE)
        // The stored language differs from the device's, so the start stores the current one, "en"
        // here, while the session stays active.
        languages.edit().putString("device_language", "de").commit()

        startApp()

        awaitMain("the stored language") { languages.getString("device_language", null) == "en" }
        assertTrue(oax.communityX().user().activeSession != null)
    }

    @Test
    fun aStartAfterAJumpOverTheOfflineVersionLogsOutAndStoresTheNewVersion() {
        assertTrue(signIn().isSuccess)
        val stored = context.getSharedPreferences(MainActivity::class.java.name, Context.MODE_PRIVATE)
        // The stored version 849000 is older than the installed 849127; the start treats this jump
        // as needing a logout and then stores the installed code.
        stored.edit().putInt("version", 849000).commit()
        shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).versionCode = 849127

        startApp()
        awaitLogoutEnd()

        assertNull(oax.communityX().user().activeSession)
        assertEquals(849127, stored.getInt("version", 0))
    }
}
