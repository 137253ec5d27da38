/*
 * Collects a scheme, an authority, path segments and query parameters, then turns them into an
 * OkHttp HttpUrl. Each setter returns the builder, so calls can be chained. build splits the
 * authority into host and port at its last colon. joinTokens turns a collection into one separated
 * string.
 */
package com.zendelix.sdk.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import okhttp3.HttpUrl;

/** Builds a URL piece by piece: scheme, authority ("host" or "host:port"), path and query. */
public class UriBuilder {

    /** Turns a token into its text. */
    public interface TokenMapper<T> {
        String map(T token);
    }

    /**
     * https unless scheme() replaces it.
     */
    private String scheme = "https";
    private String authority;
    private final List<String> segments = new ArrayList<>();
    /**
     * Pairs keep their order and duplicates stay, so the same name can appear more than once in
     * the query.
     */
    private final List<String[]> parameters = new ArrayList<>();

    public UriBuilder scheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public UriBuilder authority(String authority) {
        this.authority = authority;
        return this;
    }

    public UriBuilder appendPath(String segment) {
        segments.add(segment);
        return this;
    }

    public UriBuilder appendQueryParameter(String name, String value) {
        parameters.add(new String[]{name, value});
        return this;
    }

    public HttpUrl build() {
        HttpUrl.Builder builder = new HttpUrl.Builder().scheme(scheme);
        // authority must be set before build. The port is taken after the last colon, so
        // "host:8080" gives host "host" and port 8080. A colon at index 0 is not read as a port
        // separator.
        int colon = authority.lastIndexOf(':');
        if (colon > 0) {
            builder.host(authority.substring(0, colon)).port(Integer.parseInt(authority.substring(colon + 1)));
        } else {
            builder.host(authority);
        }
        for (String segment : segments) {
            // addPathSegment encodes each segment, so a segment containing '/' stays a single
            // segment.
            builder.addPathSegment(segment);
        }
        for (String[] parameter : parameters) {
            builder.addQueryParameter(parameter[0], parameter[1]);
        }
        return builder.build();
    }

    public static <T> String joinTokens(String separator, Collection<T> tokens) {
        return joinTokens(separator, tokens, String::valueOf);
    }

    public static <T> String joinTokens(String separator, Collection<T> tokens, TokenMapper<T> mapper) {
        StringBuilder result = new StringBuilder();
        for (T token : tokens) {
            // A separator goes before every token except the first. With ", " and [1, 2] the
            // result is "1, 2", and an empty collection gives "".
            if (result.length() > 0) {
                result.append(separator);
            }
            result.append(mapper.map(token));
        }
        return result.toString();
    }
}
