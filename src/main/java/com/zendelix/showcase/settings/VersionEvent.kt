package com.zendelix.showcase.settings

/** What the app's start found about its version (build number). */
open class VersionEvent

/** The app runs under another version than at its last start. */
class VersionChangedEvent(private val from: Int, private val to: Int) : VersionEvent() {
    fun fromVersion(): Int = from
    fun toVersion(): Int = to
}
