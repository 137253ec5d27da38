/*
 * Hands out requests for the contents recommended to the signed-in user, built from a
 * UserRecommendationsQuery, as ids, snippets or full contents.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.community.UserRecommendationsQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.community.CommunityResult;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

/** The contents recommended to the signed-in user. */
public interface CommunityRecommendationsModule {

    /**
     * The ids come inside a CommunityResult. The snippet and full forms are PageableRequests, so
     * pager(pageSize) can fetch them page by page.
     */
    BaseRequest<CommunityResult<IdListResponse>> findIds(UserRecommendationsQuery query);

    BaseRequest<CommunityResult<IdListResponse>> findIds(UserRecommendationsQuery query, CachingOptions cachingOptions);

    PageableRequest<OoiSnippet> findOoiSnippets(UserRecommendationsQuery query);

    PageableRequest<OoiSnippet> findOoiSnippets(UserRecommendationsQuery query, CachingOptions cachingOptions);

    PageableRequest<OoiDetailed> findOois(UserRecommendationsQuery query);

    PageableRequest<OoiDetailed> findOois(UserRecommendationsQuery query, CachingOptions cachingOptions);
}
