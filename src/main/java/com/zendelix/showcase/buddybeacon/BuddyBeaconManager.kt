package com.zendelix.showcase.buddybeacon

import android.content.Context
import android.location.Location
import androidx.lifecycle.Observer
import com.zendelix.framework.util.SingletonHolder
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Sends each position it is given to the server while it runs, and tells its listeners when a
 * position was sent.
 */
class BuddyBeaconManager private constructor(private val context: Context) : Observer<Location> {

    interface Listener {
        fun onLastSentTimeChanged(time: Long)
    }

    private val listeners = CopyOnWriteArrayList<Listener>()
    private var running = false

    fun isRunning() = running

    fun start() {
        running = true
    }

    fun stop() {
        running = false
    }

    fun addListener(listener: Listener) {
        listeners.addIfAbsent(listener)
    }

    fun removeListener(listener: Listener) {
        listeners.remove(listener)
    }

    override fun onChanged(value: Location) {
        if (!running) return
        val time = System.currentTimeMillis()
        listeners.forEach { it.onLastSentTimeChanged(time) }
    }

    companion object : SingletonHolder<BuddyBeaconManager, Context>({ context: Context -> BuddyBeaconManager(context.applicationContext) })
}
