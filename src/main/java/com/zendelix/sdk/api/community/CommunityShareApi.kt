package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.ContentsAnswer
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.transform

/** Loads a content that was shared with its share token: GET {base}/contents/{id}?display=verbose&share={token}. */
class CommunityShareApi(oa: OABase, configuration: Configuration) : BaseApi(oa, configuration) {

    /** The shared content; null if there is none, or one of another type than a given one. */
    fun load(id: String, type: OoiType?, shareToken: String, cachingOptions: CachingOptions?): BaseRequest<OoiDetailed?> {
        val request = createHttpGet(
            baseUriBuilder.appendPath("contents").appendPath(id)
                .appendQueryParameter("display", "verbose").appendQueryParameter("share", shareToken)
        )
        return createBaseRequest(request, object : TypeReference<Response<ContentsAnswer<OoiDetailed>, OoiDetailed>>() {}, cachingOptions)
            .transform { oois -> oois?.firstOrNull()?.takeIf { type == null || it.type == type } }
    }
}
