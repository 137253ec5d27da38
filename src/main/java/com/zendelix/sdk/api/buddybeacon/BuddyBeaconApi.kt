package com.zendelix.sdk.api.buddybeacon

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.EmptyAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.RequestFactoryX
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.buddybeacon.Buddy
import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion
import com.zendelix.sdk.objects.community.CommunityResult

/** The buddy beacon's server calls for the signed-in user: positions, followers, follow link and the beacons I follow. */
class BuddyBeaconApi(private val oax: OAX, configuration: Configuration) : BaseApi(oax, configuration) {

    /** Sends a position (degrees, epoch ms) of the signed-in user; without a session nothing is sent. */
    fun sendPosition(latitude: Double, longitude: Double, time: Long): BaseRequest<CommunityResult<Boolean>> {
        val body = ObjectMappers.getSharedMapper().createObjectNode()
            .put("latitude", latitude)
            .put("longitude", longitude)
            .put("time", time)
        return RequestFactoryX.createSessionBasedRequest(oax) { session ->
            val token = session?.token ?: return@createSessionBasedRequest RequestFactory.createResultRequest(false)
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createHttpPost(getBaseUriBuilder().appendPath("buddybeacon").appendPath("position"), RequestFactoryX.createHeaders(token), body),
                    object : TypeReference<Response<EmptyAnswer, Boolean>>() {},
                    defaultCachingOptions,
                )
            )
        }
    }

    /** The users who may follow my beacon: id, names and profile image. */
    fun followers(): BaseRequest<CommunityResult<List<Buddy>>> = items("followers", null)

    /** Makes the given users my followers; the answer holds the followers now. */
    fun setFollowers(ids: List<String>): BaseRequest<CommunityResult<List<Buddy>>> =
        items("followers", ObjectMappers.getSharedMapper().createObjectNode().also { it.putArray("ids").apply { ids.forEach { id -> add(id) } } })

    /** My follow link: none, or the one link. */
    fun followLink(): BaseRequest<CommunityResult<List<String>>> = items("link", null)

    fun generateFollowLink(): BaseRequest<CommunityResult<List<String>>> =
        items("link", ObjectMappers.getSharedMapper().createObjectNode())

    fun revokeFollowLink(): BaseRequest<CommunityResult<List<String>>> =
        items("link/revoke", ObjectMappers.getSharedMapper().createObjectNode())

    /** The beacons of the buddies who let me follow them, each with the latest position it sent. */
    fun beacons(): BaseRequest<CommunityResult<List<BuddyBeacon>>> =
        RequestFactoryX.createSessionBasedRequest(oax) { session ->
            createBaseRequest(
                createHttpGet(getBaseUriBuilder().appendPath("buddybeacon").appendPath("beacons"), RequestFactoryX.createHeaders(session.token)),
                object : TypeReference<Response<EmptyAnswer, BuddyBeacon>>() {},
                defaultCachingOptions,
            )
        }

    /** GET (no body) or POST a buddybeacon/<path> request whose answer items are of type T. */
    private inline fun <reified T> items(path: String, body: ObjectNode?): BaseRequest<CommunityResult<List<T>>> {
        // Made here, not in the lambda, so that it keeps the caller's T.
        val type = object : TypeReference<Response<EmptyAnswer, T>>() {}
        return RequestFactoryX.createSessionBasedRequest(oax) { session ->
            val uri = getBaseUriBuilder().appendPath("buddybeacon").apply { path.split("/").forEach { appendPath(it) } }
            val headers = RequestFactoryX.createHeaders(session.token)
            createBaseRequest(
                if (body == null) createHttpGet(uri, headers) else createHttpPost(uri, headers, body),
                type,
                defaultCachingOptions,
            )
        }
    }

    /** The users whose name holds [query], to pick as followers. */
    fun searchUsers(query: String): BaseRequest<CommunityResult<List<UserSuggestion>>> =
        RequestFactoryX.createSessionBasedRequest(oax) { session ->
            createBaseRequest(
                createHttpGet(getBaseUriBuilder().appendPath("buddybeacon").appendPath("users").appendQueryParameter("query", query),
                    RequestFactoryX.createHeaders(session.token)),
                object : TypeReference<Response<EmptyAnswer, UserSuggestion>>() {},
                defaultCachingOptions,
            )
        }

    override fun getDefaultCachingOptions(): CachingOptions =
        CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
}
