/*
 * Fetches recommended content IDs from the user/recommendation endpoint with a session token. It
 * exposes them either as one ID-list request or as pagers of OOI snippets or detailed OOIs. Each
 * pager asks findIds for one block of IDs at a time and passes that block to oa.contents(), which
 * loads the matching objects. The caching options given to a pager reach both steps, and the
 * one-argument overloads pass null.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.CommunityRecommendationsModule
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApiX
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.RequestFactoryX
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.community.CommunityResult
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.transform
import okhttp3.Request

class CommunityRecommendationsApi(oa: OAX, configuration: Configuration) :
    BaseApiX(oa, configuration), CommunityRecommendationsModule {

    override fun findIds(query: UserRecommendationsQuery): BaseRequest<CommunityResult<IdListResponse>> {
        return findIds(query, null)
    }

    override fun findIds(
        query: UserRecommendationsQuery,
        cachingOptions: CachingOptions?
    ): BaseRequest<CommunityResult<IdListResponse>> {
        // The token comes from the session handed to this callback and is sent in the headers
        // built by createRecommendationsRequest. The answer is parsed through the generic
        // TypeReference and then cast to IdListResponse.
        return RequestFactoryX.createSessionBasedRequest(oax) { session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createRecommendationsRequest(query, session.getToken()),
                    object : TypeReference<Response<IdListAnswer, IdListAnswer>>() {},
                    cachingOptions
                )
            ).transform { it as IdListResponse }
        }
    }

    override fun findOoiSnippets(query: UserRecommendationsQuery): PageableRequest<OoiSnippet> {
        return findOoiSnippets(query, null)
    }

    override fun findOois(query: UserRecommendationsQuery): PageableRequest<OoiDetailed> {
        return findOois(query, null)
    }

    /**
     * This is the snippet pager, with query.count as its first argument. A block of 10 items from
     * startIndex 0 becomes findIds(query.newBlockQuery(10, 0)), whose data list, or null, feeds
     * loadOoiSnippets.
     */
    override fun findOoiSnippets(
        query: UserRecommendationsQuery,
        cachingOptions: CachingOptions?
    ) = RequestFactory.createChainedPagerRequest(
        query.count,
        { idList -> oa.contents().loadOoiSnippets(idList, cachingOptions) },
        { count, startIndex ->
            findIds(query.newBlockQuery(count, startIndex), cachingOptions).transform { it?.data }
        }
    )

    /**
     * This uses the same block-by-block ID fetch as findOoiSnippets, but each ID list goes to
     * loadOois for detailed objects.
     */
    override fun findOois(
        query: UserRecommendationsQuery,
        cachingOptions: CachingOptions?
    ) = RequestFactory.createChainedPagerRequest(
        query.count,
        { idList -> oa.contents().loadOois(idList, cachingOptions) },
        { count, startIndex ->
            findIds(query.newBlockQuery(count, startIndex), cachingOptions).transform { it?.data }
        }
    )

    /**
     * Unlike the recently API, the path is user/recommendation with no content segment, and the
     * query parameters are appended after it.
     */
    private fun createRecommendationsRequest(query: UserRecommendationsQuery, token: String): Request {
        val uriBuilder = query.appendAsParams(
            getBaseUriBuilder()
                .appendPath("user")
                .appendPath("recommendation")
        )

        val headers = RequestFactoryX.createHeaders(token)

        return createHttpGet(uriBuilder, headers)
    }

    /**
     * Both defaults match CommunityRecentlyApi: maxStale is set to -1 and the policy is UPDATE.
     */
    override fun getDefaultCachingOptions(): CachingOptions {
        return CachingOptions
            .builder()
            .maxStale(-1)
            .policy(CachingOptions.Policy.UPDATE)
            .build()
    }
}
