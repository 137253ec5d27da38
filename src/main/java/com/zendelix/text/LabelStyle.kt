package com.zendelix.text

/** How a formatted value is labelled: with its unit, as the bare number, or spoken. */
enum class LabelStyle {
    FULL,
    VALUE_ONLY,
    /** The unit spelled out, for screen readers and spoken texts. */
    ACCESSIBILITY_LABEL
}
