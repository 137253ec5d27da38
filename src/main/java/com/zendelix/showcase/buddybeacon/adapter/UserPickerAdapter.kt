/*
 * Shows a checkable list of user suggestions, each row with a full name, a circular profile image
 * and a checkbox, and collects the ids the user ticks. updateData supplies the rows plus a
 * position-to-header map. createHeaderDecoration hands that same map object to a
 * HeaderItemDecoration, so later updateData or clear calls refill or empty it in place. The
 * selection lives in selectedIds rather than in the views, so rebinding a recycled row restores
 * its checkbox from that list. Ids passed to setFollowerIds cannot be ticked; trying shows an
 * explanatory dialog instead.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.Target
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.buddybeacon.UserSuggestion
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.decoration.HeaderItemDecoration
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import de.alpstein.alpregio.Trentino.R

class UserPickerAdapter(val fragment: BaseFragment) : RecyclerView.Adapter<UserPickerAdapter.SuggestionViewHolder>() {

    /**
     * Null until updateData is first called; until then getItemCount reports 0 and nothing is
     * bound.
     */
    private var suggestions: MutableList<UserSuggestion>? = null
    /**
     * While null, the follower check in handleCheckChanged never matches, so every suggestion can
     * be selected.
     */
    private var followerIds: MutableList<String>? = null
    private val headers = mutableMapOf<Int, String?>()
    /**
     * Kept across updateData and clear, so ids ticked earlier stay selected even after the list is
     * replaced.
     */
    private val selectedIds = mutableListOf<String>()

    override fun getItemCount(): Int {
        return suggestions?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SuggestionViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_item_user_picker_suggestion, parent, false)
        return SuggestionViewHolder(view)
    }

    override fun onBindViewHolder(holder: SuggestionViewHolder, position: Int) {
        val userSuggestion = suggestions?.get(position)

        userSuggestion ?: return

        holder.nameText.text = "${userSuggestion.firstName} ${userSuggestion.lastName}"

        // Images
        holder.imageView.setImageResource(R.drawable.user_profile_image_default)
        val previewImageWidth =
            holder.imageView.resources.getDimensionPixelSize(R.dimen.user_image_preview_size)
        val glide = OAGlide.with(fragment)
        // The reset to the default drawable just above keeps a recycled row from showing the
        // previous user's picture. The full image is then loaded with a thumbnail scaled to the
        // preview width, which shows until the full image arrives; both are circle-cropped, and
        // the default drawable is used on error.
        glide.load(OAImage.builder(userSuggestion.primaryImage).build())
            .thumbnail(glide.load(OAImage.builder(userSuggestion.primaryImage)
                .maintainAspectWidth(previewImageWidth)
                .build())
                .priority(Priority.LOW)
                .circleCrop()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL))
            .priority(Priority.LOW)
            .placeholder(R.drawable.user_profile_image_default)
            .error(R.drawable.user_profile_image_default)
            .circleCrop()
            .into(holder.imageView)

        // Checkboxes
        holder.checkBox.setOnCheckedChangeListener(null)
        // The old listener was detached just above, so restoring the checked state of a recycled
        // row does not run handleCheckChanged for the user it showed before.
        holder.checkBox.isChecked = selectedIds.contains(userSuggestion.id)
        holder.checkBox.setOnCheckedChangeListener { _, isChecked ->
            handleCheckChanged(userSuggestion, holder, isChecked)
        }

        // A click on the row toggles the checkbox
        holder.itemView.setOnClickListener { view -> onRowClicked(holder, view) }
    }

    private fun handleCheckChanged(userSuggestion: UserSuggestion, userViewHolder: SuggestionViewHolder, isChecked: Boolean) {
        // For example, with followerIds ["a"], ticking user "a" lands here. The uncheck below
        // re-enters this method with isChecked false, which takes the else branch and removes "a"
        // from selectedIds, a no-op since it was never added.
        if (isChecked && followerIds?.contains(userSuggestion.id) == true) {
            // User is already a follower, so they can't be removed here
            userViewHolder.checkBox.isChecked = false

            ConfirmDialogs.builder()
                .message(userViewHolder.checkBox.context.resources.getString(com.zendelix.navigation.R.string.buddybeacon_remove_follower_description))
                .positiveButton(userViewHolder.checkBox.context.resources.getString(com.zendelix.navigation.R.string.ok))
                .cancelable(true)
                .cancelableOnTouchOutside(true)
                .build()
                .show(fragment.childFragmentManager, null)
        } else {
            // Add/remove from selected user ids
            if (isChecked) {
                selectedIds.add(userSuggestion.id)
            } else {
                selectedIds.remove(userSuggestion.id)
            }
        }
    }

    private fun onRowClicked(holder: SuggestionViewHolder, view: View) {
        // In addition to using a checkbox, you can also use the row itself
        holder.checkBox.isChecked = !holder.checkBox.isChecked
    }

    fun createHeaderDecoration(context: Context): HeaderItemDecoration {
        return HeaderItemDecoration(context, headers)
    }

    /**
     * The headers map is refilled rather than replaced because a decoration from
     * createHeaderDecoration holds this same object. The suggestion list is copied, so clear never
     * empties the caller's list.
     */
    fun updateData(suggestionList: List<UserSuggestion>, preparedHeaders: Map<Int, String?>) {
        headers.clear()
        headers.putAll(preparedHeaders)
        suggestions = suggestionList.toMutableList()
        notifyDataSetChanged()
    }

    fun setFollowerIds(ids: MutableList<String>) {
        // Keeps the given list itself, and handleCheckChanged reads it on each check, so later
        // changes to that list take effect without another call.
        followerIds = ids
    }

    fun clear() {
        suggestions?.clear()
        headers.clear()
        notifyDataSetChanged()
    }

    fun getSelectedIds(): List<String> {
        // Returns a copy, so callers cannot alter the selection through it.
        return selectedIds.toList()
    }

    class SuggestionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val nameText: TextView = itemView.findViewById(R.id.user_name)
        val imageView: ImageView = itemView.findViewById(R.id.profile_image)
        val checkBox: CheckBox = itemView.findViewById(R.id.check_box)
    }
}
