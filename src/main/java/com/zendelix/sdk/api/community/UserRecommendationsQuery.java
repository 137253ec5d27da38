package com.zendelix.sdk.api.community;

import com.zendelix.sdk.api.BlockQuery;

/** The contents recommended to the user, at most count of them (-1: all). */
public class UserRecommendationsQuery extends BlockQuery<UserRecommendationsQuery> {

    public UserRecommendationsQuery(int count) {
        super(count);
    }
}
