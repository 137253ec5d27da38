/*
 * Adds to BaseApi a key-value store of its own in private SharedPreferences, plus static helpers
 * for the portal URL and for requests whose result is the raw answer body. The preferences file is
 * named after the runtime class, so each subclass keeps separate values while all instances of one
 * subclass share them.
 */
package com.zendelix.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.utils.UriBuilder;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Map;

import okhttp3.Request;
import okio.Okio;

/** The base of the API classes that need an {@link OAX} and keep values of their own. */
public abstract class BaseApiX extends BaseApi {

    public BaseApiX(OAX oax, Configuration configuration) {
        super(oax, configuration);
    }

    public OAX getOAX() {
        // The cast holds because the only constructor takes an OAX.
        return (OAX) getOA();
    }

    private SharedPreferences values() {
        // E.g. a subclass named FooApi keeps its values in the file "oasdk_FooApi".
        return getOA().getContext().getSharedPreferences("oasdk_" + getClass().getSimpleName(), Context.MODE_PRIVATE);
    }

    public String getValue(String key) {
        return values().getString(key, null);
    }

    public void setValue(String key, String value) {
        values().edit().putString(key, value).apply();
    }

    public void setValues(Map<String, String> values) {
        SharedPreferences.Editor editor = values().edit();
        for (Map.Entry<String, String> value : values.entrySet()) {
            editor.putString(value.getKey(), value.getValue());
        }
        // All entries go into one edit, and apply writes them to disk asynchronously.
        editor.apply();
    }

    public void clearValues() {
        values().edit().clear().apply();
    }

    /** The project's portal: {scheme}://{host}/portal/{projectId}. */
    public static UriBuilder getBasePortalUriBuilder(BaseApi api) {
        Configuration.ApiServer server = api.getConfiguration().getApiServer();
        return new UriBuilder().scheme(server.getScheme()).authority(server.getHost() + ":" + server.getPort())
            .appendPath("portal").appendPath(api.getConfiguration().getProjectId());
    }

    /** Runs the request; the result is the answer's body. */
    public static BaseRequest<InputStream> createHttpStreamRequest(BaseApi api, Request request, CachingOptions cachingOptions) {
        // The whole body is read into memory, so the stream that is returned stays readable after
        // HttpRequest's use block has closed the delegate's stream.
        return new HttpRequest<>(api.getOA().getRequestDelegate(), request, api.orDefault(cachingOptions),
            stream -> new ByteArrayInputStream(Okio.buffer(Okio.source(stream)).readByteArray()));
    }
}
