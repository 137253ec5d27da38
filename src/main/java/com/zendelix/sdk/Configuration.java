package com.zendelix.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.zendelix.navigation.R;

/** The SDK's settings: the API server chosen in the app's developer settings. */
public class Configuration {

    /** A server the SDK talks to: its host name, with the port when it is not the scheme's own. */
    public static final class ApiServer {
        private static final String PRODUCTION = "www.zendelix.com";
        private static final String APPROVAL = "approval.zendelix.com";
        private static final String DEVELOPMENT = "dev.zendelix.com";

        private final String value;

        private ApiServer(String value) {
            this.value = value;
        }

        public static ApiServer production() {
            return new ApiServer(PRODUCTION);
        }

        public static ApiServer approval() {
            return new ApiServer(APPROVAL);
        }

        public static ApiServer development() {
            return new ApiServer(DEVELOPMENT);
        }

        public boolean isProduction() {
            return value.equals(PRODUCTION);
        }

        public boolean isApproval() {
            return value.equals(APPROVAL);
        }

        public boolean isDevelopment() {
            return value.equals(DEVELOPMENT);
        }

        public String getValue() {
            return value;
        }
    }

    private final ApiServer apiServer;

    public Configuration(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String selection = prefs.getString(context.getString(R.string.preference_key_app_developer_api_server), null);
        String other = prefs.getString(context.getString(R.string.preference_key_app_developer_api_server_other_hostname), null);
        if (context.getString(R.string.preference_value_app_developer_api_server_approval).equals(selection)) {
            apiServer = ApiServer.approval();
        } else if (context.getString(R.string.preference_value_app_developer_api_server_development).equals(selection)) {
            apiServer = ApiServer.development();
        } else if (context.getString(R.string.preference_value_app_developer_api_server_other).equals(selection) && other != null && !other.isEmpty()) {
            apiServer = new ApiServer(other);
        } else {
            apiServer = ApiServer.production();
        }
    }

    public ApiServer getApiServer() {
        return apiServer;
    }
}
