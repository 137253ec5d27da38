/*
 * Checks the detail live data classes against a stub server and the shared repositories. Each test
 * stores or serves an object, then waits on the main looper through awaitValue until the live data
 * shows it. Most tests then change the repository and wait for that change to arrive. One
 * TestOwner keeps every observer active during a test and is destroyed after it. RepositoryManager
 * is used both to seed data before a live data is made and to check what edits wrote back.
 */
package com.zendelix.showcase.sync

import android.app.Application
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.ObjectMappers
import com.zendelix.sdk.api.sync.RepositoryManager
import com.zendelix.sdk.objects.ooi.verbose.Basket
import com.zendelix.sdk.objects.ooi.verbose.Facility
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed
import com.zendelix.sdk.objects.ooi.verbose.Task
import com.zendelix.sdk.objects.ooi.verbose.Tour
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class DetailLiveDataTest : StubServerTest() {

    private val app get() = context as Application
    private val repositories get() = RepositoryManager.instance(context)
    /**
     * Resumed from the start, so observers added through awaitValue are active at once.
     */
    private val owner = TestOwner()

    /**
     * Builds a minimal object of the requested type from JSON holding only id and title, enough to
     * store it and compare titles.
     */
    private fun <T : OoiDetailed> content(type: Class<T>, id: String, title: String): T =
        ObjectMappers.getSharedMapper().readValue("""{"id":"$id","title":"$title"}""", type)

    /**
     * Destroying the owner removes the observers it holds, so no live data stays active into the
     * next test.
     */
    @After
    fun endOwner() = owner.destroy()

    @Test
    fun tourSyncLoadsTheStoredTourAndReloadsOnItsBroadcast() {
        repositories.tours.update(content(Tour::class.java, "t1", "Own loop"))
        val tour = TourSync(app, "t1", null)

        assertEquals("Own loop", tour.awaitValue(owner) { it != null }?.title)

        repositories.tours.update(tour.value!!.newBuilder().title("Renamed loop").build())
        // The condition waits past the old title, since the value may still be the first one when
        // the wait begins.
        assertEquals("Renamed loop", tour.awaitValue(owner) { it?.title != "Own loop" }?.title)
    }

    @Test
    fun anEditIsStoredAndBroadcast() {
        repositories.tasks.update(content(Task::class.java, "k1", "Clear the path"))
        // Two instances share one id: one edits and the other only watches, so the edit must reach
        // an independent observer.
        val editing = TaskSync(app, "k1", null)
        val watching = TaskSync(app, "k1", null)
        editing.awaitValue(owner) { it != null }
        watching.awaitValue(owner) { it != null }

        assertTrue(editing.edit { it.title("Clear the upper path") })

        // The repository already holds the new title when edit returns, before the looper runs
        // again.
        assertEquals("Clear the upper path", repositories.tasks.get("k1").title)
        assertEquals("Clear the upper path", watching.awaitValue(owner) { it?.title != "Clear the path" }?.title)
    }

    @Test
    fun foreignDetailsComeFromTheServerAndFollowTheForeignRepository() {
        // Nothing is stored under 2001, so the value comes from the stub server, as the request
        // check below confirms.
        val poi = PoiDetailLiveData(app, "2001", null)

        assertEquals("Rifugio Tuckett", poi.awaitValue(owner) { it != null }?.title)
        assertTrue(server.requests().any { it.path.endsWith("/contents/2001") })

        repositories.foreignPois.update(poi.value!!.newBuilder().description("Open in summer").build())
        assertEquals("Open in summer", poi.awaitValue(owner) { it?.description != null }?.description)
    }

    @Test
    fun aForeignImageFollowsTheForeignImageRepository() {
        repositories.foreignImages.update(Image("i2", "Lake view"))
        val image = ImageDetailLiveData(app, "i2", null, null)
        image.awaitValue(owner) { it != null }

        repositories.foreignImages.update(Image("i2", "Lake at dawn"))
        assertEquals("Lake at dawn", image.awaitValue(owner) { it?.title != "Lake view" }?.title)
    }

    @Test
    fun aSafeResetWipesTheRepositoriesAndTheDetails() {
        repositories.baskets.update(content(Basket::class.java, "b1", "Weekend"))
        val basket = BasketSync(app, "b1", null)
        basket.awaitValue(owner) { it != null }

        repositories.safeReset()

        // awaitValue returns the value that met its condition, here null, so the assertion
        // restates that the wait succeeded.
        assertNull(basket.awaitValue(owner) { it == null })
        assertNull(repositories.baskets.get("b1"))
    }

    @Test
    fun facilityDocumentsAreCreatedAddedAndRemoved() {
        repositories.facilities.update(content(Facility::class.java, "f1", "Parking"))
        val facility = FacilityDetailLiveData(app, "f1", null)
        facility.awaitValue(owner) { it != null }

        // newDocument only builds a document for the URI, and createDocument stores it; a later
        // value of the live data then carries it.
        assertTrue(facility.createDocument(facility.newDocument("file:///plan.pdf")!!))
        val created = facility.awaitValue(owner) { it!!.documents.isNotEmpty() }!!.documents.single()
        assertEquals("file:///plan.pdf" to "f1", created.uri to created.ooiId)
        assertEquals(listOf(created), repositories.facilities.get("f1").documents)

        assertTrue(facility.removeDocument(created))
        assertEquals(emptyList<Any>(), repositories.facilities.get("f1").documents)
    }

    @Test
    fun aGivenImageIsServedAsItIs() {
        val image = Image("i1", "Lake view")
        val detail = ImageDetailLiveData(app, null, image, null)
        var loaded = false

        assertEquals(image, detail.awaitValue(owner) { it != null })
        // loaded is checked with no looper step in between, so the callback must run before load
        // returns.
        detail.load(false, false) { loaded = true }

        assertTrue(loaded && detail.isLoaded())
    }

    @Test
    fun ooiDetailsLoadThroughTheContentsApi() {
        val ooi = OoiDetailLiveData(app, "1002")

        assertEquals("Four days from hut to hut.", ooi.awaitValue(owner) { it != null }?.description)
    }

    @Test
    fun activeCallbackTellsWhenTheLiveDataIsObserved() {
        val changes = mutableListOf<Boolean>()
        // The callback receives true when the live data gains an active observer and false when it
        // loses it.
        val liveData = ActiveCallbackLiveData<String> { changes += it }

        liveData.observe(owner) {}
        owner.destroy()

        assertEquals(listOf(true, false), changes)
    }
}
