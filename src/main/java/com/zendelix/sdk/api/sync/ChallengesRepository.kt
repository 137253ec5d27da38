package com.zendelix.sdk.api.sync

import android.content.Context
import androidx.core.util.Pair
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge

/**
 * The challenges the user can take part in, loaded from the server once, and the points of
 * interest they checked in at on the way.
 */
class ChallengesRepository internal constructor(private val context: Context) {

    @Volatile
    private var challenges: List<Challenge>? = null

    fun loadChallenges(query: ChallengesRepositoryQuery): BaseRequest<List<Challenge>> = ResultRequest {
        challenges ?: OAX(context).communityX().challenges().loadAllChallenges().sync().orEmpty().also { challenges = it }
    }

    /**
     * Checks in at the points of interest reached, each for its challenge, at [location]; gives
     * the first challenge that got a new one, null when none did.
     */
    @Suppress("UNCHECKED_CAST")
    fun tryPoiCheckin(checkins: List<Pair<Challenge, List<OoiSnippet>?>>, location: ApiLocation): BaseRequest<Challenge> = ResultRequest {
        checkins.filter { checkin ->
            val collected = checkin.first.challengeParticipant?.progress?.collectedPoiIds ?: return@filter false
            checkin.second.orEmpty().map { it.id }.filter { it !in collected }.also { collected.addAll(it) }.isNotEmpty()
        }.firstOrNull()?.first
    } as BaseRequest<Challenge>
}
