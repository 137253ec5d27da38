package com.zendelix.sdk

import com.zendelix.sdk.api.coroutine.RequestDelegate

/** A request delegate that needs the SDK instance it works for. */
interface OARequestDelegate : RequestDelegate {
    fun setOA(oa: OAX)
}
