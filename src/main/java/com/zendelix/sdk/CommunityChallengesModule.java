/*
 * Hands out requests for community challenges at three depths (ids, snippets, full challenges) and
 * for the participants on a challenge's leaderboard. The DataSource lets leaderboard answers come
 * from a source other than the server's own.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.community.ChallengeLeaderboardQuery;
import com.zendelix.sdk.api.community.LeaderboardIdDataListAnswer;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.ChallengeParticipant;
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;

import java.util.List;

/** The community's challenges and their leaderboards. */
public interface CommunityChallengesModule {

    /** Gives leaderboards; an app may put its own in front of the server's. */
    interface DataSource {
        /**
         * The implementation receives another source as defaultDataSource, so it can answer some
         * queries itself and hand the others, with their CachingOptions, on to that source.
         */
        BaseRequest<LeaderboardIdDataListAnswer> leaderboardRequest(DataSource defaultDataSource, ChallengeLeaderboardQuery query, CachingOptions cachingOptions);
    }

    /**
     * This is a plain list found by the challenge's id alone, while the pageable leaderboard below
     * takes a full query.
     */
    BaseRequest<List<ChallengeParticipant>> leaderboardPreview(String challengeId);

    BaseRequest<List<ChallengeParticipant>> leaderboardPreview(String challengeId, CachingOptions cachingOptions);

    PageableRequest<ChallengeParticipant> leaderboard(ChallengeLeaderboardQuery query);

    PageableRequest<ChallengeParticipant> leaderboard(ChallengeLeaderboardQuery query, CachingOptions cachingOptions);

    BaseRequest<IdListResponse> loadAllChallengeIds();

    BaseRequest<IdListResponse> loadAllChallengesIds(CachingOptions cachingOptions);

    PageableRequest<ChallengeSnippet> loadAllChallengeSnippets();

    PageableRequest<ChallengeSnippet> loadAllChallengeSnippets(CachingOptions cachingOptions);

    PageableRequest<Challenge> loadAllChallenges();

    PageableRequest<Challenge> loadAllChallenges(CachingOptions cachingOptions);
}
