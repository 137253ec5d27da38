/*
 * Tests the music picker fragment. It lists the server's tracks plus a trailing "None" row.
 * Tapping a track stores its title and file name in the activity's shared flight-video view model.
 */
package com.zendelix.showcase.content.audioselection

import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.StubServerTest
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.mapdata.SharedFlightVideoCreationViewModel
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import com.zendelix.skyline.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

class AudioSelectionFragmentTest : StubServerTest() {

    @Test
    fun showsTheServersMusicWithANoneRowAndHandsTheChoiceBack() {
        // Registers the Lake Breeze URL with Robolectric's media player, with a 250 ms duration
        // and no preparation delay, so the player can open it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/music/lake-breeze.wav"), ShadowMediaPlayer.MediaInfo(250, 0))
        val activity = startMainActivity() as MainActivity
        // Opening the fragment with a null argument means no music is chosen yet.
        activity.navigate(AudioSelectionFragment.newInstance(null), null)
        // Waits for three items: two tracks from the server and the "None" row.
        awaitMain("the music") { activity.findViewById<RecyclerView>(R.id.recycler_view)?.adapter?.itemCount == 3 }
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        // The RecyclerView only creates its child rows after a measure and layout pass. It gets a
        // fixed 480 by 800 pixel area here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
        assertEquals(listOf("Dolomites Morning", "Lake Breeze", "None"), titles)
        // With no current choice, the "None" row shows its image.
        assertEquals(View.VISIBLE, list.getChildAt(2).findViewById<View>(R.id.image).visibility)

        list.getChildAt(1).performClick()
        val viewModel = ViewModelProvider(activity).get(SharedFlightVideoCreationViewModel::class.java)
        // The selection is stored as the track title paired with its file name without extension.
        assertEquals(Pair("Lake Breeze", "lake-breeze"), viewModel.musicSelection().value)
    }
}
