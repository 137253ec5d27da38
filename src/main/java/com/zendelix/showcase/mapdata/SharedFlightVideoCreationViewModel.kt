package com.zendelix.showcase.mapdata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.MediaValue
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse

/**
 * Shared by the flight-video screens of one activity: the music list offered, the music chosen
 * (its title and its name for the server) and the answers to the video orders sent.
 */
class SharedFlightVideoCreationViewModel(application: Application) : AndroidViewModel(application) {

    /** The music offered, loaded from the server when first asked for; null or empty when loading failed. */
    val musicList: LiveData<List<MediaValue>> by lazy { reloadMusic(); music }

    private val music = MutableLiveData<List<MediaValue>>()

    private val musicSelection = MutableLiveData<Pair<String?, String?>>()

    private val creationResults = MutableLiveData<List<FlightVideoCreationResponse>?>()

    fun musicSelection(): LiveData<Pair<String?, String?>> = musicSelection

    fun selectMusic(title: String?, name: String?) {
        musicSelection.value = Pair(title, name)
    }

    /** Loads the music list from the server again. */
    fun reloadMusic() {
        OAX(getApplication()).projectX().flightVideoMusic().async { music.value = it }
    }

    /** The videos the last order created; an empty list when the order failed, null when there is none to show. */
    fun creationResults(): LiveData<List<FlightVideoCreationResponse>?> = creationResults

    /** The answer has been shown. */
    fun consumeCreationResults() {
        creationResults.value = null
    }

    /** Orders a flight video of the content from the server for the signed-in user. */
    fun createVideo(ooiId: String, ooiType: String, title: String, music: String?, oneMinute: Boolean, publish: Boolean) {
        OAX(getApplication()).projectX()
            .requestFlightVideoCreation(ooiId, ooiType, title, music, oneMinute, publish, 0)
            .async { creationResults.value = it ?: emptyList() }
    }
}
