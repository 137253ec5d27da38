package com.zendelix.sdk;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;

import java.util.List;

/** Loads contents by their ids, as snippets or in full, in the order of the ids. */
public interface ContentsModule {

    void setConfiguration(Configuration configuration);

    BaseRequest<List<OoiSnippet>> loadOoiSnippets(List<String> ids);

    BaseRequest<List<OoiSnippet>> loadOoiSnippets(List<String> ids, CachingOptions cachingOptions);

    /** The content in full; null if there is none of the id, or of another type than a given one. */
    BaseRequest<OoiDetailed> loadOoi(String id, OoiType type, CachingOptions cachingOptions);

    BaseRequest<OoiSnippet> loadOoiSnippet(String id);

    /** The snippets of all the project's contents of the type. */
    BaseRequest<List<OoiSnippet>> loadOoiSnippets(OoiType type, CachingOptions cachingOptions);

    BaseRequest<List<OoiDetailed>> loadOois(List<String> ids, CachingOptions cachingOptions);

    BaseRequest<List<ChallengeSnippet>> loadChallengeSnippets(List<String> ids, CachingOptions cachingOptions);

    BaseRequest<List<Challenge>> loadChallenges(List<String> ids, CachingOptions cachingOptions);

    BaseRequest<List<AvalancheReportSnippet>> loadAvalancheReportSnippets(List<String> ids, CachingOptions cachingOptions);

    BaseRequest<List<AvalancheReport>> loadAvalancheReports(List<String> ids, CachingOptions cachingOptions);

    /** The contributions (reviews, questions or tasks) made to a content, in full. */
    BaseRequest<List<OoiDetailed>> loadRelated(RelatedQuery query);

    /**
     * Sends a contribution of the query's type to the query's content: a new one without an "id",
     * the one of its "id" changed, or deleted with "deleted": true. The answer holds the
     * contribution as the server keeps it (none once deleted); null when sending failed.
     */
    BaseRequest<List<OoiDetailed>> sendRelated(RelatedQuery query, ObjectNode contribution);
}
