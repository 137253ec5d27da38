package com.zendelix.showcase;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * The app's configuration switches, stored in the "app_config" preferences. All are off until
 * they are set there.
 */
public class AppConfig {

    private final SharedPreferences preferences;
    private final Context context;

    AppConfig(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public boolean isDeveloperModeEnabled() {
        return preferences.getBoolean("developer_mode", false);
    }

    /** Whether the app writes its log to files: the developer setting "write log". */
    public boolean isLogWritingEnabled() {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.getString(com.zendelix.navigation.R.string.preference_key_app_developer_write_log), false);
    }

    public boolean isPurchasesActivated() {
        return preferences.getBoolean("purchases_activated", false);
    }

    public boolean isProAccountUpgradesActivated() {
        return preferences.getBoolean("pro_account_upgrades_activated", false);
    }

    public boolean isAutoLoadPoisEnabled() {
        return preferences.getBoolean("auto_load_pois", false);
    }

    public boolean isAutoLoadEventsEnabled() {
        return preferences.getBoolean("auto_load_events", false);
    }
}
