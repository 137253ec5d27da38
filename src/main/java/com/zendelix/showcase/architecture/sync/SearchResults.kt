package com.zendelix.showcase.architecture.sync

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.zendelix.showcase.architecture.model.SearchResult

/** The latest search result of the app, set by the search and shown by the map. */
class SearchResults private constructor(private val application: Application) : MutableLiveData<SearchResult>() {

    companion object {
        private var instance: SearchResults? = null

        @JvmStatic
        fun getInstance(application: Application): SearchResults =
            instance?.takeIf { it.application == application } ?: SearchResults(application).also { instance = it }
    }
}
