/*
 * Checks that My Page, opened on MainActivity after sign-in, shows the signed-in user's name and
 * picks the newest of the user's stored contents for its latest-content card. A tour and a later
 * track are written straight into the repositories before the activity starts. The track therefore
 * wins, so the first card button offers track editing and the second opens the share dialog.
 */
package com.zendelix.showcase.modules

import android.widget.TextView
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Tour
import com.zendelix.sdk.objects.ooi.verbose.Track
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.ShareOoiDialogFragment
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Test

class MyPageFragmentTest : StubServerTest() {

    /**
     * Builds the smallest JSON the object mappers accept: the id doubles as title, and day is
     * appended to a fixed year prefix as the created timestamp, so the day strings alone decide
     * which content is newest.
     */
    private fun content(id: String, type: String, day: String) =
        """{"id": "$id", "type": "$type", "title": "$id", "meta": {"timestamp": {"createdAt": "2024-$day"}}}"""

    @Test
    fun showsTheSignedInUserAndSharesTheNewestOwnTrack() {
        signIn()
        val repositories = RepositoryManager.instance(context)
        repositories.tours.update(ObjectMapper().readValue(content("t1", "tour", "05-03"), Tour::class.java))
        // The track's created day comes after the tour's, so it is the newest own content the card
        // must pick.
        repositories.tracks.update(ObjectMapper().readValue(content("tr1", "track", "06-01"), Track::class.java))
        val activity = startMainActivity() as MainActivity
        val page = MyPageFragment.FACTORY.create()
        activity.navigate(page, null)
        // Waits until the page has a view, since its widgets are read through the activity right
        // after.
        awaitMain("My Page") { page.view != null }

        assertEquals("anna", activity.findViewById<TextView>(R.id.text_name).text.toString())
        assertEquals("Edit track", activity.findViewById<TextView>(R.id.latest_tour_first_button).text.toString())
        activity.findViewById<TextView>(R.id.latest_tour_second_button).performClick()
        awaitMain("the share dialog") { page.childFragmentManager.findFragmentByTag("share") is ShareOoiDialogFragment }
    }
}
