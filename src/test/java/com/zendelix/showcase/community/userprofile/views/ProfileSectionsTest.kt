package com.zendelix.showcase.community.userprofile.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.fasterxml.jackson.core.type.TypeReference
import com.fasterxml.jackson.databind.ObjectMapper
import com.zendelix.format.DataFormatter
import com.zendelix.sdk.OAGlide
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.sync.SyncStatus
import com.zendelix.sdk.objects.ooi.Achievement
import com.zendelix.sdk.objects.ooi.verbose.Organization
import com.zendelix.sdk.objects.ooi.verbose.User
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.community.mypage.MyPageAction
import com.zendelix.showcase.community.mypage.MyPageActionListener
import com.zendelix.showcase.community.userprofile.ProfileAction
import com.zendelix.showcase.community.userprofile.ProfileActionListener
import com.zendelix.showcase.content.verbose.ContentSocialProfileAction
import com.zendelix.showcase.content.verbose.ContentSocialProfileListener
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user profile's sections, each inflated as its screen does and bound with a user. */
@RunWith(RobolectricTestRunner::class)
class ProfileSectionsTest {

    private val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private val oax = OAX(activity.application)
    private val glide = OAGlide.with(activity)
    private val formatter = DataFormatter.create(activity)
    private val attrs = Robolectric.buildAttributeSet().build()
    private val mapper = ObjectMapper()
    private val profileActions = mutableListOf<ProfileAction>()
    private val profileListener = object : ProfileActionListener {
        override fun onAction(action: ProfileAction) {
            profileActions += action
        }
    }

    private fun user(json: String) = mapper.readValue("""{"id": "u1", "title": "Anna Berg"$json}""", User::class.java)

    private fun badgeOf(view: UserNameCaptionView): Int? =
        view.findViewById<TextView>(R.id.text_name).compoundDrawablesRelative[2]?.let { shadowOf(it).createdFromResId }

    @Test
    fun nameCaptionShowsTheNameWithItsMembershipBadge() {
        val view = UserNameCaptionView(activity, attrs)
        view.bind(oax, glide, formatter, user(""", "membership": {"proUser": true, "level": 1}"""), SyncStatus.IDLE)
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Anna Berg", view.findViewById<TextView>(R.id.text_name).text.toString())
        assertEquals(R.drawable.ic_pro, badgeOf(view))

        view.bind(oax, glide, formatter, user(""", "membership": {"proUser": true, "level": 2}"""))
        assertEquals(R.drawable.ic_proplus, badgeOf(view))

        view.bind(oax, glide, formatter, user(""))
        assertNull(badgeOf(view))

        view.bind(oax, glide, formatter, null)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun badgesShowTheFiveNewestAndOpenTheCompletedChallenges() {
        val achievements = (1..7).joinToString { day ->
            val images = if (day == 6) "[]" else """[{"id": "badge$day"}]"""
            """{"achievedAt": "2024-05-0${day}T10:00:00Z", "achievement": {"id": "c$day", "images": $images}}"""
        }
        val view = UserProfileChallengesBadgesView(activity, attrs)
        val myPageActions = mutableListOf<MyPageAction>()
        view.setListener(profileListener)
        view.setListener(object : MyPageActionListener {
            override fun onAction(action: MyPageAction) {
                myPageActions += action
            }
        })
        view.bind(oax, glide, formatter, user(""", "achievements": [$achievements]"""))

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(4, view.childCount)
        view.performClick()
        assertEquals(listOf(ProfileAction.OPEN_COMPLETED_CHALLENGES), profileActions)
        assertEquals(listOf(MyPageAction.OPEN_COMPLETED_CHALLENGES), myPageActions)

        view.bind(oax, glide, formatter, user(""", "achievements": []"""), SyncStatus.IDLE)
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun achievementsAreOrderedByDateNullFirst() {
        val achievements: List<Achievement> = mapper.readValue(
            """[{"achievedAt": "2024-05-03T10:00:00Z"}, {}, {"achievedAt": "2023-12-24T08:00:00Z"}]""",
            object : TypeReference<List<Achievement>>() {})
        assertEquals(listOf(null, "2023-12-24T08:00:00Z", "2024-05-03T10:00:00Z"),
            achievements.sortedWith(AchievementDateComparator()).map { it.achievedAt })
    }

    @Test
    fun sourceShowsNameAndLogoAndOpensTheSource() {
        val view = SourceView(activity, attrs)
        view.setListener(profileListener)
        view.bind(oax, glide, formatter, user(""", "meta": {"source": {"name": "Alpine Club", "logo": {"id": "logo1"}, "url": "https://club.example"}}"""))

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Alpine Club", view.findViewById<TextView>(R.id.text_source).text.toString())
        assertEquals(View.VISIBLE, view.findViewById<View>(R.id.image_source).visibility)
        view.findViewById<View>(R.id.image_source).performClick()
        assertEquals(listOf(ProfileAction.OPEN_SOURCE), profileActions)

        view.bind(oax, glide, formatter, user(""))
        assertEquals(View.GONE, view.visibility)
    }

    @Test
    fun infoShowsRegionQualificationsAndWebsite() {
        val view = UserProfileInfoView(activity, attrs)
        view.setListener(profileListener)
        view.bind(oax, glide, formatter, user(""", "primaryRegion": {"id": "r1", "title": "Dolomites"},
            "outdoorQualifications": [{"title": "Mountain guide"}, {"title": "First aid"}], "contact": {"homepage": "https://anna.example"}"""))

        assertEquals("Dolomites", view.findViewById<TextView>(R.id.text_homebase_region).text.toString())
        assertEquals("Mountain guide, First aid", view.findViewById<TextView>(R.id.text_outdoor_qualifications).text.toString())
        view.findViewById<View>(R.id.text_homebase_region).performClick()
        view.findViewById<View>(R.id.text_website).performClick()
        assertEquals(listOf(ProfileAction.OPEN_HOMEBASE_REGION, ProfileAction.OPEN_HOMEPAGE), profileActions)

        view.bind(oax, glide, formatter, user(""", "primaryRegion": {"title": "Dolomites"}"""))
        assertEquals(View.GONE, view.findViewById<View>(R.id.table_row_three).visibility)
    }

    @Test
    fun socialProfilesShowTheUsersNetworksAndReportTaps() {
        val view = UserProfileSocialProfilesView(activity, attrs)
        view.setListener(profileListener)
        view.bind(oax, glide, formatter, user(""", "webProfile": {"youtube": "https://yt.example/anna", "xing": "https://xing.example/anna"}"""))

        assertEquals(View.VISIBLE, view.visibility)
        assertEquals(View.GONE, view.findViewById<View>(R.id.image_facebook).visibility)
        view.findViewById<ImageView>(R.id.image_xing).performClick()
        assertEquals(listOf(ProfileAction.OPEN_SOCIAL_PROFILE_XING), profileActions)

        val contentActions = mutableListOf<ContentSocialProfileAction>()
        val organizationView = UserProfileSocialProfilesView(activity, attrs)
        organizationView.setListener(object : ContentSocialProfileListener {
            override fun onProfileAction(action: ContentSocialProfileAction) {
                contentActions += action
            }
        })
        organizationView.bind(oax, glide, formatter,
            mapper.readValue("""{"id": "o1", "webProfile": {"facebook": "https://fb.example/club"}}""", Organization::class.java))
        organizationView.findViewById<View>(R.id.image_facebook).performClick()
        assertEquals(listOf(ContentSocialProfileAction.OPEN_SOCIAL_PROFILE_FACEBOOK), contentActions)
    }
}
