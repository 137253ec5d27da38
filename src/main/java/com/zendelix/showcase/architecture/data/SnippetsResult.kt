package com.zendelix.showcase.architecture.data

/** The items a list loaded; null while none could be loaded (no connection, no session). */
class SnippetsResult<T>(val items: List<T>?)
