package com.zendelix.showcase.sync

import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.LiveData
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OAX

/**
 * Live data that loads itself ([refresh]) each time it becomes active, and while active reloads
 * itself ([forceRefresh]) on each local broadcast that one of [filters] matches. Its owners
 * [retain] it and [release] it; released by all, it is no longer valid and its requests end.
 */
open class BroadcastLiveData<T>(
    application: Application,
    private val filters: Array<IntentFilter>?,
) : LiveData<T>() {

    private val broadcasts = LocalBroadcastManager.getInstance(application)
    private val oax by lazy { OAX(application) }
    private var retained = 0
    private var valid = true

    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = forceRefresh()
    }

    fun oax(): OAX = oax

    /** Loads the value. */
    open fun load() {}

    /** Loads the value anew, also where it is held already. */
    open fun reload() = load()

    open fun refresh() = load()

    open fun forceRefresh() = reload()

    fun isValid(): Boolean = valid

    fun retain() {
        retained++
    }

    fun release() {
        if (--retained <= 0 && valid) {
            valid = false
            oax.cancel()
        }
    }

    override fun onActive() {
        super.onActive()
        filters?.forEach { broadcasts.registerReceiver(receiver, it) }
        refresh()
    }

    override fun onInactive() {
        super.onInactive()
        if (!filters.isNullOrEmpty()) broadcasts.unregisterReceiver(receiver)
    }
}
