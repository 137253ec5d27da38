/*
 * Adds a filter of regions to the count and startIndex parameters of a block query.
 */
package com.zendelix.sdk.api.avalanchereport;

import com.zendelix.sdk.api.BlockQuery;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.List;

/** The avalanche reports of the given regions (none given: of all regions). */
public class AvalancheReportQuery extends BlockQuery<AvalancheReportQuery> {

    private final List<String> regionIds;

    public AvalancheReportQuery(List<String> regionIds, int count) {
        super(count);
        this.regionIds = regionIds;
    }

    @Override
    public UriBuilder appendAsParams(UriBuilder uriBuilder) {
        if (regionIds != null && !regionIds.isEmpty()) {
            // E.g. ids a and b give regions=a,b joined with commas; a null or empty list adds no
            // parameter, so all regions are asked for.
            uriBuilder.appendQueryParameter("regions", UriBuilder.joinTokens(",", regionIds));
        }
        return super.appendAsParams(uriBuilder);
    }
}
