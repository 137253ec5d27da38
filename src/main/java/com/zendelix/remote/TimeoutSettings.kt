package com.zendelix.remote

/** How long a remote request may take to connect and to read its answer, in milliseconds. */
interface TimeoutSettings {
    val connectTimeout: Int
    val readTimeout: Int
}
