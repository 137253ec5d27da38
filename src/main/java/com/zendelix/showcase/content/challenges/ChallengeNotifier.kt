/*
 * Checks the user in to challenge points of interest as device locations arrive, and posts a
 * notification when a check-in succeeds. Each location update calls loadChallenges. If no tracker
 * exists yet, it fetches all challenges, keeps the unfinished ones, starts a ChallengeTracker on
 * their unvisited points and asks it which points the location hits; otherwise it queries the
 * existing tracker. Hits go to checkInPois, and the resulting challenge is synced and shown by
 * refreshChallenge. Repository broadcasts about challenges drop the tracker, so the next location
 * update loads challenges again.
 */
package com.zendelix.showcase.content.challenges

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.Location
import androidx.core.app.NotificationCompat
import androidx.core.util.Pair
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.datacollector.DataCollector
import com.zendelix.datacollector.DataCollectorBundle
import com.zendelix.framework.util.SingletonHolder
import com.zendelix.navigation.R
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.sync.Repository
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.api.sync.query.ChallengesRepositoryQuery
import com.zendelix.sdk.chain
import com.zendelix.sdk.objects.ApiLocation
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.Challenge
import com.zendelix.showcase.IntentFactory
import com.zendelix.showcase.content.challenges.ChallengesUtils
import com.zendelix.showcase.framework.extensions.sync
import com.zendelix.showcase.framework.extensions.toApiLocation
import com.zendelix.text.LocalizedText

