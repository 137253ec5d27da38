package com.zendelix.sdk.api

import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper

object ObjectMappers {

    private val sharedMapper = ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)

    /** The one mapper of the SDK's JSON; copy() it to change its settings. */
    @JvmStatic
    fun getSharedMapper(): ObjectMapper = sharedMapper
}
