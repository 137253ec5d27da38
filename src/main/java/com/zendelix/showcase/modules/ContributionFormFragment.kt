/*
 * Builds the form for a text contribution about a content, with stars for reviews, and sends it to
 * the server. onCreateView inflates the layout and shows the stars only for reviews. When an id is
 * given, it loads the content's related items of the same type and fills the form from the
 * matching one. The send button builds a JSON object of title, category, optional id and rating,
 * and posts it with the same related query. A null or empty answer shows a toast; any other answer
 * closes the form. Subclasses choose the kind and category by overriding relatedType and category.
 */
package com.zendelix.showcase.modules

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast
import com.zendelix.framework.views.LayoutBinder
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.verbose.Comment
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.showcase.framework.views.RatingView
import com.zendelix.navigation.R

/**
 * The form of a review (its text and stars) or a question about a content: a new one, or the one
 * of the id, loaded and changed. Send hands it to the server and closes the form.
 */
open class ContributionFormFragment : BaseContentFragment() {

    /**
     * create stores each kind's title string under MODULE_TITLE_ID.
     */
    enum class FormType(val titleRes: Int) {
        REVIEW(R.string.contribution_write_review), QUESTION(R.string.contribution_ask_question)
    }

    /** The kind of contribution the form sends, and its category. */
    protected open val relatedType: RelatedQuery.Type
        get() = if (requireArguments().getSerializable("form_type") == FormType.REVIEW) RelatedQuery.Type.REVIEWS else RelatedQuery.Type.QUESTIONS
    /**
     * Follows relatedType: REVIEWS gives "review" and every other type gives "question", so a
     * subclass that changes the type must also override this.
     */
    protected open val category: String
        get() = if (relatedType == RelatedQuery.Type.REVIEWS) "review" else "question"

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = LayoutBinder.inflate(R.layout.fragment_contribution_form, inflater, container)
        setToolbar(layout.findViewById(R.id.toolbar))
        val text = layout.findViewById<EditText>(R.id.contribution_text)
        setContentView(text)
        val rating = layout.findViewById<RatingView>(R.id.contribution_rating)
        // This visibility also decides, at send time, whether a rating is included.
        rating.visibility = if (relatedType == RelatedQuery.Type.REVIEWS) View.VISIBLE else View.GONE
        val args = requireArguments()
        // getDouble answers 0.0 when no "rating" was put, so a new review without stars handed in
        // starts at zero.
        rating.setRating(args.getDouble("rating"), false)
        val id = args.getString("id")
        // The same query serves both loading an existing item and sending, keyed by the related
        // content's id and the form's type.
        val query = RelatedQuery.builder().id(BundleUtils.getRelatedOoi(args, "relatedOoi").id).type(relatedType).build()
        val contents = OAX(requireContext()).contents()
        if (id != null) {
            // Only an edit loads anything. If the answer is null or holds no item with this id,
            // the form stays as it is.
            contents.loadRelated(query).async { items ->
                val existing = items?.firstOrNull { it.id == id } ?: return@async
                text.setText(existing.title)
                // Stars handed in (tapped in the list) stay; otherwise the review's own show.
                if (!args.containsKey("rating")) rating.setRating((existing as? Comment)?.rating ?: 0.0, false)
            }
        }
        layout.findViewById<View>(R.id.contribution_send).setOnClickListener {
            val contribution = ObjectMappers.getSharedMapper().createObjectNode()
                .put("title", text.text.toString()).put("category", category)
            id?.let { contribution.put("id", it) }
            // Stars are sent only while they are shown, that is, only for reviews.
            if (rating.visibility == View.VISIBLE) contribution.put("rating", rating.rating.toDouble())
            // On a failed send the form stays open, so the typed text remains for another try.
            contents.sendRelated(query, contribution).async { sent ->
                if (sent.isNullOrEmpty()) Toast.makeText(context, R.string.contribution_send_failed, Toast.LENGTH_LONG).show() else finish()
            }
        }
        return layout.root
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(id: String?, formType: FormType, relatedOoi: RelatedOoi, rating: Double? = null): ContributionFormFragment {
            val args = Bundle()
            args.putString("id", id)
            args.putSerializable("form_type", formType)
            BundleUtils.put(args, "relatedOoi", relatedOoi)
            // The rating is put only when given, so the containsKey check in onCreateView can tell
            // handed-in stars from none.
            rating?.let { args.putDouble("rating", it) }
            args.putInt(MODULE_TITLE_ID, formType.titleRes)
            return ContributionFormFragment().also { it.arguments = args }
        }
    }
}
