package com.zendelix.sdk.api

import android.os.Handler
import android.os.Looper
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.Executors

/**
 * The common part of the SDK's requests: [async] runs [sync] on a worker thread and hands the
 * result to the listener on the main thread unless the request was cancelled; [coroutine] runs
 * [sync] on the IO dispatcher.
 */
abstract class AsyncRequest<T> : BaseRequest<T> {

    @Volatile
    protected var isCancelled = false
        private set

    override fun async(listener: ResultListener<T>?) {
        EXECUTOR.execute {
            val result = try {
                sync()
            } catch (e: RuntimeException) {
                if (!isCancelled) MAIN.post { throw e }
                return@execute
            }
            if (!isCancelled) MAIN.post { if (!isCancelled) listener?.onResult(result) }
        }
    }

    override fun cancel() {
        isCancelled = true
        onCancel()
    }

    protected open fun onCancel() {}

    override val coroutine: CoroutineAccess<T> = object : CoroutineAccess<T> {
        override suspend fun load(): T = withContext(Dispatchers.IO) { sync() }
        override fun cancel() = this@AsyncRequest.cancel()
    }

    companion object {
        private val EXECUTOR = Executors.newCachedThreadPool { r -> Thread(r, "oasdk-request").apply { isDaemon = true } }
        private val MAIN by lazy { Handler(Looper.getMainLooper()) }
    }
}
