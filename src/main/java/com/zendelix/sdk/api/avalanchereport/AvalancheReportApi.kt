/*
 * Builds avalanche report requests on the "avalanche/regions" endpoint, with the query's own
 * parameters appended to the URI. The id request is the core: a GET whose answer is parsed as an
 * IdListAnswer, narrowed to one result and converted to an IdListResponse. Snippet and full report
 * loads page through that id request block by block, then pass each block's ids to the contents
 * module to fetch the objects. The overloads without caching options pass null for them.
 */
package com.zendelix.sdk.api.avalanchereport

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.AvalancheReportModule
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport
import com.zendelix.sdk.transform
import okhttp3.Request

public class AvalancheReportApi constructor(
    oa: OABase,
    configuration: Configuration
) : BaseApi(oa, configuration), AvalancheReportModule {

    override fun loadAvalancheReportIds(query: AvalancheReportQuery): BaseRequest<IdListResponse> {
        return loadAvalancheReportIds(query, cachingOptions = null)
    }

    override fun loadAvalancheReportSnippets(
        query: AvalancheReportQuery
    ): PageableRequest<AvalancheReportSnippet> {
        return loadAvalancheReportSnippets(query, cachingOptions = null)
    }

    override fun loadAvalancheReports(
        query: AvalancheReportQuery
    ): PageableRequest<AvalancheReport> {
        return loadAvalancheReports(query, cachingOptions = null)
    }

    override fun loadAvalancheReportIds(
        query: AvalancheReportQuery,
        cachingOptions: CachingOptions?
    ): BaseRequest<IdListResponse> {
        // The response type names IdListAnswer for both type arguments, so the parsed answer is
        // the id list itself.
        val baseRequest = createBaseRequest(
            createAvalancheRegionsRequest(query),
            object : TypeReference<Response<IdListAnswer, IdListAnswer>>() {}, cachingOptions
        )

        val singleResultRequest = RequestFactory.createSingleResultRequest(baseRequest)

        // A null answer stays null instead of becoming an empty IdListResponse.
        return singleResultRequest.transform { answer: IdListAnswer? -> answer?.toIdListResponse() }
    }

    override fun loadAvalancheReportSnippets(
        query: AvalancheReportQuery,
        cachingOptions: CachingOptions?
    ): PageableRequest<AvalancheReportSnippet> {
        // query.count caps the total; for each block the pager gives (count, startIndex), the last
        // lambda fetches that window of ids through a block query, and the middle lambda turns
        // those ids into snippets.
        return RequestFactory.createChainedPagerRequest(
            query.count,
            { ids: List<String?> ->
                oa.contents().loadAvalancheReportSnippets(ids, cachingOptions)
            }
        ) { count, startIndex ->
            loadAvalancheReportIds(query.newBlockQuery(count, startIndex), cachingOptions)
        }
    }

    override fun loadAvalancheReports(
        query: AvalancheReportQuery,
        cachingOptions: CachingOptions?
    ): PageableRequest<AvalancheReport> {
        // Same paging as the snippet load, but the ids resolve to full AvalancheReport objects.
        return RequestFactory.createChainedPagerRequest(
            query.count,
            { ids: List<String?> ->
                oa.contents().loadAvalancheReports(ids, cachingOptions)
            }
        ) { count, startIndex ->
            loadAvalancheReportIds(query.newBlockQuery(count, startIndex), cachingOptions)
        }
    }

    private fun createAvalancheRegionsRequest(query: AvalancheReportQuery): Request {
        val uriBuilder = query.appendAsParams(
            getBaseUriBuilder()
                .appendPath("avalanche")
                .appendPath("regions")
        )
        return createHttpGet(uriBuilder)
    }

    override fun getDefaultCachingOptions(): CachingOptions {
        // Policy UPDATE with maxStale 30 * 60 = 1800, in the unit CachingOptions uses.
        return CachingOptions.builder()
            .maxStale(30 * 60)
            .policy(CachingOptions.Policy.UPDATE)
            .build()
    }

}
