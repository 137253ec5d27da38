package com.zendelix.sdk.api.buddybeacon

import com.fasterxml.jackson.core.type.TypeReference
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
import com.zendelix.sdk.objects.community.CommunityResult

/** The buddy beacon's server calls: the signed-in user's positions go to the server. */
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

    override fun getDefaultCachingOptions(): CachingOptions =
        CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
}
