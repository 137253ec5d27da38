package com.zendelix.sdk.api.filter

/** A content query's filters (the members the navigation helpers use; the SDK branch holds the whole class). */
class FilterQuery {

    /** The units that the server gives quantities in. */
    enum class QuantityFormat {
        METRIC, IMPERIAL
    }
}
