package com.zendelix.text

/** How a formatted value is labelled: with its unit, or as the bare number. */
enum class LabelStyle {
    FULL,
    VALUE_ONLY
}
