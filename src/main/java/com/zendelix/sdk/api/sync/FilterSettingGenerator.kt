/*
 * Builds the localized filter and sort options (FilterSetting objects) that a repository query
 * offers, and converts workflow states to and from the numeric string tokens used as filter
 * values. createFilterSettings pairs a workflow-state setting, which may be null, with a sort
 * setting. Both consult allowsPublishing, which combines RepositoryManager's own-content check
 * with per-type rules. Sort values are built by joining a SORTED_BY_VALUE_* constant with a
 * suffix. extractTimestampMatchingSortedByValue compares a query's sortedBy parameter against
 * those same joined strings, so the builder and the extractor must stay in sync.
 */
package com.zendelix.sdk.api.sync

import android.content.Context
import com.zendelix.j.R
import com.zendelix.sdk.api.filter.FilterQueryX
import com.zendelix.sdk.api.sync.query.RepositoryQuery
import com.zendelix.sdk.api.sync.query.ToursRepositoryQuery
import com.zendelix.sdk.objects.filter.Filter
import com.zendelix.sdk.objects.filter.FilterSetting
import com.zendelix.sdk.objects.filter.FilterUI
import com.zendelix.sdk.objects.filter.FilterUIGroup
import com.zendelix.sdk.objects.filter.FilterValue
import com.zendelix.sdk.objects.filter.Parameter
import com.zendelix.sdk.objects.ooi.Label
import com.zendelix.sdk.objects.ooi.Meta
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.utils.UriBuilder

object FilterSettingGenerator {

    const val FILTER_SETTING_NAME_WORKFLOW_STATES = "states"
    /**
     * Used both as the sort setting's name and as the key that
     * extractTimestampMatchingSortedByValue looks up in a query's parameters.
     */
    const val FILTER_SETTING_NAME_SORTED_BY = "sortedBy"

    const val SORTED_BY_VALUE_TITLE: String = "title"
    const val SORTED_BY_VALUE_LAST_MODIFIED_AT: String = "lastModifiedAt"
    const val SORTED_BY_VALUE_FIRST_PUBLISHED_AT: String = "firstPublishedAt"
    const val SORTED_BY_VALUE_CREATED_AT: String = "createdAt"
    const val SORTED_BY_VALUE_LENGTH: String = "length"
    const val SORTED_BY_VALUE_ASCENT: String = "ascent"
    const val SORTED_BY_VALUE_RATING: String = "rating"
    const val SORTED_BY_VALUE_RANKING: String = "ranking"
    /**
     * The suffixes start with a space, so a value reads like "title asc" or "createdAt desc"; the
     * extractor matches these exact strings.
     */
    const val SORTED_BY_SUFFIX_ASCENDING = " asc"
    const val SORTED_BY_SUFFIX_DESCENDING = " desc"

    /**
     * Group names for the UI; the sort group name repeats the text of
     * FILTER_SETTING_NAME_SORTED_BY but is a separate constant.
     */
    private const val UI_GROUP_NAME_WORKFLOW = "workflow"
    private const val UI_GROUP_NAME_SORTED_BY = "sortedBy"

    /**
     * Always returns two entries in fixed order, workflow setting first and sort setting second;
     * the first is null whenever allowsPublishing is false, so callers must handle a null element.
     */
    @JvmStatic
    fun createFilterSettings(context: Context, query: RepositoryQuery): List<FilterSetting?> =
        listOf(
            createWorkflowStatesFilterSetting(context, query),
            createSortFilterSetting(context, query)
        )

