package com.zendelix.sdk.api.contents

/** How much of a content is loaded. */
enum class DisplayOption { SNIPPET }
