package com.zendelix.showcase.modules

import android.os.Bundle
import com.zendelix.sdk.api.contents.related.RelatedQuery
import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.utils.BundleUtils
import com.zendelix.navigation.R

/** The form of a task, or an inspection, about a content: a new one, or the one of the id. */
class OoiTaskFragment : ContributionFormFragment() {

    override val relatedType get() = RelatedQuery.Type.TASKS
    override val category get() = if (requireArguments().getBoolean("inspection")) "inspection" else "task"

    companion object {
        @JvmStatic
        fun create(taskId: String?, inspection: Boolean, relatedOoi: RelatedOoi): OoiTaskFragment {
            val args = Bundle()
            args.putString("id", taskId)
            args.putBoolean("inspection", inspection)
            BundleUtils.put(args, "relatedOoi", relatedOoi)
            args.putInt(MODULE_TITLE_ID, if (inspection) R.string.task_new_inspection else R.string.task_new)
            return OoiTaskFragment().also { it.arguments = args }
        }
    }
}