    @JvmStatic
    fun createWorkflowStatesFilterSetting(context: Context, query: RepositoryQuery): FilterSetting? {
        // Without publishing there is no state to choose, so no workflow setting is produced at
        // all.
        if (!allowsPublishing(context, query)) {
            return null
        }

        // All workflow states as backend filter values (numbers)
        // Exclude 'published' from the "unpublished" selection
        val allWorkflowStates = Meta.WorkflowState.values().map {
            convertWorkflowStateToBackendFilterValue(it)
        }
        val published = convertWorkflowStateToBackendFilterValue(Meta.WorkflowState.PUBLISHED)
        // Removes the published token so the "unpublished" choice lists every other token; states
        // the converter does not list also map to "0" and would appear here too.
        val allWorkflowStatesExceptPublished = allWorkflowStates.filter { (it != published) }

        val values = mutableListOf<FilterValue>()

        // This is the only entry flagged default, and it carries no state token.
        val allValues = FilterValue.builder()
            .title(context.getString(R.string.filter_state_all))
            .isDefault(true)
            .value("")
            .build()
        values.add(allValues)

        val publishedValue = FilterValue.builder()
            .title(context.getString(R.string.filter_state_published))
            .value(convertWorkflowStateToBackendFilterValue(Meta.WorkflowState.PUBLISHED))
            .build()
        values.add(publishedValue)

        // Tokens are comma-joined in the enum's values() order; for example, if the enum held only
        // NEW, PUBLISHED and COMPLETED, this value would be "0,2".
        val unpublishedValues = FilterValue.builder()
            .title(context.getString(R.string.filter_state_unpublished))
            .value(UriBuilder.joinTokens(",", allWorkflowStatesExceptPublished))
            .build()
        values.add(unpublishedValues)

        // The filter is MULTI_VALUE while its UI group is SINGLE_SELECT: the user picks one of
        // three entries, but the unpublished entry holds several comma-joined tokens.
        return FilterSetting.builder()
            .name(FILTER_SETTING_NAME_WORKFLOW_STATES)
            .filter(
                Filter.builder()
                    .type(Parameter.Type.MULTI_VALUE)
                    .build()
            )
            .ui(
                FilterUI.builder()
                    .values(values)
                    .type(FilterUI.Type.SELECT)
                    .group(
                        FilterUIGroup.builder()
                            .title(context.getString(R.string.filter_state_group))
                            .name(UI_GROUP_NAME_WORKFLOW)
                            .type(FilterUIGroup.Type.SINGLE_SELECT)
                            .build()
                    ).build()
            ).build()
    }

