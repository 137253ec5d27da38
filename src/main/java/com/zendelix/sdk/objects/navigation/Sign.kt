package com.zendelix.sdk.objects.navigation

/**
 * The turn sign of a navigation announcement: its [code] and, where the icon differs, an [alternateCode].
 */
class Sign(val code: Code?, val alternateCode: Code? = null) {

    enum class Code {
        TURNAROUND, FINISH, START,
        ROUNDABOUT_IN, ROUNDABOUT_ENTER, ROUNDABOUT_EXIT,
        RIGHT_45, RIGHT_90, RIGHT_135, LEFT_45, LEFT_90, LEFT_135,
        ROUNDABOUT_RIGHT_45, ROUNDABOUT_RIGHT_90, ROUNDABOUT_RIGHT_135, ROUNDABOUT_RIGHT_180,
        ROUNDABOUT_RIGHT_225, ROUNDABOUT_RIGHT_270, ROUNDABOUT_RIGHT_315,
        ROUNDABOUT_LEFT_45, ROUNDABOUT_LEFT_90, ROUNDABOUT_LEFT_135, ROUNDABOUT_LEFT_180,
        ROUNDABOUT_LEFT_225, ROUNDABOUT_LEFT_270, ROUNDABOUT_LEFT_315,
        STRAIGHT_AHEAD, STREET_CROSSING, FOLLOW, FOLLOW_KEEP_RIGHT, KEEP_RIGHT, FOLLOW_KEEP_LEFT, KEEP_LEFT,
        BRIDGE, FERRY, TUNNEL, VIA_FERRATA;

        /** The code as the navigation GeoJSON writes it, e.g. "roundabout_right_90". */
        @JvmField
        val mRawValue: String = name.lowercase()
    }
}
