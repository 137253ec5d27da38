package com.zendelix.showcase.framework.extensions

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData

object LiveDataObserver {

    /** Hands each value of [liveData] to [onChanged] while [owner] is started. */
    @JvmStatic
    fun <T> observe(liveData: LiveData<T>, owner: LifecycleOwner, onChanged: (T) -> Unit) {
        liveData.observe(owner) { onChanged(it) }
    }
}
