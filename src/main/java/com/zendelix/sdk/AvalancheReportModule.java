/*
 * Hands out requests for avalanche reports that match an AvalancheReportQuery, at three depths: a
 * list of ids, snippets or full reports. Each comes in a pair, and the second of the pair also
 * takes CachingOptions. The returned request gives its result through sync, async or coroutine.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.avalanchereport.AvalancheReportQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;

/** The avalanche reports of the regions a query names. */
public interface AvalancheReportModule {

    BaseRequest<IdListResponse> loadAvalancheReportIds(AvalancheReportQuery query);

    BaseRequest<IdListResponse> loadAvalancheReportIds(AvalancheReportQuery query, CachingOptions cachingOptions);

    /**
     * These are pageable: pager(pageSize) walks the snippets one page at a time, while sync or
     * async give the whole list.
     */
    PageableRequest<AvalancheReportSnippet> loadAvalancheReportSnippets(AvalancheReportQuery query);

    PageableRequest<AvalancheReportSnippet> loadAvalancheReportSnippets(AvalancheReportQuery query, CachingOptions cachingOptions);

    PageableRequest<AvalancheReport> loadAvalancheReports(AvalancheReportQuery query);

    PageableRequest<AvalancheReport> loadAvalancheReports(AvalancheReportQuery query, CachingOptions cachingOptions);
}
