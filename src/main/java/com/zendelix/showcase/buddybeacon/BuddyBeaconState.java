package com.zendelix.showcase.buddybeacon;

import android.content.Context;
import android.content.SharedPreferences;

import com.zendelix.navigation.R;

/**
 * The buddy beacon's stored state: whether it is sending, how long it sends (manually, during
 * tracking, or for an interval) and when it last sent. Screens and the service listen to its
 * changes.
 */
public class BuddyBeaconState {

    public enum DurationType {
        INTERVAL, AUTO, MANUAL
    }

    private static final String PREFERENCES = "buddybeacon";
    private static final String KEY_DURATION_TYPE = "buddybeacon_pref_sending_duration";
    private static final String KEY_INTERVAL_MINUTES = "buddybeacon_pref_sending_duration_until_interval";
    private static final String KEY_ACTIVE = "buddybeacon_status_active";
    private static final String KEY_LAST_SENT_TIME = "buddybeacon_last_sent_time";

    /** The intervals to choose from, in minutes. */
    private static final int[] INTERVALS = {30, 60, 120, 240, 480, 720, 1440};

    private final SharedPreferences preferences;

    public BuddyBeaconState(Context context) {
        preferences = preferences(context);
    }

    private static SharedPreferences preferences(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static void registerOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(context).registerOnSharedPreferenceChangeListener(listener);
    }

    public static void unregisterOnSharedPreferenceChangeListener(Context context, SharedPreferences.OnSharedPreferenceChangeListener listener) {
        preferences(context).unregisterOnSharedPreferenceChangeListener(listener);
    }

    /** Whether the beacon is sending. */
    public boolean isBeaconActive() {
        return preferences.getBoolean(KEY_ACTIVE, false);
    }

    public void setBeaconActive(boolean active) {
        preferences.edit().putBoolean(KEY_ACTIVE, active).apply();
    }

    /** Whether the beacon is to send during track recordings. */
    public boolean isEnabled() {
        return getDurationType() == DurationType.AUTO;
    }

    public DurationType getDurationType() {
        return DurationType.valueOf(preferences.getString(KEY_DURATION_TYPE, DurationType.MANUAL.name()));
    }

    public void setDurationType(DurationType durationType) {
        preferences.edit().putString(KEY_DURATION_TYPE, durationType.name()).apply();
    }

    /** Whether the beacon sends along with track recording. */
    public boolean isSharing() {
        return getDurationType() == DurationType.AUTO;
    }

    public int getIntervalMinutes() {
        return preferences.getInt(KEY_INTERVAL_MINUTES, INTERVALS[1]);
    }

    public void setIntervalMinutes(int minutes) {
        preferences.edit().putInt(KEY_INTERVAL_MINUTES, minutes).apply();
    }

    public IntervalOptions getIntervalOptions() {
        return new IntervalOptions(getIntervalMinutes());
    }

    /** How long the beacon sends before it stops on its own, in minutes; 0: until it is stopped. */
    public int getSendingDuration() {
        return getDurationType() == DurationType.INTERVAL ? getIntervalMinutes() : 0;
    }

    /** A beacon that sends along with track recording stops with it, not from its notification. */
    public boolean isStopActionHidden() {
        return isSharing();
    }

    public long getLastSentTime() {
        return preferences.getLong(KEY_LAST_SENT_TIME, 0L);
    }

    public void setLastSentTime(long time) {
        preferences.edit().putLong(KEY_LAST_SENT_TIME, time).apply();
    }

    /** The chosen interval among the ones offered, with its neighbours for the stepper. */
    public static class IntervalOptions {

        private final int index;

        IntervalOptions(int minutes) {
            int i = 0;
            while (i < INTERVALS.length - 1 && INTERVALS[i] < minutes) {
                i++;
            }
            index = i;
        }

        public CharSequence label(Context context) {
            return context.getString(R.string.buddybeacon_share_interval_heading, format(context, INTERVALS[index]));
        }

        public CharSequence detail(Context context) {
            return context.getString(R.string.buddybeacon_share_interval_body, format(context, INTERVALS[index]));
        }

        /** The next shorter interval, or the shortest. */
        public int previous() {
            return INTERVALS[Math.max(index - 1, 0)];
        }

        /** The next longer interval, or the longest. */
        public int next() {
            return INTERVALS[Math.min(index + 1, INTERVALS.length - 1)];
        }

        private static String format(Context context, int minutes) {
            return minutes < 60
                    ? context.getString(R.string.buddybeacon_duration_minutes, minutes)
                    : context.getString(R.string.buddybeacon_duration_hours, minutes / 60);
        }
    }
}
