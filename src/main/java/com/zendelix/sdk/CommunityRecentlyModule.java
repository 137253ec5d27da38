/*
 * Hands out requests for the contents the signed-in user viewed last, as ids, snippets or full
 * contents, each with and without CachingOptions.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.community.UserRecentlyQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.community.CommunityResult;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

/** The contents the signed-in user looked at last. */
public interface CommunityRecentlyModule {

    /**
     * The id list comes wrapped in a CommunityResult, while the pageable snippet and full-content
     * requests give the contents directly.
     */
    BaseRequest<CommunityResult<IdListResponse>> findIds(UserRecentlyQuery query);

    BaseRequest<CommunityResult<IdListResponse>> findIds(UserRecentlyQuery query, CachingOptions cachingOptions);

    PageableRequest<OoiSnippet> findOoiSnippets(UserRecentlyQuery query);

    PageableRequest<OoiSnippet> findOoiSnippets(UserRecentlyQuery query, CachingOptions cachingOptions);

    PageableRequest<OoiDetailed> findOois(UserRecentlyQuery query);

    PageableRequest<OoiDetailed> findOois(UserRecentlyQuery query, CachingOptions cachingOptions);
}
