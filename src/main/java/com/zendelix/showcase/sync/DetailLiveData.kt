package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder

/**
 * A content by id as live data, read from the user's own repository and else from the foreign
 * one. It reloads on the repositories' broadcasts that [filters] match; [edit] and [update] store
 * the changed content in the own repository, which broadcasts the change.
 */
abstract class DetailLiveData<T : OoiDetailed>(
    application: Application,
    private val repository: Repository<T>,
    private val foreignRepository: Repository<T>,
    ooiId: String?,
    @Suppress("UNUSED_PARAMETER") initialData: Bundle?,
    filters: Array<IntentFilter>,
) : BroadcastLiveData<T>(application, filters) {

    var ooiId: String? = ooiId
        private set

    private var loaded = false
    private val callbacks = mutableListOf<() -> Unit>()

    /** A copy of data, changed by block. */
    abstract fun editCopy(data: T, block: (OoiDetailedBuilder<*, *>) -> Unit): T

    fun repository(): Repository<T> = repository

    fun hasLoaded(): Boolean = loaded

    open fun isLoaded(): Boolean = loaded && value != null

    fun loadCallbacks(): MutableCollection<() -> Unit> = callbacks

    /** Marks the content loaded and runs the callbacks that wait for it. */
    fun notifyLoaded() {
        loaded = true
        val waiting = callbacks.toList()
        callbacks.clear()
        waiting.forEach { it() }
    }

    /**
     * Loads the content unless it is loaded and not forced, then calls callback. With andWait the
     * repositories are read on the calling thread; force asks the server anew for foreign content.
     */
    open fun load(andWait: Boolean, force: Boolean, callback: (() -> Unit)?) {
        if (isLoaded() && !force) {
            callback?.invoke()
            return
        }
        callback?.let { callbacks.add(it) }
        fetch(andWait, force)
    }

    override fun load() = reload()

    override fun reload() = fetch(false, false)

    private fun fetch(andWait: Boolean, force: Boolean) {
        val id = ooiId ?: return notifyLoaded()
        if (andWait) {
            val found = find(id, force)
            if (Looper.myLooper() == Looper.getMainLooper()) value = found else postValue(found)
            notifyLoaded()
        } else {
            oax().util().block { find(id, force) }.async { found ->
                value = found
                notifyLoaded()
            }
        }
    }

    private fun find(id: String, force: Boolean): T? = repository.get(id) ?: foreignRepository.load(id, force)

    /** Shows data and stores it in the own repository. */
    fun update(data: T) {
        value = data
        ooiId = data.id
        repository.update(data)
    }

    /** Stores a copy of the content changed by block; false while nothing is loaded. */
    fun edit(block: (OoiDetailedBuilder<*, *>) -> Unit): Boolean {
        val data = value ?: return false
        update(editCopy(data, block))
        return true
    }
}
