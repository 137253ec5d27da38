package com.zendelix.sdk.api.community;

import com.zendelix.sdk.api.BlockQuery;

/** The user's recently viewed contents, at most count of them (-1: all). */
public class UserRecentlyQuery extends BlockQuery<UserRecentlyQuery> {

    public UserRecentlyQuery(int count) {
        super(count);
    }
}
