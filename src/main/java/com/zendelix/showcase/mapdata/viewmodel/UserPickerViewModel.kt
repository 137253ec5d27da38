package com.zendelix.showcase.mapdata.viewmodel

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.buddybeacon.BuddyBeaconApi
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion
import com.zendelix.sdk.objects.community.CommunityResult

/** The user search of the follower picker: the users found for the typed text, and my followers' ids. */
class UserPickerViewModel(application: Application) : AndroidViewModel(application) {

    /** The users found, and the header above them by position: the text searched for. */
    class UserSearch(val list: List<UserSuggestion>, val query: Map<Int, String?>)

    private val api = OAX(application).let { BuddyBeaconApi(it, it.configuration) }
    private val results = MutableLiveData<CommunityResult<UserSearch>?>()
    private val followers = MutableLiveData<MutableList<String>>()
    private val searching = MutableLiveData(false)
    private var current: BaseRequest<*>? = null

    init {
        api.followers().async { result -> result?.data?.let { followers.value = it.map { buddy -> buddy.id }.toMutableList() } }
    }

    fun searchResults(): LiveData<CommunityResult<UserSearch>?> = results

    fun followerIds(): LiveData<MutableList<String>> = followers

    fun loading(): LiveData<Boolean> = searching

    /** Searches the users for [query]; only the last search's answer is shown, a blank one clears the list. */
    fun search(query: String) {
        current?.cancel()
        if (query.isBlank()) {
            current = null
            results.value = null
            searching.value = false
            return
        }
        searching.value = true
        val request = api.searchUsers(query)
        current = request
        request.async { result ->
            if (current !== request) return@async
            searching.value = false
            val users = result?.data ?: return@async
            results.value = CommunityResult.success(UserSearch(users, if (users.isEmpty()) emptyMap() else mapOf(0 to query)))
        }
    }

    override fun onCleared() {
        current?.cancel()
    }
}
