/*
 * Tests what the request layer adds to calls: CMS routing and org id, the Authorization header
 * from the session, caching by CachingOptions, and falling back to a stale answer once the server
 * is gone. Most checks read the stub server's last recorded request or count all requests. Each
 * call therefore has to finish with sync() before the next assertion.
 */
package com.zendelix.sdk.api.requests

import android.content.ContextWrapper
import android.content.res.Resources
import com.zendelix.navigation.R
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OAX
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.stubs.StubServer
import okhttp3.Request
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test

class RequestDelegatesTest : StubServerTest() {

    @Test
    fun cmsProjectCallsGoToTheCmsWithTheLogonOrg() {
        // the project's switch, as the app reads it: the resource dms__enabled
        val res = context.resources
        val cmsProject = object : ContextWrapper(context) {
            override fun getResources() = object : Resources(res.assets, res.displayMetrics, res.configuration) {
                // The wrapper answers true for the dms__enabled flag and defers to the real
                // resources for every other boolean, so only that switch changes.
                override fun getBoolean(id: Int) = id == R.bool.dms__enabled || super.getBoolean(id)
            }
        }
        val cms = OAX(context, Configuration(cmsProject))

        // Logging in on the CMS-enabled instance goes to the cms path instead of the project path.
        cms.communityX().user().login("anna", "tovel-lake").sync()
        assertEquals("/api/v2/cms/showcase/login", server.lastRequest().path)

        // The plain instance stores the tour tree first. If the cache tag ignored the org, the CMS
        // call that follows would be served from the cache.
        oax.category().loadTree(OoiType.TOUR).sync()
        // the org goes into the cache tag too: the tree stored for the same tag without it is not used
        cms.category().loadTree(OoiType.TOUR).sync()
        assertEquals("/api/v2/cms/showcase/category/tree", server.lastRequest().path)
        assertEquals("org-showcase", server.lastRequest().query["orgId"])

        cms.communityX().challenges().leaderboardPreview("3001").sync()
        // Challenge calls stay on the project path and carry no orgId, even on the CMS instance.
        assertEquals("/api/v2/project/showcase/challenge/3001/leaderboard", server.lastRequest().path)
        assertNull(server.lastRequest().query["orgId"])
    }

    @Test
    fun theSessionTokenGoesIntoTheAuthorizationHeader() {
        // DONT_CACHE makes each load reach the server, so the last request is always this load's.
        oax.category().loadTree(OoiType.TOUR, CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()).sync()
        assertNull(server.lastRequest().authorization)

        val token = signIn().session.token
        oax.category().loadTree(OoiType.TOUR, CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()).sync()
        assertEquals("Bearer $token", server.lastRequest().authorization)

        // The predicate returns true, so the transformer acts on whatever request it is given.
        val transformer = TokenRequestTransformer { true }
        val basic = Request.Builder().url(server.url()).header("Authorization", "Basic YW5uYQ==").build()
        // An existing non-Bearer header is kept, and the Bearer token is appended after a comma
        // and a space.
        assertEquals("Basic YW5uYQ==, Bearer $token", transformer.transform(oax, basic).header("Authorization"))
        val bearer = basic.newBuilder().header("Authorization", "Bearer other").build()
        // A header that already holds a Bearer value is left as it is.
        assertEquals("Bearer other", transformer.transform(oax, bearer).header("Authorization"))
    }

    @Test
    fun answersAreCachedAsTheCachingOptionsSay() {
        val category = oax.category()
        val before = server.requests().size
        category.loadTree(OoiType.TOUR).sync()
        category.loadTree(OoiType.TOUR).sync()
        // With no options, the second load is answered from the cache: one request for two loads.
        assertEquals(before + 1, server.requests().size)

        val dontCache = CachingOptions.builder().policy(CachingOptions.Policy.DONT_CACHE).build()
        category.loadTree(OoiType.POI, dontCache).sync()
        category.loadTree(OoiType.POI, dontCache).sync()
        assertEquals(before + 3, server.requests().size)
        // Options built with the builder's defaults still send each load, so the count rises by
        // two again, from 3 to 5.
        category.loadTree(OoiType.POI, CachingOptions.builder().build()).sync()
        category.loadTree(OoiType.POI, CachingOptions.builder().build()).sync()
        assertEquals(before + 5, server.requests().size)

        oax.clearCache()
        category.loadTree(OoiType.TOUR).sync()
        // After clearCache the tour tree is fetched again.
        assertEquals(before + 6, server.requests().size)
    }

    @Test
    fun aStaleAnswerStandsInForAFailedCallOnlyWhenAllowed() {
        // A server of its own, used by a new OAX instance, lets this test stop it without touching
        // the shared one.
        val other = StubServer.start().pointAppAt(context)
        val category = OAX(context).category()
        // maxStale(0) makes the cached tree stale as soon as any time has passed.
        val outdated = CachingOptions.builder().maxStale(0).policy(CachingOptions.Policy.UPDATE)
        category.loadTree(OoiType.TOUR, outdated.build()).sync()
        other.stop()
        // The short sleep makes sure the cached answer is older than the zero stale limit.
        Thread.sleep(5)

        // With the server down, the stale tree is returned by default. With
        // allowStaleDataBeforeFailing(false), the failed call yields null.
        assertNotNull(category.loadTree(OoiType.TOUR, outdated.build()).sync())
        assertNull(category.loadTree(OoiType.TOUR, outdated.allowStaleDataBeforeFailing(false).build()).sync())
    }
}
