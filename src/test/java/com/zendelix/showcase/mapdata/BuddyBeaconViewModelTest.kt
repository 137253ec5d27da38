/*
 * Tests BuddyBeaconViewModel against the stub server. A helper registers a buddy account, lets one
 * follower id follow its beacon, sends a position and logs out; the test's own user then signs in
 * and asks the view model for the buddy's details and beacon message. A buddy who shares only with
 * another user yields a null message. The last test checks that observing the same buddy's snippet
 * keeps the cached LiveData sources, while another buddy's snippet replaces them.
 */
package com.zendelix.showcase.mapdata

import androidx.lifecycle.ViewModelProvider
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.ooi.snippet.BuddyBeaconSnippetData
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.snippet.OtherSnippet
import com.zendelix.showcase.sync.TestOwner
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.awaitValue
import com.zendelix.showcase.sync.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

class BuddyBeaconViewModelTest : StubServerTest() {

    /**
     * One lifecycle owner serves every observer in a test.
     */
    private val owner = TestOwner()

    /**
     * Each call starts a new MainActivity, and the view model is scoped to it.
     */
    private fun viewModel(): BuddyBeaconViewModel = ViewModelProvider(startMainActivity())[BuddyBeaconViewModel::class.java]

    /** The buddy signs up, lets the user of followerId follow the beacon, sends a position and signs out. */
    private fun buddySharesWith(buddy: String, followerId: String) {
        // The password is built from the name so the sign-in on the next line can repeat it.
        server.registerUser(buddy, "pw-$buddy", true)
        assertTrue(signIn(buddy, "pw-$buddy").isSuccess)
        val api = BuddyBeaconApi(oax, oax.configuration)
        // The server answers with the follower list; only the ids are compared with the one
        // requested.
        assertEquals(listOf(followerId), api.setFollowers(listOf(followerId)).sync().data?.map { it.id })
        assertEquals(true, api.sendPosition(46.187, 10.873, 1000L).sync().data)
        // Ending the buddy's session lets the test's own sign-in start without an active session.
        oax.communityX().user().logout().sync()
    }

    /**
     * The beacon id is "beacon-" plus the buddy id, the same form the tests pass to
     * getBuddyBeaconMessages.
     */
    private fun snippetOf(buddyId: String) = OtherSnippet(buddyId, BuddyBeaconSnippetData(ObjectMappers.getSharedMapper()
        .readValue("""{"id": "beacon-$buddyId", "message": {"buddy": {"id": "$buddyId"}}}""", BuddyBeacon::class.java)))

    @Test
    fun aTappedBuddysDetailsAndBeaconMessageComeFromTheServer() {
        // elena lets u1 follow; the message below is expected because the default signIn user is
        // that follower.
        buddySharesWith("elena", "u1")
        assertTrue(signIn().isSuccess)
        val viewModel = viewModel()

        // awaitValue skips the null emitted before loading ends and returns the first non-null
        // value.
        val details = viewModel.getOoiDetails("u-elena", OoiType.USER).awaitValue(owner) { it != null }!!
        val message = viewModel.getBuddyBeaconMessages("beacon-u-elena", "u-elena").awaitValue(owner) { it != null }!!

        assertEquals("elena", details.title)
        assertEquals("elena", message.buddy.firstName)
        assertEquals(46.187, message.point.latitude, 0.0)
        assertEquals(1000L, message.time)
    }

    @Test
    fun aBuddyWhoDoesNotLetMeFollowGivesNoMessage() {
        // dora shares only with u2, so the signed-in user is not among her followers.
        buddySharesWith("dora", "u2")
        assertTrue(signIn().isSuccess)
        val messages = viewModel().getBuddyBeaconMessages("beacon-u-dora", "u-dora")
        var answers = 0
        // Emissions are counted instead of awaiting a non-null value, because the expected answer
        // here is null.
        messages.observe(owner) { answers++ }

        awaitMain("the beacons") { answers > 0 }

        assertNull(messages.value)
    }

    @Test
    fun theTappedBuddysSnippetKeepsTheSourcesAndAnotherBuddysReplacesThem() {
        val viewModel = viewModel()
        val details = viewModel.getOoiDetails("u1", OoiType.USER)
        val messages = viewModel.getBuddyBeaconMessages("beacon-u1", "u1")

        // Same buddy id as the requests above: both getters must return the very same LiveData
        // objects.
        viewModel.observeSnippet(owner, snippetOf("u1"))
        assertSame(details, viewModel.getOoiDetails("u1", OoiType.USER))
        assertSame(messages, viewModel.getBuddyBeaconMessages("beacon-u1", "u1"))

        // A different buddy drops the cached sources, so asking for u1 again creates new LiveData.
        viewModel.observeSnippet(owner, snippetOf("u2"))
        assertNotSame(details, viewModel.getOoiDetails("u1", OoiType.USER))
        assertNotSame(messages, viewModel.getBuddyBeaconMessages("beacon-u1", "u1"))
    }
}
