package com.zendelix.showcase.framework

import android.content.Context

/**
 * Texts that the project can change without a new app: each is the app's string resource of the
 * key's name, null where the project has none.
 */
object RemoteStrings {

    @JvmStatic
    fun fetch(context: Context, key: String, callback: (String?) -> Unit) {
        val id = context.resources.getIdentifier(key, "string", context.packageName)
        callback(if (id != 0) context.getString(id) else null)
    }
}
