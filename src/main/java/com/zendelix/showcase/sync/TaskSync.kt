/*
 * Supplies DetailLiveData with everything task-specific: the task and foreign-task repositories,
 * broadcast filters picked once from the optional id at construction, and editCopy, which produces
 * edited Tasks through a builder.
 */
package com.zendelix.showcase.sync

import android.app.Application
import android.content.IntentFilter
import android.os.Bundle
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailedBuilder
import com.zendelix.sdk.objects.ooi.verbose.Task

/**
 * createFilters sits in the companion object because an argument to the superclass constructor
 * cannot call members of the instance still being built.
 */
class TaskSync(
    application: Application,
    ooiId: String?,
    initialArgs: Bundle?,
) : DetailLiveData<Task>(
    application,
    RepositoryManager.instance(application).tasks,
    RepositoryManager.instance(application).foreignTasks,
    ooiId,
    initialArgs,
    createFilters(ooiId)
) {
    /**
     * The block edits a builder started from data, and the Task returned is whatever that builder
     * builds.
     */
    override fun editCopy(data: Task, block: (builder: OoiDetailedBuilder<*, *>) -> Unit): Task {
        val builder = data.newBuilder()
        block(builder)
        return builder.build()
    }

    private companion object {
        // Without an id, listen for changes to any task ("*"); foreign tasks are only tracked per id.
        private fun createFilters(ooiId: String?) =
            if (ooiId != null) {
                // For an id such as "42" this yields six filters: the two reset actions, plus
                // update and delete for TASKS and for FOREIGN_TASKS, each scoped to "42".
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TASKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TASKS, ooiId),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.FOREIGN_TASKS, ooiId),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.FOREIGN_TASKS, ooiId),
                )
            } else {
                // ooiId is always null in this branch, so each elvis yields "*". That gives four
                // filters: the same two resets, plus update and delete for any task.
                arrayOf(
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_RESET"),
                    IntentFilter("com.zendelix.sdk.api.sync.ACTION_SYNC_MANAGER_SAFE_RESET"),
                    Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.TASKS, ooiId ?: "*"),
                    Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.TASKS, ooiId ?: "*"),
                )
            }
    }
}
