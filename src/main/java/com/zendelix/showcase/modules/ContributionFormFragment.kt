package com.zendelix.showcase.modules

import android.os.Bundle
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.showcase.framework.BaseContentFragment
import com.zendelix.navigation.R

/** The form of a review or a question about a content: a new one, or the one of the id. */
class ContributionFormFragment : BaseContentFragment() {

    enum class FormType(val titleRes: Int) {
        REVIEW(R.string.contribution_write_review), QUESTION(R.string.contribution_ask_question)
    }

    companion object {
        @JvmStatic
        @JvmOverloads
        fun create(id: String?, formType: FormType, relatedOoi: RelatedOoi, rating: Double? = null): ContributionFormFragment {
            val args = Bundle()
            args.putString("id", id)
            args.putSerializable("form_type", formType)
            BundleUtils.put(args, "relatedOoi", relatedOoi)
            rating?.let { args.putDouble("rating", it) }
            args.putInt(MODULE_TITLE_ID, formType.titleRes)
            return ContributionFormFragment().also { it.arguments = args }
        }
    }
}
