package com.zendelix.showcase.offline

object OfflineContentType {
    /** Contents (tours, points of interest, ...) or map areas. */
    enum class Kind { OOI, MAP }
}
