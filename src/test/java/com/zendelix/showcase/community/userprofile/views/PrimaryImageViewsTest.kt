/*
 * Tests the profile header and its edit variant against the test server. The header view loads the
 * cover and the avatar through Glide. The test polls the server's request log until both
 * `/img/<id>` paths appear, then checks that one avatar tap reaches both listener types. It also
 * checks the order of the shared elements. The edit view holds two floating camera buttons. They
 * stay invisible until a user is bound and then report distinct tags when tapped.
 */
package com.zendelix.showcase.community.userprofile.views

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.sync.startMainActivity
import com.zendelix.showcase.community.mypage.MyPageAction
import com.zendelix.showcase.community.mypage.MyPageActionListener
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** The profile header (cover and avatar) and its edit form with the two camera buttons. */
class PrimaryImageViewsTest : StubServerTest() {

    /** A fresh Glide: the one of earlier tests may still be busy with their loads. */
    @Before
    fun freshGlide() = Glide.tearDown()

    /**
     * The cover id "cover1" and the avatar id "avatar1" are what the server must later see as
     * `/img/cover1` and `/img/avatar1`.
     */
    private val user = ObjectMapper().readValue(
        """{"id": "u1", "type": "user", "title": "Anna Berg", "primaryImage": {"id": "cover1"}, "profileImage": {"id": "avatar1"}}""",
        User::class.java)

    /**
     * Polls for up to 30 seconds until every given id has been requested. It returns false on
     * timeout, which lets the caller's `assertTrue` fail.
     */
    private fun imagesRequested(vararg ids: String): Boolean {
        val deadline = System.currentTimeMillis() + 30_000
        while (System.currentTimeMillis() < deadline) {
            val paths = server.requests().map { it.path }
            if (ids.all { "/img/$it" in paths }) return true
            // Image loads involve both main-looper callbacks and background threads. Each round
            // therefore idles the looper 20 ms and also sleeps 20 ms of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
        return false
    }

    @Test
    fun headerLoadsCoverAndAvatarFromTheImageServiceAndReportsTaps() {
        val activity = startMainActivity()
        val view = UserProfilePrimaryImageView(activity, Robolectric.buildAttributeSet().build())
        // Places the header in the activity's content view before binding.
        activity.findViewById<ViewGroup>(android.R.id.content).addView(view)
        val profileActions = mutableListOf<ProfileAction>()
        val myPageActions = mutableListOf<MyPageAction>()
        // `setListener` is overloaded: this call sets the profile listener, and the next sets the
        // My Page one. Both stay active together.
        view.setListener(object : ProfileActionListener {
            override fun onAction(action: ProfileAction) {
                profileActions += action
            }
        })
        view.setListener(object : MyPageActionListener {
            override fun onAction(action: MyPageAction) {
                myPageActions += action
            }
        })
        view.bind(oax, OAGlide.with(activity), DataFormatter.create(activity), user)

        assertTrue(imagesRequested("cover1", "avatar1"))
        // A single tap on the avatar is expected to fire `OPEN_GALLERY` on the profile listener
        // and `OPEN_PROFILE` on the My Page listener.
        view.findViewById<View>(R.id.image_profile).performClick()
        assertEquals(listOf(ProfileAction.OPEN_GALLERY), profileActions)
        assertEquals(listOf(MyPageAction.OPEN_PROFILE), myPageActions)
        // The shared elements come in a fixed order, avatar first and cover second, and only their
        // view halves are compared.
        assertEquals(listOf(view.findViewById<View>(R.id.image_profile), view.findViewById(R.id.primary_image)),
            view.getSharedElements().map { it.first })
    }

    @Test
    fun editHeaderShowsTwoCameraButtonsTellingCoverFromAvatar() {
        val activity = startMainActivity()
        val view = UserProfileEditPrimaryImageView(activity, Robolectric.buildAttributeSet().build())
        // Gathers the direct children that are floating action buttons. The assertions below
        // expect exactly two.
        val buttons = (0 until view.childCount).map { view.getChildAt(it) }.filterIsInstance<FloatingActionButton>()
        val tapped = mutableListOf<Any?>()
        // The callback receives the tapped view, and its tag is recorded.
        view.setListeners { tapped += it.tag }
        assertEquals(listOf(View.INVISIBLE, View.INVISIBLE), buttons.map { it.visibility })

        view.bind(oax, OAGlide.with(activity), DataFormatter.create(activity), user)
        assertEquals(listOf(View.VISIBLE, View.VISIBLE), buttons.map { it.visibility })
        buttons.forEach { it.performClick() }
        // Compared as a set, so only the two distinct tags matter, not the order of the children.
        assertEquals(setOf(871, 872), tapped.toSet())
    }
}
