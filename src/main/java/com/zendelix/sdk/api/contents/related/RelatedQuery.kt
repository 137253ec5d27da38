package com.zendelix.sdk.api.contents.related

import java.io.Serializable

/** Asks for the contributions of one kind made to a content (by its id), in an order. */
class RelatedQuery private constructor(val id: String, val type: Type, val sortBy: SortBy?) : Serializable {

    enum class Type(val rawValue: String) { REVIEWS("reviews"), QUESTIONS("questions"), TASKS("tasks") }

    /** CREATED_AT: the newest first. */
    enum class SortBy(val rawValue: String) { CREATED_AT("createdAt") }

    class Builder internal constructor() {
        private var id: String? = null
        private var type: Type? = null
        private var sortBy: SortBy? = null

        fun id(id: String) = apply { this.id = id }
        fun type(type: Type) = apply { this.type = type }
        fun sortBy(sortBy: SortBy) = apply { this.sortBy = sortBy }
        fun build() = RelatedQuery(requireNotNull(id) { "a related query needs an id" }, requireNotNull(type) { "a related query needs a type" }, sortBy)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
