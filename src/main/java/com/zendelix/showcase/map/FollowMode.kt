package com.zendelix.showcase.map

/** How the map follows the user's position. */
enum class FollowMode {
    /** Centred on the position, north up. */
    FOLLOW,
    /** Centred, turned to where the device points. */
    FOLLOW_WITH_HEADING,
    /** Centred, turned to the direction of movement. */
    FOLLOW_WITH_BEARING
}
