/*
 * Collects the SDK's settings once, when it is built from an Android Context. The API server, the
 * map server and the debug-log switch come from the app's developer preferences. The API key,
 * project id, CMS switch and locale come from the app's resources. ApiServer parses and compares
 * server addresses, and the getters return what the constructor stored.
 */
package com.zendelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.preference.PreferenceManager;

import com.zendelix.j.R;
import com.zendelix.sdk.api.contents.NearbyModule;

import java.util.Locale;

/**
 * The SDK's settings: the API server and the map server chosen in the app's developer settings,
 * the project, the API key, the locale and the switches read from the app's resources.
 */
public class Configuration {

    /** Receives the SDK's error reports. */
    public interface Logger {
        void e(String tag, String message);
    }

    /** A server the SDK talks to: scheme, host name and port. */
    public static final class ApiServer {
        /**
         * isProduction, isApproval and isDevelopment compare only the host with these names. A
         * server given through other() with one of these hosts therefore counts as that server,
         * whatever its scheme or port.
         */
        private static final String PRODUCTION = "www.zendelix.com";
        private static final String APPROVAL = "approval.zendelix.com";
        private static final String DEVELOPMENT = "dev.zendelix.com";

        private final String scheme;
        private final String host;
        private final int port;

        private ApiServer(String scheme, String host, int port) {
            this.scheme = scheme;
            this.host = host;
            this.port = port;
        }

        public static ApiServer production() {
            return new ApiServer("https", PRODUCTION, 443);
        }

        public static ApiServer approval() {
            return new ApiServer("https", APPROVAL, 443);
        }

        public static ApiServer development() {
            return new ApiServer("https", DEVELOPMENT, 443);
        }

        /** A server given as "host", "host:port" or "scheme://host:port"; null for an empty value. */
        public static ApiServer other(String value) {
            // Null or blank input gives null. The constructor turns that into the production
            // server for the API, but leaves it null for the map server.
            if (value == null || value.trim().isEmpty()) {
                return null;
            }
            String scheme = "https";
            String rest = value.trim();
            int schemeEnd = rest.indexOf("://");
            if (schemeEnd > 0) {
                scheme = rest.substring(0, schemeEnd);
                rest = rest.substring(schemeEnd + 3);
            }
            if (rest.endsWith("/")) {
                rest = rest.substring(0, rest.length() - 1);
            }
            // The last colon splits off the port, so "name:8080" gives host name and port 8080. A
            // port that is not a number makes Integer.parseInt throw NumberFormatException. A
            // colon at index 0 stays in the host.
            int colon = rest.lastIndexOf(':');
            if (colon > 0) {
                return new ApiServer(scheme, rest.substring(0, colon), Integer.parseInt(rest.substring(colon + 1)));
            }
            // Without a port, the scheme's own port is used: 80 for http and 443 for any other
            // scheme.
            return new ApiServer(scheme, rest, scheme.equals("http") ? 80 : 443);
        }

        public boolean isProduction() {
            return host.equals(PRODUCTION);
        }

        public boolean isApproval() {
            return host.equals(APPROVAL);
        }

        public boolean isDevelopment() {
            return host.equals(DEVELOPMENT);
        }

        /** The host name, with the port when it is not the scheme's own. */
        public String getValue() {
            // This mirrors other(): https on port 443 gives just the host, while https on 8443
            // gives host:8443.
            boolean defaultPort = port == (scheme.equals("http") ? 80 : 443);
            return defaultPort ? host : host + ":" + port;
        }

        public String getScheme() {
            return scheme;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }
    }

    private final ApiServer apiServer;
    private final ApiServer mapServer;
    private final String apiKey;
    private final String projectId;
    private final Locale locale;
    private final boolean debugLoggingEnabled;
    private boolean cmsEnabled;
    private NearbyModule.DataSource nearbyDataSource;

    public Configuration(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selection = prefs.getString(context.getString(R.string.preference_key_app_developer_api_server), null);
        ApiServer server = null;
        if (context.getString(R.string.preference_value_app_developer_api_server_approval).equals(selection)) {
            server = ApiServer.approval();
        } else if (context.getString(R.string.preference_value_app_developer_api_server_development).equals(selection)) {
            server = ApiServer.development();
        } else if (context.getString(R.string.preference_value_app_developer_api_server_other).equals(selection)) {
            server = ApiServer.other(prefs.getString(context.getString(R.string.preference_key_app_developer_api_server_other_hostname), null));
        }
        // Falls back on production when nothing was chosen, when the choice is not recognised, or
        // when "other" was chosen with a blank host name.
        apiServer = server != null ? server : ApiServer.production();
        // Read whatever the API server choice is; it is null when the preference is missing or
        // blank.
        mapServer = ApiServer.other(prefs.getString(context.getString(R.string.preference_key_app_developer_map_server_hostname), null));
        debugLoggingEnabled = prefs.getBoolean(context.getString(R.string.preference_key_app_developer_write_log), false);
        apiKey = context.getString(R.string.app__api_key);
        projectId = context.getString(R.string.app__project_id);
        cmsEnabled = context.getResources().getBoolean(R.bool.dms__enabled);
        // The first of the device's configured locales, read once here, so a later change of
        // language does not reach this object.
        locale = context.getResources().getConfiguration().getLocales().get(0);
    }

    public ApiServer getApiServer() {
        return apiServer;
    }

    /** The server that answers in place of the fixed map hosts; null: the map hosts themselves. */
    public ApiServer getMapServer() {
        return mapServer;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getProjectId() {
        return projectId;
    }

    public Locale getLocale() {
        return locale;
    }

    public boolean isDebugLoggingEnabled() {
        return debugLoggingEnabled;
    }

    /** Whether the project's content calls go to the CMS (see CmsRequestDelegate). */
    public boolean isCmsEnabled() {
        return cmsEnabled;
    }

    public NearbyModule.DataSource getNearbyDataSource() {
        return nearbyDataSource;
    }

    public Logger getLogger() {
        // Makes a new logger on each call, which writes at Android's error level.
        return (tag, message) -> Log.e(tag, message);
    }
}
