package com.zendelix.units

/** The user's choice of units; [DEFAULT] follows the locale. */
enum class UnitSystem {
    METRIC, IMPERIAL, DEFAULT
}
