/*
 * Checks how FilterSettingGenerator turns a repository query into filter settings. It produces a
 * workflow states setting, present only for some repositories, and a sort setting whose options
 * depend on the repository type and forbidden labels. settings() returns two entries, states first
 * and sort second, and either may be null. Further tests cover reading a workflow code and
 * choosing the snippet timestamp that matches a sort value.
 */
package com.zendelix.sdk.api.sync

import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.filter.FilterSetting
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class FilterSettingGeneratorTest {

    /**
     * This is a getter rather than a stored value, so each access gets the application of the
     * running test.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    /**
     * Throws when the setting is null, so the tests check for null first wherever absence is
     * expected.
     */
    private fun values(setting: FilterSetting?) = setting!!.ui.values.map { it.value }

    private fun settings(query: RepositoryQuery) = FilterSettingGenerator.createFilterSettings(context, query)

    @Test
    fun ownToursWithoutPlansOfferTheWorkflowFilterAndEverySort() {
        // Forbidding the PLAN label is what brings in the states setting; the next test shows that
        // without it there is none.
        val (states, sort) = settings(ToursRepositoryQuery.builder().forbiddenLabels(listOf(Label.PLAN)).build())

        assertEquals("states", states!!.name)
        assertEquals(listOf("All", "Published", "Unpublished"), states.ui.values.map { it.title })
        // All sends the empty value, while Unpublished sends several codes joined by commas in one
        // value.
        assertEquals(listOf("", "1", "2,5,6,3,4,7,0"), values(states))
        assertEquals(listOf("title asc", "title desc", "ascent desc", "ascent asc", "length desc", "length asc",
            "firstPublishedAt desc", "firstPublishedAt asc", "lastModifiedAt desc", "lastModifiedAt asc",
            "createdAt desc", "createdAt asc", "ranking desc", "ranking asc", "rating desc", "rating asc"), values(sort))
        // Exactly one sort option is the default; single would throw if there were none or
        // several.
        assertEquals("lastModifiedAt desc", sort!!.ui.values.single { it.isDefault }.value)
        assertEquals("Sort by", sort.ui.group.title)
    }

    @Test
    fun theSortsFollowTheRepositoryType() {
        val (noStates, withPlans) = settings(ToursRepositoryQuery.builder().build())
        assertNull(noStates)
        // Without forbidden labels there is no states setting, and 10 sort options instead of 16.
        assertEquals(10, values(withPlans).size)

        val (foreignStates, foreignTracks) = settings(RepositoryQuery(Repository.Type.FOREIGN_TRACKS))
        assertNull(foreignStates)
        assertEquals(listOf("title asc", "title desc", "ascent desc", "ascent asc", "length desc", "length asc"), values(foreignTracks))

        // Index 1 is the sort setting.
        assertEquals(listOf("title asc", "title desc", "ranking desc", "ranking asc", "rating desc", "rating asc"),
            values(settings(RepositoryQuery(Repository.Type.PURCHASES))[1]))
        assertEquals("states", settings(RepositoryQuery(Repository.Type.POIS))[0]!!.name)
    }

    @Test
    fun readsWorkflowCodesAndPicksTheTimestampOfTheSort() {
        assertEquals(Meta.WorkflowState.APPROVED, FilterSettingGenerator.convertWorkflowStateFromBackendFilterValue("5"))
        // 9 is not among the codes of the states filter, yet it still gives NEW.
        assertEquals(Meta.WorkflowState.NEW, FilterSettingGenerator.convertWorkflowStateFromBackendFilterValue("9"))

        val snippet = ObjectMappers.getSharedMapper().readValue("""{"id":"1001","meta":{"timestamp":
            {"createdAt":"2024-01-01","firstPublishedAt":"2024-02-01","lastModifiedAt":"2024-03-01"}}}""", OoiSnippet::class.java)
        fun timestamp(sortedBy: String?) = FilterSettingGenerator.extractTimestampMatchingSortedByValue(snippet, FilterQueryX(mapOf("sortedBy" to sortedBy)))
        assertEquals("2024-01-01", timestamp("createdAt asc"))
        assertEquals("2024-02-01", timestamp("firstPublishedAt desc"))
        // A sort that is not by a timestamp falls back to lastModifiedAt, and so does a missing
        // query.
        assertEquals("2024-03-01", timestamp("title asc"))
        assertEquals("2024-03-01", FilterSettingGenerator.extractTimestampMatchingSortedByValue(snippet, null))
    }
}
