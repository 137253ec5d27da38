package com.zendelix.showcase.mapdata

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.zendelix.sdk.objects.ooi.MediaValue

/**
 * Shared by the flight-video screens of one activity: the music list offered and the music chosen
 * (its title and its name for the server).
 */
class SharedFlightVideoCreationViewModel : ViewModel() {

    /** The music offered; set by whoever loads it. No SDK call serves a music list yet. */
    val musicList = MutableLiveData<List<MediaValue>>()

    private val musicSelection = MutableLiveData<Pair<String?, String?>>()

    fun musicSelection(): LiveData<Pair<String?, String?>> = musicSelection

    fun selectMusic(title: String?, name: String?) {
        musicSelection.value = Pair(title, name)
    }

    /** Hands the music list held to its observers again. */
    fun reloadMusic() {
        musicList.value = musicList.value
    }
}
