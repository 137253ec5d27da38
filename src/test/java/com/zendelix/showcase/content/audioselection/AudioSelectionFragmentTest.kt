package com.zendelix.showcase.content.audioselection

import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.mapdata.SharedFlightVideoCreationViewModel
import com.zendelix.skyline.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class AudioSelectionFragmentTest {

    @Test
    fun showsTheMusicWithANoneRowAndHandsTheChoiceBack() {
        val url = "http://localhost/audio/alps.mp3"
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), ShadowMediaPlayer.MediaInfo(1000, 0))
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        activity.navigate(AudioSelectionFragment.newInstance(null), null)
        shadowOf(Looper.getMainLooper()).idle()

        val viewModel = ViewModelProvider(activity).get(SharedFlightVideoCreationViewModel::class.java)
        viewModel.musicList.value = listOf(MediaValue.builder().title("Alps").name("alps.mp3").url(url).build())
        val list = activity.findViewById<RecyclerView>(R.id.recycler_view)
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 480, 800)

        val titles = (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.text).text.toString() }
        assertEquals(listOf("Alps", "None"), titles)
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById<View>(R.id.image).visibility)

        list.getChildAt(0).performClick()
        assertEquals(Pair("Alps", "alps.mp3"), viewModel.musicSelection().value)
    }
}
