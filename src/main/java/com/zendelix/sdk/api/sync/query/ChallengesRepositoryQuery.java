package com.zendelix.sdk.api.sync.query;

import com.zendelix.sdk.api.sync.Repository;

/** A query of the challenges the user can take part in. */
public class ChallengesRepositoryQuery extends RepositoryQuery {

    private ChallengesRepositoryQuery() {
        super(Repository.Type.CHALLENGES);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public ChallengesRepositoryQuery build() {
            return new ChallengesRepositoryQuery();
        }
    }
}
