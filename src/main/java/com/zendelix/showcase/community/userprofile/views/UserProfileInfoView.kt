/*
 * Shows up to three optional profile facts in separate table rows: home region, outdoor
 * qualifications and website. bind hides the whole table first and shows it again as soon as any
 * row has content, so the table is visible only when at least one row is shown. Clicks on the
 * region and website text are passed to the stored listener as ProfileAction values. The click
 * handlers do nothing until setListener has been given a non-null listener.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.GlideRequests
import com.zendelix.sdk.OAX
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.community.userprofile.ProfileSection
import de.alpstein.alpregio.Trentino.R

class UserProfileInfoView(context: Context, attrs: AttributeSet?) : TableLayout(context, attrs),
    ProfileSection {

    private lateinit var tableRowOne: TableRow
    private lateinit var tableRowTwo: TableRow
    private lateinit var tableRowThree: TableRow

    private lateinit var textHomebaseRegion: TextView
    private lateinit var textOutdoorQualifications: TextView
    private lateinit var textWebsite: TextView

    private var listener: ProfileActionListener? = null

    init {
        initView(context)
    }

    private fun initView(context: Context) {
        inflate(context, R.layout.user_profile_info_view, this)

        tableRowOne = findViewById(R.id.table_row_one)
        tableRowTwo = findViewById(R.id.table_row_two)
        tableRowThree = findViewById(R.id.table_row_three)

        textHomebaseRegion = findViewById(R.id.text_homebase_region)
        textOutdoorQualifications = findViewById(R.id.text_outdoor_qualifications)
        textWebsite = findViewById(R.id.text_website)

        if (!isInEditMode) {
            visibility = View.GONE
        }
    }

    override fun setListener(listener: ProfileActionListener?) {
        this.listener = listener
    }

    override fun bind(oa: OAX, glideRequests: GlideRequests, formatter: DataFormatter, user: User?) {
        // Starting hidden leaves the table GONE for a user with none of the three values. Each
        // branch below that shows a row also makes the table visible.
        visibility = View.GONE

        val labelHomebaseRegion = user?.primaryRegion?.title

        // A blank title, such as only whitespace, counts as missing here. The qualification list
        // below is only checked for null or empty.
        if (labelHomebaseRegion.isNullOrBlank()) {
            tableRowOne.visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            tableRowOne.visibility = View.VISIBLE
            textHomebaseRegion.text = labelHomebaseRegion

            // The region is link-coloured and clickable only when the travel_guide__enabled
            // boolean resource is true. Otherwise it shows as plain text.
            if (context.resources.getBoolean(com.zendelix.navigation.R.bool.travel_guide__enabled)) {
                textHomebaseRegion.setTextColor(
                    ContextCompat.getColor(context, com.zendelix.navigation.R.color.customer_colors__link)
                )
                textHomebaseRegion.setOnClickListener { onHomebaseRegionClick() }
            }
        }

        val qualifications = user?.outdoorQualifications

        if (qualifications.isNullOrEmpty()) {
            tableRowTwo.visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            tableRowTwo.visibility = View.VISIBLE
            // joinToString with no arguments separates the titles with a comma and a space, so
            // qualifications titled A and B render as "A, B".
            textOutdoorQualifications.text = qualifications.joinToString { it.title }
        }

        val homepage = user?.contact?.homepage

        if (homepage.isNullOrBlank()) {
            tableRowThree.visibility = View.GONE
        } else {
            visibility = View.VISIBLE
            tableRowThree.visibility = View.VISIBLE
            textWebsite.text = homepage
            textWebsite.setTextColor(
                ContextCompat.getColor(context, com.zendelix.navigation.R.color.customer_colors__link)
            )
            // Unlike the region, the homepage is always link-coloured and clickable when present,
            // with no resource flag involved.
            textWebsite.setOnClickListener { onHomepageClick() }
        }
    }

    private fun onHomebaseRegionClick() {
        listener?.onAction(ProfileAction.OPEN_HOMEBASE_REGION)
    }

    private fun onHomepageClick() {
        listener?.onAction(ProfileAction.OPEN_HOMEPAGE)
    }
}
