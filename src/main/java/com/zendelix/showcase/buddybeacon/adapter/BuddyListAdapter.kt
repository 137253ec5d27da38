/*
 * Shows a header row for adding a person, followed by one row per Buddy, in a RecyclerView. The
 * owner supplies the list with setBuddies and a single ItemListener with setListener, and both are
 * read at bind time. Position 0 always gets the add row, and each later position p maps to
 * buddies[p - 1]: three buddies give a count of four, and position 2 binds buddies[1]. Both row
 * kinds share one layout, and binding decides which views show and which callback a click reaches.
 */
package com.zendelix.showcase.buddybeacon.adapter

import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Priority
import com.bumptech.glide.request.target.Target
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAImage
import com.zendelix.sdk.objects.buddybeacon.Buddy
import com.zendelix.showcase.framework.BaseFragment

import de.alpstein.alpregio.Trentino.R

/**
 * Adapter for a list of OAxFollowers. The first item is used for adding a new follower.
 */
class BuddyListAdapter
/**
 * It will add a "new follower" item to the top of the list.
 */(private val fragment: BaseFragment) :
    RecyclerView.Adapter<BuddyListAdapter.BuddyViewHolder>() {

    // Null until setBuddies is called, but the add row is shown either way.
    private var buddies: List<Buddy>? = null
    private var listener: ItemListener? = null

    enum class ItemType(val rawValue: Int) {
        ADD_NEW(101),
        EXISTING(102)
    }

    fun setBuddies(followers: List<Buddy>?) {
        this.buddies = followers
        // Every row is rebound because no finer-grained change is known.
        notifyDataSetChanged()
    }

    fun setListener(listener: ItemListener?) {
        this.listener = listener
    }

    override fun getItemCount(): Int {
        return buddies?.let {
            // + 1 for "add me" item
            1 + it.size
        } ?: run {
            // return at least the "new follower" item,
            1
        }
    }

    // The type depends only on position, which keeps it in step with the p - 1 offset used when
    // binding.
    override fun getItemViewType(position: Int): Int {
        return if (position == 0)
            ItemType.ADD_NEW.rawValue
        else
            ItemType.EXISTING.rawValue
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BuddyViewHolder {
        val context = parent.context
        // One layout serves both view types, so viewType is ignored here.
        val itemView = LayoutInflater.from(context).inflate(
            R.layout.list_item_buddybeacon_follower, parent, false
        )
        return BuddyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: BuddyViewHolder, position: Int) {
        val context = holder.firstNameView.context

        when (holder.itemViewType) {
            ItemType.EXISTING.rawValue -> {
                // Shift by one to skip the add row at position 0.
                val buddy = buddies?.get(position - 1)
                val primaryImageId = buddy?.primaryImage?.id
                holder.firstNameView.text = buddy?.firstName
                holder.lastNameView.text = buddy?.lastName
                holder.removeBtnContainer.visibility = View.VISIBLE

                val imageSize = context.resources.getDimensionPixelSize(R.dimen.user_image_preview_size)

                // The full image loads behind a thumbnail request scaled to the preview width.
                // Both requests are circle-cropped at low priority, and the default profile
                // drawable shows while loading or on error.
                val requests = OAGlide.with(fragment)
                requests
                    .load(OAImage.builder(primaryImageId).build())
                    .thumbnail(
                        requests
                            .load(OAImage.builder(primaryImageId).maintainAspectWidth(imageSize).build())
                            .priority(Priority.LOW)
                            .circleCrop()
                            .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    )
                    .priority(Priority.LOW)
                    .placeholder(R.drawable.user_profile_image_default)
                    .error(R.drawable.user_profile_image_default)
                    .circleCrop()
                    .into(holder.image)

                // Only the remove button reports the buddy's id, which may be null. The row itself
                // gets no click handler here.
                holder.removeButton.setOnClickListener { listener?.onBuddyClicked(buddy?.id) }
            }

            ItemType.ADD_NEW.rawValue -> {
                holder.firstNameView.text = context.getString(R.string.buddybeacon_people_add)

                val tv = TypedValue()
                // Resolves the theme's selectable background so the add icon shows pressed
                // feedback. After resolution, tv.resourceId holds the drawable id.
                context.theme.resolveAttribute(android.R.attr.selectableItemBackground, tv, true)

                holder.lastNameView.visibility = View.GONE
                holder.image.background = context.getDrawable(tv.resourceId)
                holder.image.setImageResource(R.drawable.ic_add_people)
                holder.removeBtnContainer.visibility = View.GONE

                // The whole row triggers the add callback, since the remove button is hidden.
                holder.itemView.setOnClickListener { listener?.onAddClicked() }
            }
        }
    }

    interface ItemListener {

        fun onAddClicked()

        fun onBuddyClicked(buddyId: String?)
    }

    class BuddyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val image: ImageView = itemView.findViewById(R.id.follower_image)
        val removeBtnContainer: FrameLayout = itemView.findViewById(R.id.remove_btn_view)
        val removeButton: ImageButton = itemView.findViewById(R.id.remove_btn)
        val firstNameView: TextView = itemView.findViewById(R.id.follower_first_name)
        val lastNameView: TextView = itemView.findViewById(R.id.follower_last_name)
    }
}
