package com.zendelix.showcase.mapdata

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.verbose.Comment

/** The signed-in user's own review of a content, from the content's reviews on the server. */
class OoiAssessmentViewModel(application: Application) : AndroidViewModel(application) {

    /** The review's id and rating; both null while the user has reviewed nothing. */
    data class Assessment(val id: String?, val rating: Double?)

    private val assessments = HashMap<String, MutableLiveData<Assessment?>>()

    fun assessmentFor(ooiId: String): LiveData<Assessment?> = assessments.getOrPut(ooiId) {
        MutableLiveData<Assessment?>().also { load(ooiId, it) }
    }

    private fun load(ooiId: String, assessment: MutableLiveData<Assessment?>) {
        val oax = OAX(getApplication())
        val userName = oax.communityX().user().userName
        if (userName == null) {
            assessment.value = Assessment(null, null)
            return
        }
        val reviews = RelatedQuery.builder().id(ooiId).type(RelatedQuery.Type.REVIEWS).build()
        oax.contents().loadRelated(reviews).async { items ->
            val own = items.orEmpty().filterIsInstance<Comment>().firstOrNull { it.author?.username == userName }
            assessment.value = Assessment(own?.id, own?.rating)
        }
    }
}
