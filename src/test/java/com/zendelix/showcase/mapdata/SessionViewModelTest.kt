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
import com.zendelix.showcase.offline.OfflineManager
import com.zendelix.showcase.search.SearchManager
import com.zendelix.showcase.settings.VersionChangedEvent
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test

class SessionViewModelTest : StubServerTest() {

    private lateinit var viewModel: SessionViewModel

    @Before
    fun startApp() {
        val activity = startMainActivity()
        viewModel = ViewModelProvider(activity)[SessionViewModel::class.java]
    }

    private fun awaitLogoutEnd() {
        viewModel.getLoggingOut().observeForever {}
        awaitMain("the logout's end") { viewModel.getLoggingOut().value == false }
    }

    @Test
    fun aLogoutWipesTheRepositoriesTheSearchesAndTheOfflineData() {
        assertTrue(signIn().isSuccess)
        val repositories = RepositoryManager.instance(context)
        repositories.tours.update(ObjectMappers.getSharedMapper().readValue("""{"id":"t1","title":"Mine"}""", Tour::class.java))
        context.getSharedPreferences(SearchManager.HISTORY, Context.MODE_PRIVATE).edit().putString("lago", "Lago di Tovel").commit()
        OfflineManager.contentDirectory(context).apply { mkdirs() }.resolve("1001.json").writeText("{}")

        viewModel.logout()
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
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                resets++
            }
        }, IntentFilter(RepositoryManager.ACTION_SAFE_RESET))

        // a guest: no session and no stored password, so the automatic login fails
        viewModel.autoLogin()
        viewModel.autoLogin()
        awaitMain("the logout") { resets > 0 }
        awaitLogoutEnd()
        Thread.sleep(200)
        awaitLogoutEnd()

        assertEquals(1, resets)
    }

    @Test
    fun aLanguageChangeAfterTheAutoLoginPreparesTheOfflineDataAnew() {
        assertTrue(signIn().isSuccess)
        val languages = context.getSharedPreferences("device_language_settings", Context.MODE_PRIVATE)
        languages.edit().putString("device_language", "de").commit()

        viewModel.autoLogin()

        awaitMain("the stored language") { languages.getString("device_language", null) == "en" }
        assertTrue(oax.communityX().user().activeSession != null)
    }

    @Test
    fun onlyAJumpOverTheOfflineVersionLogsOut() {
        viewModel.onVersionEvent(VersionChangedEvent(849127, 850000))
        assertEquals(false, viewModel.getLoggingOut().value)

        viewModel.onVersionEvent(VersionChangedEvent(849000, 849127))
        assertEquals(true, viewModel.getLoggingOut().value)
        awaitLogoutEnd()
    }
}
