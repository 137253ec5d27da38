package com.zendelix.sdk.api.navigation;

import com.zendelix.sdk.utils.UriBuilder;

/** How a route is travelled (the profile, e.g. "hiking" or "bike"), for its navigation data. */
public class NavigationQuery {

    private final String profile;

    public NavigationQuery(String profile) {
        this.profile = profile;
    }

    public UriBuilder appendAsParams(UriBuilder uriBuilder) {
        return profile != null ? uriBuilder.appendQueryParameter("profile", profile) : uriBuilder;
    }
}