class ChallengeNotifier(private val context: Context) :
    DataCollector.DataCollectorListener,
    ChallengeTracker.TrackerListener {

    companion object : SingletonHolder<ChallengeNotifier, Context>(::ChallengeNotifier) {

        /**
         * A null challenge means no check-in happened, so nothing is synced. Otherwise the
         * challenges repository is synced first, and the notification appears only when the sync
         * reports no error.
         */
        private fun refreshChallenge(challengeNotifier: ChallengeNotifier, challenge: Challenge?) {
            challenge ?: return

            val repositoryManager = RepositoryManager.instance(challengeNotifier.context)
            repositoryManager.sync(type = Repository.Type.CHALLENGES) { error ->
                if (error == null) challengeNotifier.showNotification(challenge)
            }
        }

    }

    /**
     * Null means challenges must be loaded again on the next location update. It is set after a
     * load that finds points to track, and cleared by detachTracker.
     */
    private var tracker: ChallengeTracker? = null
    /**
     * Holds the unfinished challenges that still have at least one unvisited point. It is cleared
     * and refilled on each load, then reused by checkInPois for as long as the tracker lives.
     */
    private val challenges = mutableListOf<Challenge>()

    /**
     * All three filters target the challenges repository type, so any create, update or delete of
     * challenges reaches the receiver.
     */
    private val filters: Array<IntentFilter> = arrayOf(
        Repository.Broadcast.createUpdateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
        Repository.Broadcast.createCreateIntentFilterFor(Repository.Type.CHALLENGES, "*"),
        Repository.Broadcast.createDeleteIntentFilterFor(Repository.Type.CHALLENGES, "*")
    )

    val receiver = object : BroadcastReceiver() {

        // Broadcasts without an action are ignored. Any other broadcast drops the tracker, so
        // stale challenge data is not reused.
        override fun onReceive(context: Context, intent: Intent) {
            intent.action ?: return
            detachTracker()
        }

    }

    /**
     * The tracker is stopped before the reference is cleared. Calling this with no tracker does
     * nothing.
     */
    fun detachTracker() {
        tracker?.stop()
        tracker = null
    }

    /**
     * The result is the challenge returned by the check-in request, or a null result when no
     * tracked point is hit.
     */
    fun loadChallenges(apiLocation: ApiLocation): BaseRequest<Challenge> {
        val localTracker = tracker

        // Don't (re)load challenges in case of a initialized tracker
        if (localTracker == null) {
            // Helper used to evaluate challenge completion and progress
            val helper = ChallengesUtils(context)
            // Load all challenges
            return RepositoryManager.instance(context).challenges.loadChallenges(ChallengesRepositoryQuery.builder().build()).chain { challenges ->
                // Filter unfinished challenges
                val unfinished = challenges?.filter { !helper.isCompleted(it) && !it.challengeParticipant?.goal?.collectingPois.isNullOrEmpty() }
                // Reset tracked challenges
                this@ChallengeNotifier.challenges.clear()
                // The earlier filter guarantees a participant with collecting points, so the
                // non-null access here holds. Example: challenge A has points p1, p2 and p3 and
                // has already hit p1, so it is kept and contributes p2 and p3. Challenge B, with
                // every point hit, is left out.
                val pois = unfinished?.map { challenge ->
                    // Collect all hit poi ids
                    val hitPoiIds = helper.getHitPoiIds(challenge.challengeParticipant.progress)
                    // Filter unchecked pois
                    val uncheckedPois = challenge.challengeParticipant.goal.collectingPois.filter { !hitPoiIds.contains(it.id) }
                    // Add poi challenge if any poi is not completed
                    if (uncheckedPois.isNotEmpty()) this@ChallengeNotifier.challenges.add(challenge)
                    // Return the unchecked pois to track
                    uncheckedPois
                }?.flatten()

                // When nothing is left to track, the tracker stays null, so every later location
                // update reloads challenges.
                if (pois?.isNotEmpty() == true) {
                    val instance = ChallengeTracker.getInstance(context)
                    instance.addListener(this@ChallengeNotifier)
                    tracker = instance
                    tracker?.track(pois)
                    ResultRequest(tracker?.getCheckedInPoiIds(apiLocation))
                } else {
                    ResultRequest(emptyList())
                }
            }.chain { hitPoiIds ->
                checkInPois(hitPoiIds, this@ChallengeNotifier.challenges, apiLocation)
            }
        } else {
            // Fast path: reuses the tracker and the cached challenge list without reloading.
            return checkInPois(localTracker.getCheckedInPoiIds(apiLocation), this@ChallengeNotifier.challenges, apiLocation)
        }
    }

    /**
     * Groups the hit points by challenge. Example: hits [p2] with A(p1, p2, p3) and B(p4) gives
     * only Pair(A, [p2]). Challenges with no hit are not sent.
     */
    fun checkInPois(hits: List<String>?, challenges: List<Challenge>, apiLocation: ApiLocation): BaseRequest<Challenge> {
        // A null result is what refreshChallenge treats as "nothing to notify".
        return if (hits.isNullOrEmpty()) {
            ResultRequest(null)
        } else {
            // Collect the hit pois per challenge
            val poiChallenges = mutableListOf<Pair<Challenge, List<OoiSnippet>?>>()
            challenges.forEach { challenge ->
                val hitPois = challenge.challengeParticipant?.goal?.collectingPois?.filter { hits.contains(it.id) }
                if (hitPois?.isNotEmpty() == true) {
                    poiChallenges.add(Pair(challenge, hitPois))
                }
            }
            // Checkin pois for challenges
            RepositoryManager.instance(context).challenges.tryPoiCheckin(poiChallenges, apiLocation)
        }
    }

    /**
     * The notification uses a fixed id, so each new check-in notification replaces the previous
     * one. With request code 0 and FLAG_UPDATE_CURRENT, the tap intent is refreshed to open the
     * latest challenge.
     */
    private fun showNotification(challenge: Challenge) {
        val builder = NotificationCompat.Builder(context, context.getString(R.string.notification_channel_other_id))
                .setSmallIcon(R.drawable.ic_challenges_24dp)
                .setContentTitle(LocalizedText.create(context, R.string.challenges_notification_poi_title).applyPlaceholderMapping("{title}", challenge.title).build())
                .setContentIntent(PendingIntent.getActivity(context, 0, IntentFactory.ooiDetailsIntent(context, challenge.id), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
                .setContentText(LocalizedText.create(context, R.string.challenges_notification_poi_body)
                        .applyPlaceholderMapping("{progress}", ChallengesUtils(context).getPoiChallengeProgress(challenge))
                        .applyPlaceholderMapping("{challenge_title}", challenge.title).build())
                .setAutoCancel(true)
        (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(67581, builder.build())
    }

    override fun onTrackingThresholdCrossed(isLowSpeed: Boolean) {
        // NOP
    }

    /**
     * Only the most recent location of the batch is used.
     */
    override fun onLocationsUpdated(locations: List<Location>) {
        locations.lastOrNull()?.let { location ->
            loadChallenges(location.toApiLocation()).async { challenge: Challenge? ->
                refreshChallenge(this@ChallengeNotifier, challenge)
            }
        }
    }

    override fun onDataUpdated(data: DataCollectorBundle) {
        // NOP
    }

    override fun onStateChanged(previous: DataCollector.State, current: DataCollector.State) {
        // NOP
    }

    /**
     * The same receiver is registered once per filter.
     */
    override fun onStart() {
        val localBroadcastManager = LocalBroadcastManager.getInstance(context)
        // Register for challenge repository updates
        filters.forEach { filter ->
            localBroadcastManager.registerReceiver(receiver, filter)
        }
    }

    /**
     * A single unregister call removes the receiver from every filter registered in onStart.
     */
    override fun onStop() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
    }

    override fun onGPSSignalStateChanged(gpsSignalMissing: Boolean, gpsEnabled: Boolean) {
        // NOP
    }

}
