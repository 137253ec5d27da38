package com.zendelix.sdk.api.requests

import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.RequestFactoryX
import okhttp3.Request

/**
 * Uses [requestMatcher] to decide whether to attach the token of the active user session to the
 * request's Authorization header.
 */
class TokenRequestTransformer(private val requestMatcher: RequestMatcher) :
    WrapAndTransformRequestDelegate.RequestTransformer {

    override fun transform(oa: OAX, request: Request): Request {
        if (!requestMatcher.match(request)) {
            return request
        }

        val token = oa.communityX().user().activeSession?.token

        return attachUserToken(request, token)
    }

    private fun attachUserToken(
        request: Request,
        token: String?,
    ): Request {
        // Without an active session the request goes out unchanged.
        if (token == null) {
            return request
        }

        val currentHeader = request.header("Authorization")

        // Keep an existing bearer authorization as it is.
        if (currentHeader?.contains("Bearer") == true) {
            return request
        }

        val authorizationHeader = RequestFactoryX.createHeaders(token)["Authorization"]
            ?: return request

        // Another existing scheme is kept, and the session authorization is appended after a
        // comma.
        val headerValue = if (currentHeader != null) {
            "$currentHeader, $authorizationHeader"
        } else {
            authorizationHeader
        }

        return request.newBuilder()
            .header("Authorization", headerValue)
            .build()
    }

}
