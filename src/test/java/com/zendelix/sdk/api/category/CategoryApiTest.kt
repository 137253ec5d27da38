/*
 * Checks category trees from the stub server: which types are requested, how empty categories are
 * pruned or kept, and that an empty type list causes no request.
 */
package com.zendelix.sdk.api.category

import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import org.junit.Assert.assertEquals
import org.junit.Test

class CategoryApiTest : StubServerTest() {

    /**
     * Descendant ids in depth-first pre-order, without the root.
     */
    private fun ids(tree: CategoryTree): List<String> = tree.children.flatMap { listOf(it.id) + ids(it) }

    @Test
    fun loadsTheTreesOfTheTypesAskedFor() {
        val trees = oax.category().loadTrees(listOf(OoiType.TOUR, OoiType.POI)).sync()

        // Trees come back in the order the types were asked for.
        assertEquals(listOf("tour", "poi"), trees.map { it.type })
        // pruned: climbing and museums have no contents
        assertEquals(listOf("hiking", "cycling", "road", "mtb", "skitour"), ids(trees[0]))
        assertEquals(listOf("hut", "castle"), ids(trees[1]))
        // Both types are sent in one comma-separated type parameter.
        assertEquals("type=tour,poi", server.lastRequest().query.entries.first { it.key == "type" }.toString())
    }

    @Test
    fun aWholeTreeKeepsTheEmptyCategories() {
        // false is the case that keeps the empty museum category.
        val tree = oax.category().loadTree(OoiType.POI, false).sync()

        assertEquals(listOf("hut", "castle", "museum"), ids(tree))
    }

    @Test
    fun noTypesNeedNoServer() {
        val before = server.requests().size

        assertEquals(emptyList<CategoryTree>(), oax.category().loadTrees(emptyList()).sync())
        // An unchanged request count shows the empty result was answered locally.
        assertEquals(before, server.requests().size)
    }
}
