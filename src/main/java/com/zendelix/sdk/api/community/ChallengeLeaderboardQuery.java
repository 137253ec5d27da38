/*
 * A leaderboard query made through its Builder, which fills one private query and gives a clone of
 * it on each build.
 */
package com.zendelix.sdk.api.community;

import com.zendelix.sdk.api.BlockQuery;
import com.zendelix.sdk.utils.UriBuilder;

/** A challenge's leaderboard; with the user's position, the signed-in user's entry comes along. */
public class ChallengeLeaderboardQuery extends BlockQuery<ChallengeLeaderboardQuery> {

    private String challengeId;
    private boolean showUsersPosition;

    private ChallengeLeaderboardQuery() {
        // -1 sends no count parameter unless the builder sets one.
        super(-1);
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getChallengeId() {
        return challengeId;
    }

    @Override
    public UriBuilder appendAsParams(UriBuilder uriBuilder) {
        if (showUsersPosition) {
            // Sent only when true; false leaves the parameter out.
            uriBuilder.appendQueryParameter("showUsersPosition", "true");
        }
        return super.appendAsParams(uriBuilder);
    }

    public static class Builder {
        private final ChallengeLeaderboardQuery query = new ChallengeLeaderboardQuery();

        public Builder challengeId(String challengeId) {
            query.challengeId = challengeId;
            return this;
        }

        public Builder showUsersPosition(boolean showUsersPosition) {
            query.showUsersPosition = showUsersPosition;
            return this;
        }

        public Builder count(int count) {
            query.count = count;
            return this;
        }

        public ChallengeLeaderboardQuery build() {
            // Clones the query with startIndex 0, so later builder calls change only the builder's
            // copy and never a query that was already built.
            return query.newBlockQuery(query.count, 0);
        }
    }
}
