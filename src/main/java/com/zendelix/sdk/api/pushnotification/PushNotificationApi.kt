/*
 * Registers a Firebase push token with the backend for the current user session. sendFirebaseToken
 * builds the JSON body and passes a lambda to RequestFactoryX.createSessionBasedRequest. When the
 * session supplies a token, createPushTokenRequest turns it into an authenticated POST.
 * createBaseRequest then binds the response type and the caching options from
 * getDefaultCachingOptions, which never cache.
 */
package com.zendelix.sdk.api.pushnotification

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.node.ObjectNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.PushNotificationModule
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.EmptyAnswer
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.RequestFactoryX
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.CommunityResult
import okhttp3.Request

class PushNotificationApi(oax: OAX, configuration: Configuration) : BaseApi(oax, configuration), PushNotificationModule {

    private val oax: OAX = oax

    /**
     * Without a session token no HTTP request is built, and the returned request carries false as
     * its result instead.
     */
    override fun sendFirebaseToken(firebaseToken: String): BaseRequest<CommunityResult<Boolean>> {
        val objectMapper = ObjectMappers.getSharedMapper()
        // The body is built once, outside the session lambda, so every invocation of that lambda
        // shares the same node.
        val node = objectMapper.createObjectNode().apply {
            put("type", "pushToken")
            put("token", firebaseToken)
        }

        return RequestFactoryX.createSessionBasedRequest(oax) { session ->
            val token = session?.token
                ?: return@createSessionBasedRequest RequestFactory.createResultRequest(false)

            return@createSessionBasedRequest RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createPushTokenRequest(token, node),
                    object : TypeReference<Response<EmptyAnswer, Boolean>>() {},
                    defaultCachingOptions,
                )
            )
        }
    }

    override fun getDefaultCachingOptions(): CachingOptions =
        CachingOptions.builder()
            .policy(CachingOptions.Policy.DONT_CACHE)
            .build()

    private fun createPushTokenRequest(sessionToken: String, tokenJson: ObjectNode): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("pushnotification")
            .appendPath("token")

        // The session token goes into the query string here, and createHeaders also puts it into
        // the request headers.
        uriBuilder.appendQueryParameter("token", sessionToken)

        val headers = RequestFactoryX.createHeaders(sessionToken)

        return createHttpPost(uriBuilder, headers, tokenJson)
    }

}
