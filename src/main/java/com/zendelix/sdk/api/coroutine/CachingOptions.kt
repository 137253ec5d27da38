package com.zendelix.sdk.api.coroutine

/**
 * How an answer is cached: [maxStale] is the age in seconds up to which a stored answer is used
 * (-1: none is, the server is always asked), [policy] when the server is asked, [tag] the key of
 * the stored answer (else the request), [allowStaleDataBeforeFailing] whether an outdated answer is
 * used when the server fails.
 */
class CachingOptions private constructor(builder: Builder) {

    enum class Policy { UPDATE, UPDATE_BACKGROUND, DONT_CACHE }

    val maxStale: Int = builder.maxStale
    val policy: Policy = builder.policy
    val tag: String? = builder.tag
    val allowStaleDataBeforeFailing: Boolean = builder.allowStaleDataBeforeFailing

    fun newBuilder(): Builder = Builder().maxStale(maxStale).policy(policy)
        .allowStaleDataBeforeFailing(allowStaleDataBeforeFailing).also { it.tag = tag }

    class Builder {
        internal var maxStale = -1
        internal var policy = Policy.UPDATE
        internal var tag: String? = null
        internal var allowStaleDataBeforeFailing = true

        fun maxStale(seconds: Int) = apply { maxStale = seconds }
        fun policy(policy: Policy) = apply { this.policy = policy }
        fun tag(tag: String) = apply { this.tag = tag }
        fun allowStaleDataBeforeFailing(allow: Boolean) = apply { allowStaleDataBeforeFailing = allow }
        fun build() = CachingOptions(this)
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
