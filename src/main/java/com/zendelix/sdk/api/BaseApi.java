/*
 * Builds OkHttp requests against the project's API and wraps them as SDK requests for its
 * subclasses. A subclass takes a fresh UriBuilder from getBaseUriBuilder, appends paths and query
 * parameters, and turns it into a GET or a JSON POST. It then hands that Request and a
 * TypeReference to createBaseRequest, which runs it through the OA's request delegate and reads
 * the answer with the shared Jackson mapper. The configuration is read anew on each URI build, so
 * setConfiguration changes only requests built after the call.
 */
package com.zendelix.sdk.api;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The base of the API classes: builds the requests to the project's API on the configured server
 * ({scheme}://{host}/api/v2/project/{projectId}/...) and runs them through the SDK's request
 * delegate.
 */
public abstract class BaseApi {

    /**
     * Every POST body is sent with this type, and OkHttp encodes the body string in its utf-8
     * charset.
     */
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private final OABase oa;
    /**
     * Not final, so setConfiguration can switch server or project; a Request that is already built
     * keeps its old URL.
     */
    private Configuration configuration;

    public BaseApi(OABase oa, Configuration configuration) {
        this.oa = oa;
        this.configuration = configuration;
    }

    public OABase getOA() {
        return oa;
    }

    public Configuration getConfiguration() {
        return configuration;
    }

    public void setConfiguration(Configuration configuration) {
        this.configuration = configuration;
    }

    /** The caching options of requests that are given none. */
    public CachingOptions getDefaultCachingOptions() {
        // A new options object on each call, with maxStale 3600 and the UPDATE policy; subclasses
        // may override this to change the default for all their requests.
        return CachingOptions.builder().maxStale(3600).policy(CachingOptions.Policy.UPDATE).build();
    }

    public UriBuilder getBaseUriBuilder() {
        return getBaseUriBuilder(true);
    }

    /**
     * The project's API; with project parameters, the API key and the language go along
     * (key, lang).
     */
    public UriBuilder getBaseUriBuilder(boolean withProjectParameters) {
        Configuration.ApiServer server = configuration.getApiServer();
        UriBuilder builder = new UriBuilder().scheme(server.getScheme())
            .authority(server.getHost() + ":" + server.getPort())
            .appendPath("api").appendPath("v2").appendPath("project").appendPath(configuration.getProjectId());
        // With false, the builder holds the bare project path and no query parameters yet.
        if (withProjectParameters) {
            builder.appendQueryParameter("key", configuration.getApiKey())
                .appendQueryParameter("lang", configuration.getLocale().getLanguage());
        }
        return builder;
    }

    public Request createHttpGet(UriBuilder uriBuilder) {
        return createHttpGet(uriBuilder, null);
    }

    public Request createHttpGet(UriBuilder uriBuilder, Map<String, String> headers) {
        // A null header map adds no headers.
        return withHeaders(new Request.Builder().url(uriBuilder.build()), headers).get().build();
    }

    public Request createHttpPost(UriBuilder uriBuilder) {
        // An empty string still makes a JSON POST with a zero-length body, because OkHttp's post
        // needs a body.
        return createHttpPost(uriBuilder, "");
    }

    public Request createHttpPost(UriBuilder uriBuilder, String body) {
        // This overload sets no headers.
        return new Request.Builder().url(uriBuilder.build()).post(RequestBody.create(body, JSON)).build();
    }

    public Request createHttpPost(UriBuilder uriBuilder, ObjectNode body) {
        return createHttpPost(uriBuilder, null, body);
    }

    public Request createHttpPost(UriBuilder uriBuilder, Map<String, String> headers, ObjectNode body) {
        // The node's toString gives its JSON text, which becomes the body.
        return withHeaders(new Request.Builder().url(uriBuilder.build()), headers)
            .post(RequestBody.create(body.toString(), JSON)).build();
    }

    private static Request.Builder withHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /** Runs the request; the items of its answer (a {@link Response} or another {@link ItemsAnswer}) are the result. */
    public <R> BaseRequest<List<R>> createBaseRequest(Request request, TypeReference<? extends ItemsAnswer<R>> type, CachingOptions cachingOptions) {
        // The reader maps the answer bytes to the given answer type and keeps only its items; a
        // null cachingOptions falls back to the default options. Since HttpRequest turns any
        // IOException, Jackson's mapping errors included, into null, a failed or unreadable answer
        // gives null, not an empty list.
        return new HttpRequest<>(getOA().getRequestDelegate(), request, orDefault(cachingOptions),
            stream -> ObjectMappers.getSharedMapper().readValue(stream, type).getItems());
    }

    public <T> BaseRequest<T> createBlockRequest(Block<T> block) {
        // The block runs only when the request runs, so async calls it on a worker thread.
        return new ResultRequest<>(block);
    }

    CachingOptions orDefault(CachingOptions cachingOptions) {
        // Package-private so that BaseApiX's static helpers apply the same fallback.
        return cachingOptions != null ? cachingOptions : getDefaultCachingOptions();
    }
}
