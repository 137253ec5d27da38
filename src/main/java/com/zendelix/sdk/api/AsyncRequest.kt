package com.zendelix.sdk.api

import android.os.Handler
import android.os.Looper
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import java.util.concurrent.Executors

/** Runs [sync] on a worker thread and hands the result to the listener on the main thread. */
abstract class AsyncRequest<T> : BaseRequest<T> {

    @Volatile
    protected var isCancelled = false
        private set

    override fun async(listener: ResultListener<T>?) {
        EXECUTOR.execute {
            val result = sync()
            if (!isCancelled) MAIN.post { if (!isCancelled) listener?.onResult(result) }
        }
    }

    override fun cancel() {
        isCancelled = true
    }

    companion object {
        private val EXECUTOR = Executors.newCachedThreadPool { r -> Thread(r, "oasdk-request").apply { isDaemon = true } }
        private val MAIN get() = Handler(Looper.getMainLooper())
    }
}
