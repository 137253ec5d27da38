package com.zendelix.sdk.api.contents;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.PageableRequest;
import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

/** Contents recommended near a point of interest. */
public interface NearbyModule {

    /** Gives the ids of nearby contents; an app may put its own in front of the server's. */
    interface DataSource {
        BaseRequest<IdListResponse> recommendsRequest(DataSource parent, NearbyQuery query, CachingOptions cachingOptions);
    }

    PageableRequest<OoiSnippet> recommendsOoiSnippets(NearbyQuery query, CachingOptions cachingOptions);

    PageableRequest<OoiDetailed> recommendsOoi(NearbyQuery query, CachingOptions cachingOptions);
}
