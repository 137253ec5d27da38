/*
 * Implements the contents module on top of BaseApi. Each list method picks a display level and an
 * answer type and passes them to load, which makes one GET for all ids and gives the answer's
 * items. The single-item methods wrap a list request with transform and keep its first item.
 * Loading snippets by type chains an id request to a snippet request. Related contributions are
 * loaded and sent under one related path with caching turned off.
 */
package com.zendelix.sdk.api.contents;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.BaseRequestKt;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.ContentsModule;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.api.BaseApi;
import com.zendelix.sdk.api.ChainedRequest;
import com.zendelix.sdk.api.ContentsAnswer;
import com.zendelix.sdk.api.IdListAnswer;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.contents.related.RelatedQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.AvalancheReportSnippet;
import com.zendelix.sdk.objects.ooi.snippet.ChallengeSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;
import com.zendelix.sdk.objects.ooi.verbose.AvalancheReport;
import com.zendelix.sdk.objects.ooi.verbose.Challenge;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.Collections;
import java.util.List;

import okhttp3.Request;

/**
 * Loads contents by id: GET {base}/contents/{id,id,...}?display=snippet|verbose. The server
 * answers them in the order of the ids.
 */
public class ContentsApi extends BaseApi implements ContentsModule {

    /** Contributions change with each one sent: they are always asked anew. */
    private static final CachingOptions NO_CACHE = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build();

    public ContentsApi(OABase oa, Configuration configuration) {
        super(oa, configuration);
    }

    @Override
    public BaseRequest<List<OoiSnippet>> loadOoiSnippets(List<String> ids) {
        // A null cachingOptions means BaseApi's default options.
        return loadOoiSnippets(ids, null);
    }

    @Override
    public BaseRequest<List<OoiSnippet>> loadOoiSnippets(List<String> ids, CachingOptions cachingOptions) {
        return load(ids, "snippet", new TypeReference<Response<ContentsAnswer<OoiSnippet>, OoiSnippet>>() {}, cachingOptions);
    }

    @Override
    public BaseRequest<OoiDetailed> loadOoi(String id, OoiType type, CachingOptions cachingOptions) {
        // Null when the request fails, finds nothing, or the first content has another type than a
        // given one; e.g. asking for id x with type T while the server answers a content of
        // another type gives null. A null type accepts any type.
        return BaseRequestKt.transform(loadOois(Collections.singletonList(id), cachingOptions),
            oois -> oois == null || oois.isEmpty() || (type != null && oois.get(0).getType() != type) ? null : oois.get(0));
    }

    @Override
    public BaseRequest<OoiSnippet> loadOoiSnippet(String id) {
        // A failed request gives null, and so does an empty answer.
        return BaseRequestKt.transform(loadOoiSnippets(Collections.singletonList(id)),
            snippets -> snippets == null || snippets.isEmpty() ? null : snippets.get(0));
    }

    /** GET {base}/contents?type={type} for the ids, then their snippets. */
    @Override
    public BaseRequest<List<OoiSnippet>> loadOoiSnippets(OoiType type, CachingOptions cachingOptions) {
        // The answer's items are read as IdListAnswer and reduced to one by
        // createSingleResultRequest; the same caching options serve the id request and the snippet
        // request.
        BaseRequest<IdListAnswer> ids = RequestFactory.createSingleResultRequest(createBaseRequest(
            createHttpGet(getBaseUriBuilder().appendPath("contents").appendQueryParameter("type", type.mRawValue)),
            new TypeReference<Response<IdListAnswer, IdListAnswer>>() {}, cachingOptions));
        // ChainedRequest skips with when the id answer is null, so a failed id request gives null
        // and never a list.
        return new ChainedRequest<IdListAnswer, List<OoiSnippet>>(ids) {
            @Override
            public BaseRequest<List<OoiSnippet>> with(IdListAnswer answer) {
                // An empty id list gives an empty snippet list without a second server call,
                // through load's shortcut.
                return loadOoiSnippets(answer.getIds(), cachingOptions);
            }
        };
    }

