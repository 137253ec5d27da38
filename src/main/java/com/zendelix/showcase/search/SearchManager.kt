package com.zendelix.showcase.search

import android.content.Context

/** The user's search history, kept on the device. */
class SearchManager private constructor(context: Context) {

    private val history = context.getSharedPreferences(HISTORY, Context.MODE_PRIVATE)

    /** Forgets all searches. */
    fun clear() {
        history.edit().clear().apply()
    }

    companion object {
        const val HISTORY = "search_history"

        @JvmStatic
        fun instance(context: Context): SearchManager = SearchManager(context.applicationContext ?: context)
    }
}
