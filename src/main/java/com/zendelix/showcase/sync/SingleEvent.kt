package com.zendelix.showcase.sync

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/** Live data of events: each value that is set reaches one observer once, and is not replayed. */
class SingleEvent<T> : MutableLiveData<T>() {

    private var pending = false

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) = super.observe(owner, once(observer))

    override fun observeForever(observer: Observer<in T>) = super.observeForever(once(observer))

    override fun setValue(value: T?) {
        pending = true
        super.setValue(value)
    }

    private fun once(observer: Observer<in T>) = Observer<T> { value ->
        if (pending) {
            pending = false
            observer.onChanged(value)
        }
    }
}