    @Override
    public BaseRequest<List<OoiDetailed>> loadOois(List<String> ids, CachingOptions cachingOptions) {
        // The verbose display gives the full contents instead of snippets.
        return load(ids, "verbose", new TypeReference<Response<ContentsAnswer<OoiDetailed>, OoiDetailed>>() {}, cachingOptions);
    }

    @Override
    public BaseRequest<List<ChallengeSnippet>> loadChallengeSnippets(List<String> ids, CachingOptions cachingOptions) {
        return load(ids, "snippet", new TypeReference<Response<ContentsAnswer<ChallengeSnippet>, ChallengeSnippet>>() {}, cachingOptions);
    }

    @Override
    public BaseRequest<List<Challenge>> loadChallenges(List<String> ids, CachingOptions cachingOptions) {
        return load(ids, "verbose", new TypeReference<Response<ContentsAnswer<Challenge>, Challenge>>() {}, cachingOptions);
    }

    @Override
    public BaseRequest<List<AvalancheReportSnippet>> loadAvalancheReportSnippets(List<String> ids, CachingOptions cachingOptions) {
        return load(ids, "snippet", new TypeReference<Response<ContentsAnswer<AvalancheReportSnippet>, AvalancheReportSnippet>>() {}, cachingOptions);
    }

    @Override
    public BaseRequest<List<AvalancheReport>> loadAvalancheReports(List<String> ids, CachingOptions cachingOptions) {
        return load(ids, "verbose", new TypeReference<Response<ContentsAnswer<AvalancheReport>, AvalancheReport>>() {}, cachingOptions);
    }

    /** GET {base}/contents/{id}/related?type=reviews|questions|tasks[&sortBy=createdAt] */
    @Override
    public BaseRequest<List<OoiDetailed>> loadRelated(RelatedQuery query) {
        UriBuilder uri = relatedUri(query);
        // Sorting is added only when loading; sendRelated never sends it.
        if (query.getSortBy() != null) {
            uri.appendQueryParameter("sortBy", query.getSortBy().getRawValue());
        }
        // NO_CACHE makes each load ask the server, so a contribution that was just sent shows up
        // at the next load.
        return createBaseRequest(createHttpGet(uri), new TypeReference<Response<ContentsAnswer<OoiDetailed>, OoiDetailed>>() {}, NO_CACHE);
    }

    /** POST {base}/contents/{id}/related?type=reviews|questions|tasks with the contribution */
    @Override
    public BaseRequest<List<OoiDetailed>> sendRelated(RelatedQuery query, ObjectNode contribution) {
        // The answer's items are read like those of loadRelated.
        return createBaseRequest(createHttpPost(relatedUri(query), contribution), new TypeReference<Response<ContentsAnswer<OoiDetailed>, OoiDetailed>>() {}, NO_CACHE);
    }

    private UriBuilder relatedUri(RelatedQuery query) {
        // Loading and sending share this path, so one query hits the same URL for both.
        return getBaseUriBuilder().appendPath("contents").appendPath(query.getId()).appendPath("related")
            .appendQueryParameter("type", query.getType().getRawValue());
    }

    private <T> BaseRequest<List<T>> load(List<String> ids, String display, TypeReference<Response<ContentsAnswer<T>, T>> type, CachingOptions cachingOptions) {
        // Null or empty ids give an empty list at once and send nothing to the server.
        if (ids == null || ids.isEmpty()) {
            return RequestFactory.createResultRequest(Collections.<T>emptyList());
        }
        Request request = createHttpGet(getBaseUriBuilder()
            .appendPath("contents")
            .appendPath(UriBuilder.joinTokens(",", ids))
            .appendQueryParameter("display", display));
        return createBaseRequest(request, type, cachingOptions);
    }
}
