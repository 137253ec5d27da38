package com.zendelix.showcase.framework.extensions

import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager

/** Syncs the repository of [type] in the background; [callback] gets the error, null when it went well. */
fun RepositoryManager.sync(type: Repository.Type, callback: (Throwable?) -> Unit) = sync(type).async { callback(it) }
