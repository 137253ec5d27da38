package com.zendelix.sdk.api.audioguide

import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.JsonNode
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OA
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.EmptyAnswer
import com.zendelix.sdk.api.Response

/** The project's audio guide: its stops, each with a title, an audio file and where it plays. */
class AudioGuideApi(oa: OA) : BaseApi(oa, oa.configuration) {

    /** The stops: title, url, latitude, longitude and radius (m). */
    fun stops(): BaseRequest<List<JsonNode>> =
        createBaseRequest(createHttpGet(getBaseUriBuilder().appendPath("audioguide")),
            object : TypeReference<Response<EmptyAnswer, JsonNode>>() {}, defaultCachingOptions)
}
