/*
 * Combines a knowledge page, looked up by name through the platform data API, with the user
 * session into one LiveData of pairs. getKnowledgePage caches a TourHolder that observes both the
 * page source and the user session. A repeat call with the same name returns that holder; any
 * other name builds a new one. A pair is only emitted once the session has delivered a value at
 * least once. refresh asks the current page source to load again.
 */
package com.zendelix.showcase.mapdata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.sync.BroadcastLiveData
import com.zendelix.showcase.sync.TourHolder
import com.zendelix.showcase.architecture.sync.UserSession

class KnowledgePageViewModel(application: Application) : AndroidViewModel(application) {

    private val userSession: UserSession = UserSession.getInstance(getApplication())

    /**
     * Page source for the current name. The user callback reads its value to build a pair.
     */
    private var pageLiveData: KnowledgePageLiveData? = null
    private var pageAndUserLiveData: TourHolder<Pair<KnowledgePageSnippet?, User?>>? = null

    /**
     * Set by the first user emission and never reset; it gates page emissions.
     */
    private var userReady: Boolean = false

    fun getKnowledgePage(name: String): LiveData<Pair<KnowledgePageSnippet?, User?>> {
        // Both fields must be set and the stored page name must match; any other name rebuilds the
        // combined source.
        if (pageAndUserLiveData != null && pageLiveData != null) {
            if (pageLiveData?.name == name) {
                return pageAndUserLiveData!!
            }
        }

        pageAndUserLiveData?.release()

        val knowledgePage = KnowledgePageLiveData(getApplication(), name)
        pageLiveData = knowledgePage

        // Page values are only emitted once the user has been delivered at least once
        val liveData = TourHolder<Pair<KnowledgePageSnippet?, User?>>(getApplication())
        // If the page arrives before the user, no pair is emitted here. The page stays as this
        // source's value, so the user's first emission pairs it afterwards.
        liveData.observeSource(knowledgePage) { value ->
            if (userReady) {
                liveData.value = Pair(value, userSession.value)
            }
        }

        // If the user arrives before any page, this only sets the flag. The page callback then
        // emits the pair together with the session's current user.
        liveData.observeSource(userSession) { user ->
            userReady = true
            if (pageLiveData?.value != null) {
                liveData.value = Pair(pageLiveData?.value, user)
            }
        }

        // Retained once here and released either in onCleared or when a different name replaces
        // it.
        liveData.retain()
        pageAndUserLiveData = liveData
        return liveData
    }

    override fun onCleared() {
        super.onCleared()
        pageLiveData?.release()
        pageAndUserLiveData?.release()
    }

    fun refresh() {
        pageLiveData?.load()
    }

    private class KnowledgePageLiveData(application: Application, val name: String) :
        BroadcastLiveData<KnowledgePageSnippet?>(application, null) {

        /**
         * Looks the page up with default caching and stores the result as this source's value.
         */
        override fun load() {
            val request = oax()
                .platformData()
                .lookupKnowledgePageSnippet(name)

            request.async { page -> postSnippet(page) }
        }

        private fun postSnippet(page: KnowledgePageSnippet?) {
            value = page
        }

        /**
         * Repeats the lookup with the UPDATE caching policy and stores the result the same way.
         */
        override fun reload() {
            val request = oax()
                .platformData()
                .lookupKnowledgePageSnippet(
                    name,
                    CachingOptions.builder()
                        .policy(CachingOptions.Policy.UPDATE)
                        .build()
                )

            request.async { page -> postUpdatedSnippet(page) }
        }

        private fun postUpdatedSnippet(page: KnowledgePageSnippet?) {
            value = page
        }
    }
}
