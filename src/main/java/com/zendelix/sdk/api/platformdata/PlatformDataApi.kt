package com.zendelix.sdk.api.platformdata

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.CoordinateConversion
import com.zendelix.sdk.objects.ooi.snippet.KnowledgePageSnippet
import com.zendelix.sdk.transform

/**
 * The platform's own data: its knowledge pages by name (GET {base}/knowledgepage/{name}) and a
 * point in the platform's coordinate systems (GET {base}/coordinate/convert?lat=&lon=).
 */
class PlatformDataApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /** The knowledge page of the name; null if there is none. */
    fun lookupKnowledgePageSnippet(name: String, cachingOptions: CachingOptions? = null): BaseRequest<KnowledgePageSnippet?> {
        val request = createHttpGet(baseUriBuilder.appendPath("knowledgepage").appendPath(name))
        return createBaseRequest(request, object : TypeReference<Response<ContentsAnswer<KnowledgePageSnippet>, KnowledgePageSnippet>>() {}, cachingOptions)
            .transform { pages -> pages?.firstOrNull() }
    }

    /** The point in each coordinate system the platform knows; null if the server could not be asked. */
    fun convertCoordinate(point: ApiLocation): BaseRequest<List<CoordinateConversion>?> {
        val request = createHttpGet(baseUriBuilder.appendPath("coordinate").appendPath("convert")
            .appendQueryParameter("lat", point.latitude.toString()).appendQueryParameter("lon", point.longitude.toString()))
        return createBaseRequest(request, object : TypeReference<Response<ContentsAnswer<CoordinateConversion>, CoordinateConversion>>() {}, null)
    }
}
