package com.zendelix.sdk.api

import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.PageableRequest
import com.zendelix.sdk.ResultListener
import com.zendelix.sdk.api.contents.DisplayOption
import com.zendelix.sdk.api.coroutine.CoroutineAccess
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.paging.IdDataProvider
import com.zendelix.sdk.paging.Pager

object RequestFactory {

    /**
     * Creates a request that directly returns the given [result]
     */
    @JvmStatic
    public fun <T> createResultRequest(result: T): BaseRequest<T> =
        ResultRequest(result)

    /**
     * Creates a request that returns the result of [lazyResult]
     */
    @JvmStatic
    public fun <T> createLazyResultRequest(lazyResult: Block<T>): BaseRequest<T> =
        ResultRequest(lazyResult)

    /**
     * Creates a request that returns [T]? instead of [List]<[T]>.
     * The result is the first element of the result of [request], or null if that is empty.
     */
    @JvmStatic
    public fun <T> createSingleResultRequest(request: BaseRequest<List<T>>): BaseRequest<T?> =
        object : TransformRequest<List<T>, T?>(request) {
            override fun to(result: List<T>): T? {
                // Elements after the first are dropped. An empty list gives null rather than
                // throwing.
                return if (result.isNotEmpty()) result[0] else null
            }
        }

    /**
     * Creates a [PageableRequest] that walks through a list of ids sequentially and returns the data
     * given by the [pagerDataProvider] data provider.
     */
    @JvmStatic
    public fun <T : Identifiable> createPagerRequest(
        ids: List<String>,
        request: BaseRequest<List<T>>,
        pagerDataProvider: Pager.DataProvider<T>,
    ): PageableRequest<T> {
        // The ids are fixed up front. The result keeps the PagerRequest defaults: maxCount -1 and
        // idRequestBlockSize 500.
        val provider = Pager.createIdProvider(ids)

        return PagerRequest(
            request = request,
            dataProvider = pagerDataProvider,
            idProvider = provider
        )
    }

    /**
     * Creates a [PageableRequest] that walks through a list of ids sequentially that are
     * provided by an [IdDataProvider].
     * The data for the ids is loaded by the same [IdDataProvider].
     *
     * @param maxCount Limit the id-request to this number of Ids. Specify -1 to use the default.
     * @param pagerIdDataProvider provides chained requests that return data on its own
     */
    @JvmStatic
    public fun <T : Identifiable> createPagerRequest(
        maxCount: Int,
        pagerIdDataProvider: IdDataProvider<T>,
    ): PageableRequest<T> {
        // -1 selects Constants.ID_REQUEST_MAX_SIZE. Any other value is used as given, so maxCount
        // 50 makes the first id request ask for 50 ids from offset 0.
        val idRequestBlockSize = if (maxCount != -1) maxCount else Constants.ID_REQUEST_MAX_SIZE

        // sync/async load only the first id block at offset 0, then load the data for exactly
        // those ids through the same provider.
        val request = object : ChainedRequest<IdListResponse, List<T>>(
            pagerIdDataProvider.provideRequest(
                idRequestBlockSize, 0
            )
        ) {
            override fun with(result: IdListResponse): BaseRequest<List<T>> {
                return pagerIdDataProvider.provideRequest(result.ids)
            }
        }

        // Unlike the other overloads, this passes idRequestBlockSize -1 and the caller's raw
        // maxCount, which may still be -1, rather than the resolved block size.
        return PagerRequest(
            request = request,
            maxCount = maxCount,
            idRequestBlockSize = -1,
            dataProvider = pagerIdDataProvider,
            idProvider = pagerIdDataProvider
        )
    }

    /**
     * Creates a [PageableRequest] that walks through a list of ids sequentially that are
     * loaded by [idRequest].
     *
     * @param idRequest Loads ids in advance, for later use with [pagerDataProvider]
     * @param pagerDataProvider provides a request given the ids loaded from [idRequest]
     */
    @JvmStatic
    public fun <T : Identifiable> createChainedPagerRequest(
        idRequest: BaseRequest<List<String>>,
        pagerDataProvider: Pager.DataProvider<T>,
    ): PageableRequest<T> {
        // sync/async run idRequest once, then request data for every returned id in a single
        // provider request.
        val request = object : ChainedRequest<List<String>, List<T>>(idRequest) {
            override fun with(result: List<String>): BaseRequest<List<T>> {
                return pagerDataProvider.provideRequest(result)
            }
        }

        // Paging gets its ids through a provider built from idRequest. This is separate from the
        // chained request that sync/async use.
        val provider = Pager.createIdProvider(idRequest)

        return PagerRequest(
            request = request,
            dataProvider = pagerDataProvider,
            idProvider = provider
        )
    }

    /**
     * Creates a [PageableRequest] that walks through a list of ids sequentially that are
     * provided by *pagerIdProvider*.
     * The data for the loaded ids is loaded by *pagerDataProvider*, in blocks of
     * [Constants.ooiRequestBlockSize].
     *
     * @param maxCount Limit the id-request to this number of Ids. Specify -1 to use the default.
     * @param pagerIdProvider provides ids in a [IdListResponse]-request
     * @param pagerDataProvider provides a request given the ids retrieved from [pagerIdProvider]
     */
    @JvmStatic
    public fun <T : Identifiable, V : IdListResponse> createChainedPagerRequest(
        maxCount: Int,
        pagerDataProvider: Pager.DataProvider<T>,
        pagerIdProvider: Pager.IdProvider<V>,
    ): PageableRequest<T> {
        // Same -1 rule as the other maxCount overload: -1 means Constants.ID_REQUEST_MAX_SIZE.
        val idRequestBlockSize = if (maxCount != -1) maxCount else Constants.ID_REQUEST_MAX_SIZE

        val request = object : ChainedRequest<V, List<T>>(
            pagerIdProvider.provideRequest(idRequestBlockSize, 0)
        ) {
            override fun with(result: V): BaseRequest<List<T>> {
                return pagerDataProvider.provideRequest(result.ids)
            }
        }

        // idRequestBlockSize keeps its default of 500 here.
        return PagerRequest(
            request = request,
            maxCount = maxCount,
            dataProvider = pagerDataProvider,
            idProvider = pagerIdProvider
        )
    }

    /**
     * sync, async, cancel and coroutine all delegate to request. Paging instead uses only the
     * providers and sizes, so the two paths load independently.
     */
    private class PagerRequest<T : Identifiable> constructor(
        private val request: BaseRequest<List<T>>,
        private val maxCount: Int = -1,
        private val idRequestBlockSize: Int = Constants.ID_REQUEST_MAX_SIZE,
        private val dataRequestBlockSize: Int = Constants.ooiRequestBlockSize(DisplayOption.SNIPPET),
        private val dataProvider: Pager.DataProvider<T>,
        private val idProvider: Pager.IdProvider<*>,
    ) : PageableRequest<T> {

        /**
         * Every call builds a new Pager from the stored settings. Pagers share no state with each
         * other or with request.
         */
        override fun pager(pageSize: Int): Pager<T> {
            return Pager(
                pageSize,
                maxCount,
                idRequestBlockSize,
                dataRequestBlockSize,
                dataProvider,
                idProvider
            )
        }

        override fun sync(): List<T> {
            return request.sync()
        }

        override fun async(listener: ResultListener<List<T>>?) {
            request.async(listener)
        }

        override fun cancel() {
            request.cancel()
        }

        /**
         * Read from request once, at construction.
         */
        override val coroutine: CoroutineAccess<List<T>> = request.coroutine
    }
}
