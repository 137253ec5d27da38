/*
 * Serves challenge leaderboards and challenge listings. A leaderboard request goes first to an
 * optional external data source, which also receives the remote source so it can delegate to it;
 * when that source yields null, the remote source is asked directly. The remote source answers
 * non-numeric challenge ids with a null result, and for numeric ones it sends a GET to
 * "challenge/<id>/leaderboard" with a token header when a session exists. Challenge listings fetch
 * the id list for type CHALLENGE from "contents" and hand those ids to the contents module to load
 * snippets or full challenges.
 */
package com.zendelix.sdk.api.community

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.CommunityChallengesModule
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.api.BaseApiX
import com.zendelix.sdk.api.ChainedOptionalRequest
import com.zendelix.sdk.api.IdListAnswer
import com.zendelix.sdk.api.IdListResponse
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.RequestFactoryX
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.sdk.paging.IdDataProvider
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform
import okhttp3.Request

public class CommunityChallengesApi @JvmOverloads constructor(
    oa: OAX,
    configuration: Configuration,
    private val externalDataSource: CommunityChallengesModule.DataSource? = null
) : BaseApiX(oa, configuration), CommunityChallengesModule {

    /**
     * A single inner instance serves all leaderboard calls; it uses this class's createBaseRequest
     * and oax.
     */
    private val remoteDataSource = RemoteDataSource()

    override fun leaderboardPreview(challengeId: String): BaseRequest<List<ChallengeParticipant>> {
        return leaderboardPreview(challengeId, cachingOptions = null)
    }

    override fun leaderboard(query: ChallengeLeaderboardQuery): PageableRequest<ChallengeParticipant> {
        return leaderboard(query, cachingOptions = null)
    }

    override fun leaderboardPreview(
        challengeId: String,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<ChallengeParticipant>> {
        // The preview asks for the user's position and returns only the answer's data list, or
        // null when there is no answer.
        val query = ChallengeLeaderboardQuery.builder()
            .challengeId(challengeId)
            .showUsersPosition(true)
            .build()

        return leaderboardRequest(query, cachingOptions).transform { answer -> answer?.data }
    }

    override fun leaderboard(
        query: ChallengeLeaderboardQuery,
        cachingOptions: CachingOptions?
    ): PageableRequest<ChallengeParticipant> {
        // The pager calls this once per block; each call builds a block query for (count,
        // startIndex) and goes through the same external-then-remote chain as the preview.
        val idProvider = Pager.IdProvider { count, startIndex ->
            leaderboardRequest(query.newBlockQuery(count, startIndex), cachingOptions)
                .transform { answer -> answer }
        }
        return RequestFactory.createPagerRequest(query.count, IdDataProvider(idProvider))
    }

    private fun leaderboardRequest(
        query: ChallengeLeaderboardQuery,
        cachingOptions: CachingOptions?
    ): BaseRequest<LeaderboardIdDataListAnswer> {
        return externalDataSource?.let { dataSource ->
            // Falls back to the remote source when the external source yields no result
            object : ChainedOptionalRequest<LeaderboardIdDataListAnswer, LeaderboardIdDataListAnswer>(
                dataSource.leaderboardRequest(remoteDataSource, query, cachingOptions)
            ) {
                // A non-null external result is wrapped as a finished request; a null one triggers
                // a remote request with no default source passed on.
                override fun with(result: LeaderboardIdDataListAnswer?): BaseRequest<LeaderboardIdDataListAnswer> {
                    return result?.let { RequestFactory.createResultRequest(it) }
                        ?: remoteDataSource.leaderboardRequest(
                            null,
                            query,
                            cachingOptions
                        )
                }
            }
        }
            ?: remoteDataSource.leaderboardRequest(null, query, cachingOptions)
    }

    override fun loadAllChallengeIds(): BaseRequest<IdListResponse> {
        return loadAllChallengesIds(cachingOptions = null)
    }

    override fun loadAllChallengesIds(cachingOptions: CachingOptions?): BaseRequest<IdListResponse> {
        val baseRequest = createBaseRequest(
            createAllChallengesRequest(),
            object : TypeReference<Response<IdListAnswer, IdListAnswer>>() {}, cachingOptions
        )

        val singleResultRequest = RequestFactory.createSingleResultRequest(baseRequest)

        return singleResultRequest.transform { answer: IdListAnswer? -> answer?.toIdListResponse() }
    }

    override fun loadAllChallengeSnippets(): PageableRequest<ChallengeSnippet> {
        return loadAllChallengeSnippets(cachingOptions = null)
    }

    override fun loadAllChallengeSnippets(cachingOptions: CachingOptions?): PageableRequest<ChallengeSnippet> {
        // The count is -1 and the block window is ignored, so every id request asks for the whole
        // challenge list.
        return RequestFactory.createChainedPagerRequest(
            -1,
            { ids: List<String?> ->
                oa.contents().loadChallengeSnippets(ids, cachingOptions)
            },
            { _, _ ->
                loadAllChallengesIds(cachingOptions)
            })
    }

    override fun loadAllChallenges(): PageableRequest<Challenge> {
        return loadAllChallenges(cachingOptions = null)
    }

    override fun loadAllChallenges(cachingOptions: CachingOptions?): PageableRequest<Challenge> {
        // Same id paging as the snippet load, but the ids resolve to full Challenge objects.
        return RequestFactory.createChainedPagerRequest(
            -1,
            { ids: List<String?> ->
                oa.contents().loadChallenges(ids, cachingOptions)
            },
            { _, _ ->
                loadAllChallengesIds(cachingOptions)
            })
    }

    private fun createLeaderboardRequest(
        query: ChallengeLeaderboardQuery,
        token: String?
    ): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("challenge")
            .appendPath(query.challengeId)
            .appendPath("leaderboard")
        // The query's parameters are appended after the path; the headers come from the token,
        // which may be null.
        return createHttpGet(query.appendAsParams(uriBuilder), RequestFactoryX.createHeaders(token))
    }

    private fun createAllChallengesRequest(): Request {
        val uriBuilder = getBaseUriBuilder()
            .appendPath("contents")
            .appendQueryParameter("type", OoiType.CHALLENGE.mRawValue)
        // The listing request is sent with null in place of the headers.
        return createHttpGet(uriBuilder, null)
    }

    override fun getDefaultCachingOptions(): CachingOptions {
        return CachingOptions.builder()
            .maxStale(30 * 60)
            .policy(CachingOptions.Policy.UPDATE)
            .build()
    }

    // region RemoteDataSource

    private inner class RemoteDataSource :
        CommunityChallengesModule.DataSource {
        override fun leaderboardRequest(
            defaultDataSource: CommunityChallengesModule.DataSource?,
            query: ChallengeLeaderboardQuery,
            cachingOptions: CachingOptions?
        ): BaseRequest<LeaderboardIdDataListAnswer> {
            // The id must consist of one or more digits: "123" passes, while "abc" or an empty id
            // returns a finished null result without any network call.
            if (!query.challengeId.matches("[0-9]+".toRegex())) {
                return ResultRequest<LeaderboardIdDataListAnswer>(null)
            }

            // The session may be null, in which case the leaderboard request is built with a null
            // token.
            return RequestFactoryX.createOptionalSessionBasedRequest<LeaderboardIdDataListAnswer>(oax) { session ->
                val baseRequest = createBaseRequest(
                    createLeaderboardRequest(query, session?.token),
                    object : TypeReference<Response<LeaderboardIdDataListAnswer, LeaderboardIdDataListAnswer>>() {},
                    cachingOptions
                )

                RequestFactory.createSingleResultRequest(baseRequest)
            }
        }
    }

    // endregion RemoteDataSource

}
