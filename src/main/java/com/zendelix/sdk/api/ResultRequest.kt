package com.zendelix.sdk.api

/** A request whose result is given, or computed by a [Block] when the request runs. */
class ResultRequest<T> private constructor(private val block: Block<T>?, private val result: T?) : AsyncRequest<T>() {

    constructor(result: T?) : this(null, result)

    constructor(block: Block<T>) : this(block, null)

    @Suppress("UNCHECKED_CAST")
    override fun sync(): T = if (block != null) block.get() else result as T
}
