package com.zendelix.showcase

import android.util.Log
import androidx.fragment.app.Fragment

/** The app's usage log: the screens shown, the events and the shares, written to the device log. */
object Analytics {

    enum class ScreenName { SNIPPET_LIST }

    private const val TAG = "Analytics"

    /** A screen shown: [name], or else the fragment's class. */
    @JvmStatic
    fun trackScreen(name: String?, fragment: Fragment) {
        Log.i(TAG, "screen " + (name ?: fragment.javaClass.simpleName))
    }

    @JvmStatic
    fun trackScreen(name: ScreenName) {
        Log.i(TAG, "screen " + name.name.lowercase())
    }

    @JvmStatic
    fun trackEvent(event: String) {
        Log.i(TAG, "event $event")
    }

    /** The signed-in user's membership level (null: none known) set as a user property. */
    @JvmStatic
    fun setMembershipLevel(level: Int?) {
        Log.i(TAG, "membership level $level")
    }

    /** The membership level user property cleared. */
    @JvmStatic
    fun resetMembershipLevel(level: Int?) {
        Log.i(TAG, "membership level $level reset")
    }

    /** The app's events by name. */
    object Events {
        @JvmStatic
        fun trackOneMinuteVideo() = trackEvent("one_minute_video")

        @JvmStatic
        fun trackMembership(levelName: String) = trackEvent("membership $levelName")
    }

    /** A content shared to an app: its id, title, type and category. */
    @JvmStatic
    fun logShare(id: String, title: String?, type: String, categoryId: String?, app: String) {
        Log.i(TAG, "share $type $id ($title, $categoryId) to $app")
    }
}
