/*
 * Forwards every lifecycle activation change to the callback, while activate and deactivate run
 * only MediatorLiveData's own activation hooks and skip the callback.
 */
package com.zendelix.showcase.sync

import androidx.lifecycle.MediatorLiveData

internal class ActiveCallbackLiveData<T>(
    private val onActiveChangedCallback: (Boolean) -> Unit
) : MediatorLiveData<T>() {

    override fun onInactive() {
        super.onInactive()
        onActiveChangedCallback.invoke(false)
    }

    override fun onActive() {
        super.onActive()
        onActiveChangedCallback.invoke(true)
    }

    fun deactivate() {
        super.onInactive()
    }

    fun activate() {
        super.onActive()
    }
}
