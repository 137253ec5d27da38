package com.zendelix.showcase.architecture.model

/** What is kept for offline use: one item for each offline content and map. */
class OfflineStateEvent(val items: List<Item>) {

    /** One offline content or map, by its file name. */
    data class Item(val name: String, val isMap: Boolean)
}
