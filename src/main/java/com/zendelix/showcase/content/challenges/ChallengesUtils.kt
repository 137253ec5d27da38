package com.zendelix.showcase.content.challenges

import android.content.Context
import com.zendelix.navigation.R
import com.zendelix.sdk.objects.ooi.ChallengeParticipant
import com.zendelix.sdk.objects.ooi.verbose.Challenge

/** How far the user got in a challenge of collecting points of interest. */
class ChallengesUtils(private val context: Context) {

    /** All the goal's points of interest are collected. */
    fun isCompleted(challenge: Challenge): Boolean {
        val participant = challenge.challengeParticipant ?: return false
        val goal = participant.goal?.collectingPois.orEmpty()
        return goal.isNotEmpty() && getHitPoiIds(participant.progress).containsAll(goal.map { it.id })
    }

    fun getHitPoiIds(progress: ChallengeParticipant.Progress?): Collection<String> = progress?.collectedPoiIds.orEmpty()

    /** E.g. "2 of 5". */
    fun getPoiChallengeProgress(challenge: Challenge): String {
        val participant = challenge.challengeParticipant
        val goal = participant?.goal?.collectingPois.orEmpty().map { it.id }
        return context.getString(R.string.challenges_poi_progress, getHitPoiIds(participant?.progress).count { it in goal }, goal.size)
    }
}
