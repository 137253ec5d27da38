package com.zendelix.framework.util

/** Base for a companion object that creates its class once, from the first argument it is given. */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {

    @Volatile
    private var instance: T? = null

    fun getInstance(arg: A): T =
            instance ?: synchronized(this) {
                instance ?: creator(arg).also { instance = it }
            }
}
