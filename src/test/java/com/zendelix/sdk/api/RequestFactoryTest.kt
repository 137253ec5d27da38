/*
 * Tests for RequestFactory and the request types built on it: lazy and ready results,
 * first-of-list, chaining, mapping, async delivery, and paging. Paging is checked through a
 * DataProvider that turns ids into Items and records each block of ids it is asked for in loaded,
 * so tests can see how the ids were split into loads.
 */
package com.zendelix.sdk.api

import android.os.Looper
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.objects.Identifiable
import com.zendelix.sdk.paging.Pager
import com.zendelix.sdk.transform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestFactoryTest {

    private class Item(private val id: String) : Identifiable {
        override fun getId() = id
    }

    private val loaded = mutableListOf<List<String>>()
    /**
     * Each call records its ids inside the lazy block, so loaded only grows when a request
     * actually runs.
     */
    private val items = Pager.DataProvider<Item> { ids -> RequestFactory.createLazyResultRequest { ids.map(::Item).also { loaded += ids } } }

    @Test
    fun makesReadyLazyAndFirstOfListRequests() {
        var computed = 0
        // The block runs on each sync and not at creation, and its result is not kept: 0, then 1,
        // then 2.
        val lazy = RequestFactory.createLazyResultRequest { ++computed }
        assertEquals(0, computed)
        assertEquals(1, lazy.sync())
        assertEquals(2, lazy.sync())

        assertEquals("a", RequestFactory.createSingleResultRequest(RequestFactory.createResultRequest(listOf("a", "b"))).sync())
        // An empty list yields null, not an exception.
        assertNull(RequestFactory.createSingleResultRequest(RequestFactory.createResultRequest(emptyList<String>())).sync())
    }

    @Test
    fun chainsAndMapsResults() {
        // The first request's result is handed to with(), whose request gives the final value:
        // "tovel" → 5.
        val length = object : ChainedRequest<String, Int>(RequestFactory.createResultRequest("tovel")) {
            override fun with(result: String): BaseRequest<Int> = RequestFactory.createResultRequest(result.length)
        }
        assertEquals(5, length.sync())
        assertEquals("5 chars", length.transform { "$it chars" }.sync())
        // transform receives null when the source has no result.
        assertEquals("none", ResultRequest<String>(null).transform { it ?: "none" }.sync())
        val afterAFailure = object : ChainedRequest<String, Int>(ResultRequest<String>(null)) {
            override fun with(result: String): BaseRequest<Int> = RequestFactory.createResultRequest(result.length)
        }
        // With no first result, the chained request yields null.
        assertNull(afterAFailure.sync())
    }

    @Test
    fun asyncHandsTheResultToTheMainThread() {
        var result: Pair<String, Boolean>? = null
        // The block runs on a thread named "oasdk-request", and the callback is expected on the
        // main looper.
        RequestFactory.createLazyResultRequest { Thread.currentThread().name }
            .async { result = it to (Looper.myLooper() == Looper.getMainLooper()) }
        val until = System.currentTimeMillis() + 5000
        // Polls for up to 5 s, idling the main looper each time so the posted callback can run.
        while (result == null && System.currentTimeMillis() < until) {
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idle()
        }
        assertEquals("oasdk-request" to true, result)
    }

    @Test
    fun pagesThroughIdsInBlocks() {
        val ids = (1..7).map { "id$it" }
        // 7 ids in pages of 3 give pages of 3, 3 and 1.
        val pager = RequestFactory.createPagerRequest(ids, RequestFactory.createResultRequest(emptyList()), items).pager(3)

        assertEquals(listOf("id1", "id2", "id3"), pager.nextPage().sync().map { it.id })
        assertEquals(listOf("id4", "id5", "id6"), pager.nextPage().sync().map { it.id })
        assertEquals(listOf("id7"), pager.nextPage().sync().map { it.id })
        assertFalse(pager.hasNextPage())
    }

    @Test
    fun aChainedPagerLoadsItsDataInBlocksUpToMaxCount() {
        val ids = (1..120).map { "id$it" }
        // Serves count ids from startIndex, like a server answering a paged id query.
        val idProvider = Pager.IdProvider { count, startIndex ->
            RequestFactory.createResultRequest(IdListAnswer().apply { this.ids = ids.drop(startIndex).take(count) })
        }
        val request = RequestFactory.createChainedPagerRequest(110, items, idProvider)

        // Limited to maxCount: 110 of the 120 ids.
        assertEquals(110, request.sync().size)
        // Cleared so the next assertion sees only the pager's loads.
        loaded.clear()
        val page = request.pager(120).nextPage().sync()
        // A page size of 120 is still capped at 110.
        assertEquals(110, page.size)
        // data blocks of Constants.ooiRequestBlockSize(SNIPPET) = 50
        assertEquals(listOf(50, 50, 10), loaded.map { it.size })
    }

    @Test
    fun aProviderThatRepeatsItsIdsEndsThePaging() {
        // Answers the same two ids whatever count and startIndex are asked for.
        val idProvider = Pager.IdProvider { _, _ -> RequestFactory.createResultRequest(IdListAnswer().apply { ids = listOf("a", "b") }) }
        val pager = RequestFactory.createChainedPagerRequest(-1, items, idProvider).pager(2)

        assertEquals(listOf("a", "b"), pager.nextPage().sync().map { it.id })
        // The repeated ids give an empty second page, and paging ends.
        assertEquals(emptyList<Item>(), pager.nextPage().sync())
        assertFalse(pager.hasNextPage())
    }
}
