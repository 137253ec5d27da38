package com.zendelix.showcase.sync

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import com.zendelix.sdk.OAX

/**
 * Holds a value made from the sources it observes (a tour and what belongs to it, or a page
 * with its user), and the SDK to load more. Released by all its owners, it lets go of its sources.
 */
class TourHolder<T>(application: Application) : MediatorLiveData<T>() {

    val sdk = OAX(application)
    private val sources = mutableListOf<LiveData<*>>()
    private var retained = 0

    fun <S> observeSource(source: LiveData<S>, onChanged: (S?) -> Unit) {
        sources += source
        addSource(source) { onChanged(it) }
    }

    fun retain() {
        retained++
    }

    fun release() {
        if (--retained <= 0) {
            sources.forEach { removeSource(it) }
            sources.clear()
            sdk.cancel()
        }
    }
}
