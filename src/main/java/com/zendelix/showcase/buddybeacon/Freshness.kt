package com.zendelix.showcase.buddybeacon

import de.alpstein.alpregio.Trentino.R

/**
 * An enumeration that represents the freshness of a buddy beacon position.
 */
enum class Freshness {
    /**
     * those are too good and you should consider pick up the phone :)
     */
    FRESH,

    /**
     * things start to get a bit old you might check if it's still up to date
     */
    RECENT,

    /**
     * wildly on kill stateOverview ... sleeping often
     */
    STALE,

    /**
     * nah, this is way to old even my dead grand grand grand grand father might have
     * better information
     */
    OLD;

    val colorRes: Int
        get() = when (this) {
            FRESH -> R.color.oa_map_position_color

            RECENT -> R.color.oa_orange

            STALE -> R.color.oa_red_delete

            OLD -> R.color.oa_gray_9f
        }

    companion object {
        /**
         * Returns the [Freshness] of the given age.
         *
         * @param age Age in seconds
         * @return An [Freshness] enum object
         */
        @JvmStatic
        fun fromAge(age: Long): Freshness {
            // The ranges are inclusive and overlap at 90 and 300, and the first match wins, so 90
            // is FRESH, 300 is RECENT and 86400 is STALE. A negative age matches no range and ends
            // up OLD.
            return if (age in 0L..90L) {
                FRESH
            } else if (age in 90L..300L) {
                RECENT
            } else if (age in 300L..86400L) {
                STALE
            } else {
                OLD
            }
        }

        /**
         * Returns the [Freshness] of the given age, using [since] as the upper bound of [FRESH].
         */
        fun fromAgeSince(age: Long, since: Long): Freshness {
            // With since = 60, ages 0..60 are FRESH, 61..360 RECENT, 361..86400 STALE and the rest
            // OLD. If since + 300 exceeds 86400, the STALE range is empty. Negative ages are OLD.
            return if (age in 0L..since) {
                FRESH
            } else if (age in since..since + 300L) {
                RECENT
            } else if (age in since + 300L..86400L) {
                STALE
            } else {
                OLD
            }
        }
    }
}
