/*
 * Fetches content IDs from the recently/user/content endpoint with a session token, and pages them
 * into OOI snippets or detailed OOIs. findIds builds one authenticated GET request and parses the
 * reply as an ID list. The two pager methods call findIds once per block and hand each block's IDs
 * to oa.contents() for loading. The overloads without caching options pass null, and the given
 * caching options reach both the ID call and the content load.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.CommunityRecentlyModule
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

class CommunityRecentlyApi(oa: OAX, configuration: Configuration) :
    BaseApiX(oa, configuration), CommunityRecentlyModule {

    override fun findIds(query: UserRecentlyQuery): BaseRequest<CommunityResult<IdListResponse>> {
        return findIds(query, null)
    }

    override fun findIds(
        query: UserRecentlyQuery,
        cachingOptions: CachingOptions?
    ): BaseRequest<CommunityResult<IdListResponse>> {
        // The HTTP request is built inside the session callback, so the token from
        // session.getToken() can go into the headers. The Jackson TypeReference keeps the generic
        // answer type for parsing, and the result is then cast to IdListResponse.
        return RequestFactoryX.createSessionBasedRequest(oax) { session ->
            RequestFactory.createSingleResultRequest(
                createBaseRequest(
                    createRecentlyRequest(query, session.getToken()),
                    object : TypeReference<Response<IdListAnswer, IdListAnswer>>() {},
                    cachingOptions
                )
            ).transform { it as IdListResponse }
        }
    }

    override fun findOoiSnippets(query: UserRecentlyQuery): PageableRequest<OoiSnippet> {
        return findOoiSnippets(query, null)
    }

    override fun findOois(query: UserRecentlyQuery): PageableRequest<OoiDetailed> {
        return findOois(query, null)
    }

    /**
     * query.count is the pager's first argument, and each block fetches its IDs again with
     * newBlockQuery. For a block of 20 at startIndex 40, the ID lambda calls
     * findIds(query.newBlockQuery(20, 40)) and unwraps data, giving null when the result is null.
     */
    override fun findOoiSnippets(
        query: UserRecentlyQuery,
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
        query: UserRecentlyQuery,
        cachingOptions: CachingOptions?
    ) = RequestFactory.createChainedPagerRequest(
        query.count,
        { idList -> oa.contents().loadOois(idList, cachingOptions) },
        { count, startIndex ->
            findIds(query.newBlockQuery(count, startIndex), cachingOptions).transform { it?.data }
        }
    )

    /**
     * Appends the query's parameters after the recently/user/content path and returns a GET
     * request carrying the token headers.
     */
    private fun createRecentlyRequest(query: UserRecentlyQuery, token: String): Request {
        val uriBuilder = query.appendAsParams(
            getBaseUriBuilder()
                .appendPath("recently")
                .appendPath("user")
                .appendPath("content")
        )

        val headers = RequestFactoryX.createHeaders(token)

        return createHttpGet(uriBuilder, headers)
    }

    /**
     * The defaults are maxStale -1 and the UPDATE policy, the same values
     * CommunityRecommendationsApi uses.
     */
    override fun getDefaultCachingOptions(): CachingOptions {
        return CachingOptions
            .builder()
            .maxStale(-1)
            .policy(CachingOptions.Policy.UPDATE)
            .build()
    }
}
