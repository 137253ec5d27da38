package com.zendelix.framework.util

/**
 * The mean of the last [size] values.
 */
class RollingWindow(private val size: Int) {

    private val values = ArrayDeque<Float>(size)

    val isFull: Boolean
        get() = values.size >= size

    /** Adds [value], dropping the oldest one when full, and returns the new mean. */
    fun filter(value: Float): Float {
        if (isFull) values.removeFirst()
        values.addLast(value)
        return average()
    }

    /** The mean of the values held, NaN while empty. */
    fun average(): Float = if (values.isEmpty()) Float.NaN else values.sum() / values.size

    fun clear() = values.clear()
}
