package com.zendelix.sdk.objects.navigation

/** Where a navigation announcement is given, as listed in its "outputChannels". */
enum class OutputChannel(@JvmField val mRawValue: String) {
    DISPLAY("display"),
    SPEECH("speech"),
    NOTIFICATION("notification")
}