    /**
     * Appends entries in a fixed order: title first, then ascent and length, publication,
     * modification and creation, and finally ranking and rating, each block under its own
     * condition. For example, a TRACKS query that is own content and allows publishing gets 12
     * entries: everything except ranking and rating.
     */
    private fun createSortFilterSetting(context: Context, query: RepositoryQuery): FilterSetting {
        // Computed here and again inside allowsPublishing, so RepositoryManager is queried twice
        // per call.
        val isOwnContentRepositoryType =
            RepositoryManager
                .instance(context)
                .utils()
                .isOwnContentRepositoryType(query.type)
        val allowsPublishing = allowsPublishing(context, query)

        val values = mutableListOf<FilterValue>()

        // The two title orderings are added for every repository type, so the list is never empty.
        values.add(
            FilterValue.builder()
                .title(context.getString(R.string.sort_title_asc))
                .value(SORTED_BY_VALUE_TITLE + SORTED_BY_SUFFIX_ASCENDING)
                .build()
        )
        values.add(
            FilterValue.builder()
                .title(context.getString(R.string.sort_title_desc))
                .value(SORTED_BY_VALUE_TITLE + SORTED_BY_SUFFIX_DESCENDING)
                .build()
        )

        // Ascent and length sorting apply only to tour and track types, local or foreign.
        if (query.type == Repository.Type.TOURS ||
            query.type == Repository.Type.FOREIGN_TOURS ||
            query.type == Repository.Type.TRACKS ||
            query.type == Repository.Type.FOREIGN_TRACKS
        ) {
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_logicalAscent_desc))
                    .value(SORTED_BY_VALUE_ASCENT + SORTED_BY_SUFFIX_DESCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_logicalAscent_asc))
                    .value(SORTED_BY_VALUE_ASCENT + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_logicalLength_desc))
                    .value(SORTED_BY_VALUE_LENGTH + SORTED_BY_SUFFIX_DESCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_logicalLength_asc))
                    .value(SORTED_BY_VALUE_LENGTH + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
        }

        // Publication-date sorting is offered only where the workflow setting exists too, since
        // both use allowsPublishing.
        if (allowsPublishing) {
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_publication_desc))
                    .value(SORTED_BY_VALUE_FIRST_PUBLISHED_AT + SORTED_BY_SUFFIX_DESCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_publication_asc))
                    .value(SORTED_BY_VALUE_FIRST_PUBLISHED_AT + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
        }

        // The lastModifiedAt-descending entry is the only one flagged default, so for types that
        // are not own content no sort entry is marked default.
        if (isOwnContentRepositoryType) {
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_modificationByUser_desc))
                    .value(SORTED_BY_VALUE_LAST_MODIFIED_AT + SORTED_BY_SUFFIX_DESCENDING)
                    .isDefault(true)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_modificationByUser_asc))
                    .value(SORTED_BY_VALUE_LAST_MODIFIED_AT + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_createdAt_desc))
                    .value(SORTED_BY_VALUE_CREATED_AT + SORTED_BY_SUFFIX_DESCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_createdAt_asc))
                    .value(SORTED_BY_VALUE_CREATED_AT + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
        }

        // Ranking and rating are always excluded for tracks, images and conditions. Otherwise they
        // need publishing, with one exception: PURCHASES gets them even when allowsPublishing is
        // false.
        if (query.type != Repository.Type.TRACKS &&
            query.type != Repository.Type.FOREIGN_TRACKS &&
            query.type != Repository.Type.IMAGES &&
            query.type != Repository.Type.CONDITIONS &&
            query.type != Repository.Type.FOREIGN_CONDITIONS &&
            (allowsPublishing || query.type == Repository.Type.PURCHASES)
        ) {
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_oaRanking_desc))
                    .value(SORTED_BY_VALUE_RANKING + SORTED_BY_SUFFIX_DESCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_oaRanking_asc))
                    .value(SORTED_BY_VALUE_RANKING + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_rating_desc))
                    .value(SORTED_BY_VALUE_RATING + SORTED_BY_SUFFIX_DESCENDING)
                    .build()
            )
            values.add(
                FilterValue.builder()
                    .title(context.getString(R.string.sort_averageRating_asc))
                    .value(SORTED_BY_VALUE_RATING + SORTED_BY_SUFFIX_ASCENDING)
                    .build()
            )
        }

        // SINGLE_VALUE because each entry's value is exactly one "field direction" string.
        return FilterSetting.builder()
            .name(FILTER_SETTING_NAME_SORTED_BY)
            .filter(
                Filter.builder()
                    .type(Parameter.Type.SINGLE_VALUE)
                    .build()
            )
            .ui(
                FilterUI.builder()
                    .values(values)
                    .type(FilterUI.Type.SELECT)
                    .group(
                        FilterUIGroup.builder()
                            .title(context.getString(R.string.sorting))
                            .name(UI_GROUP_NAME_SORTED_BY)
                            .type(FilterUIGroup.Type.SINGLE_SELECT)
                            .build()
                    ).build()
            ).build()
    }

    /**
     * A type that is not own content returns false in every branch. An own-content POIS query is
     * true only when the publishing_enabled resource is true. An own-content TOURS query is true
     * only if its forbiddenLabels contain PLAN: with PLAN forbidden the result is true, without it
     * false.
     */
    private fun allowsPublishing(context: Context, query: RepositoryQuery): Boolean {
        // Own content allows publishing, except POIs when disabled by resource and tours not excluding plans
        val isOwnContentRepositoryType =
            RepositoryManager
                .instance(context)
                .utils()
                .isOwnContentRepositoryType(query.type)

        return if (isOwnContentRepositoryType &&
            query.type == Repository.Type.POIS &&
            !context.resources.getBoolean(R.bool.publishing_enabled)
        ) {
            false
        } else if (isOwnContentRepositoryType &&
            query.type == Repository.Type.TOURS
        ) {
            (query as ToursRepositoryQuery).forbiddenLabels.contains(Label.PLAN)
        } else {
            isOwnContentRepositoryType
        }
    }

    /**
     * Maps each listed state to its token; null and any state not listed fall to else and give
     * "0", the same token as NEW.
     */
    private fun convertWorkflowStateToBackendFilterValue(workflowState: Meta.WorkflowState?): String {
        when (workflowState) {
            Meta.WorkflowState.PUBLISHED -> {
                return "1"
            }
            Meta.WorkflowState.COMPLETED -> {
                return "2"
            }
            Meta.WorkflowState.APPROVED -> {
                return "5"
            }
            Meta.WorkflowState.INCOMPLETE -> {
                return "6"
            }
            Meta.WorkflowState.DELETED -> {
                return "3"
            }
            Meta.WorkflowState.WASTE -> {
                return "4"
            }
            Meta.WorkflowState.REJECTED -> {
                return "7"
            }
            Meta.WorkflowState.NEW -> {
                return "0"
            }
            else -> {
                return "0"
            }
        }
    }

    @JvmStatic
    fun convertWorkflowStateFromBackendFilterValue(workflowState: String?): Meta.WorkflowState {
        when (workflowState) {
            "0" -> {
                return Meta.WorkflowState.NEW
            }
            "7" -> {
                return Meta.WorkflowState.REJECTED
            }
            "6" -> {
                return Meta.WorkflowState.INCOMPLETE
            }
            "5" -> {
                return Meta.WorkflowState.APPROVED
            }
            "1" -> {
                return Meta.WorkflowState.PUBLISHED
            }
            "2" -> {
                return Meta.WorkflowState.COMPLETED
            }
            "3" -> {
                return Meta.WorkflowState.DELETED
            }
            "4" -> {
                return Meta.WorkflowState.WASTE
            }
            null -> {
                return Meta.WorkflowState.NEW
            }
            else -> {
                return Meta.WorkflowState.NEW
            }
        }
    }

    /**
     * @param snippet The snippet to pick the date from
     * @param filterQuery The query containing the sortedBy parameter
     * @return The date string of the date field that corresponds to the chosen "sorted by" field (or defaulting
     * to the last modified date)
     */
    @JvmStatic
    fun extractTimestampMatchingSortedByValue(
        snippet: OoiSnippet,
        filterQuery: FilterQueryX?
    ): String? {
        // Null when filterQuery, its parameters or the sortedBy entry is missing; a null value
        // falls through to the last-modified branch.
        val sortedBy = filterQuery?.parameters?.get(FilterSettingGenerator.FILTER_SETTING_NAME_SORTED_BY)
        val timestamp = snippet.meta?.timestamp
        // Exact string comparison: "createdAt desc" and "createdAt asc" match, but a bare
        // "createdAt" or any title, rating or length sort returns lastModifiedAt.
        return if (sortedBy == SORTED_BY_VALUE_CREATED_AT + SORTED_BY_SUFFIX_DESCENDING ||
            sortedBy == SORTED_BY_VALUE_CREATED_AT + SORTED_BY_SUFFIX_ASCENDING
        ) {
            // Null when the snippet has no meta or timestamp, whichever field was chosen.
            timestamp?.createdAt
        } else if (sortedBy == SORTED_BY_VALUE_FIRST_PUBLISHED_AT + SORTED_BY_SUFFIX_DESCENDING ||
            sortedBy == SORTED_BY_VALUE_FIRST_PUBLISHED_AT + SORTED_BY_SUFFIX_ASCENDING
        ) {
            timestamp?.firstPublishedAt
        } else {
            timestamp?.lastModifiedAt
        }
    }
}
