/*
 * Tests KnowledgePageViewModel, whose page LiveData pairs the loaded knowledge page with the
 * signed-in user. It checks the first load, that refresh emits a new pair, that a logout clears
 * the user half while the page stays, and that a cleared view model stops following session
 * changes, so its last pair stays unchanged.
 */
package com.zendelix.showcase.mapdata

import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.architecture.sync.UserSession
import com.zendelix.showcase.sync.TestOwner
import com.zendelix.showcase.sync.startMainActivity
import com.zendelix.showcase.sync.awaitValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class KnowledgePageViewModelTest : StubServerTest() {

    private val owner = TestOwner()

    private fun viewModel(): KnowledgePageViewModel {
        val activity = startMainActivity()
        return ViewModelProvider(activity)[KnowledgePageViewModel::class.java]
    }

    @Test
    fun aKnowledgePageComesWithTheSignedInUser() {
        assertTrue(signIn().isSuccess)

        val page = viewModel().getKnowledgePage("avalanche-danger-levels").awaitValue(owner) { it != null }!!

        assertEquals("The five avalanche danger levels", page.first?.title)
        assertEquals("anna", page.second?.title)
    }

    @Test
    fun refreshLoadsThePageAgainAndALogoutReachesIt() {
        assertTrue(signIn().isSuccess)
        val viewModel = viewModel()
        val page = viewModel.getKnowledgePage("avalanche-danger-levels")
        // Waits until both the page and the user are present.
        page.awaitValue(owner) { it?.first != null && it.second != null }
        // The pause lets emissions still on their way arrive, so the value taken next is the
        // settled one and the refresh check is not met by a late first load.
        Thread.sleep(200)
        val loaded = page.awaitValue(owner) { true }

        viewModel.refresh()
        // Compared by identity: refresh must emit a new object, not just keep the old one.
        page.awaitValue(owner) { it !== loaded }

        oax.communityX().user().logout().sync()
        assertEquals(null, page.awaitValue(owner) { it?.second == null }?.second)
        assertEquals("The five avalanche danger levels", page.value?.first?.title)
    }

    @Test
    fun aClearedViewModelLetsGoOfThePagesSources() {
        assertTrue(signIn().isSuccess)
        val activity = startMainActivity()
        val page = ViewModelProvider(activity)[KnowledgePageViewModel::class.java].getKnowledgePage("avalanche-danger-levels")
        page.awaitValue(owner) { it?.first != null && it.second != null }

        // Clearing the store clears the view model before the logout happens.
        activity.viewModelStore.clear()
        oax.communityX().user().logout().sync()
        // Waiting for the session itself to turn null shows the logout is complete before the page
        // is checked.
        UserSession.getInstance(activity.application).awaitValue(TestOwner()) { it == null }

        // The user half still holds the signed-in user, because the cleared view model no longer
        // follows the session.
        assertEquals("anna", page.value?.second?.title)
    }
}
