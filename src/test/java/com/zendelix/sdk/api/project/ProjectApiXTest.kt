/*
 * Exercises the project-level calls against the stub server: map configuration, CMS settings,
 * portal pages and their URLs, 3D flight and inquiry links, and flight video orders. Several tests
 * make a call while signed out and again after signIn(). The session changes the answer, adds a
 * token to a URL or turns a null result into a real one.
 */
package com.zendelix.sdk.api.project

import com.zendelix.sdk.ProjectModuleX.PortalPage
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.project.CmsProjectSettings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

class ProjectApiXTest : StubServerTest() {

    @Test
    fun loadsTheMapConfigurationOfTheAccount() {
        // Signed out, only the two project layers are listed.
        assertEquals(listOf("summer", "winter"), oax.projectX().mapConfiguration().sync().layers)

        signIn()
        val configuration = oax.projectX().mapConfiguration().sync()
        assertEquals("en", configuration.language)
        assertEquals(listOf("summer", "winter", "account-a1"), configuration.layers)
        // The cache key joins the file name, the a1 seen in the account layer, and the language
        // en.
        assertEquals("mapConfig.json-a1-en", server.lastRequest().query["apiCacheKey"])
    }

    @Test
    fun loadsTheCmsProjectSettings() {
        assertEquals(listOf(CmsProjectSettings.PointOfSale.PREMIUM), oax.projectX().cmsProjectSettings().sync().pointsOfSale)
    }

    @Test
    fun loadsAndLinksThePortalPages() {
        val url = oax.projectX().portalPageUrl(PortalPage.PRIVACY)
        // The URL is only built here, with no request. Its cache key is the page file name plus
        // the language.
        assertEquals("${server.url()}/portal/showcase/app-privacy.html?inlineScripts=true&apiCacheKey=app-privacy.html-en", url)

        val page = oax.projectX().portalPage(PortalPage.PRIVACY).sync().reader().readText()
        assertEquals("<html lang=\"en\"><body><h1>privacy</h1></body></html>", page)
    }

    @Test
    fun buildsTheFlightAndInquiryUrls() {
        // Passing true as the second argument adds vr=1.
        assertEquals("${server.url()}/portal/showcase/app-fly-ooi.html?i=1001&vr=1", oax.projectX().flight3DUrl("1001", true).sync())
        // For this id the call yields null rather than a URL.
        assertNull(oax.projectX().flight3DUrl("tovel", false).sync())
        val snippet = oax.contents().loadOoiSnippets(listOf("2002")).sync()[0]
        assertEquals("${server.url()}/portal/showcase/app-touchpoint-dialog.html?i=2002", oax.projectX().inquireUrl(snippet))

        val token = signIn().session.token
        // Once signed in, the URL carries the session token as a parameter.
        assertTrue(oax.projectX().flight3DUrl("1001", false).sync().endsWith("app-fly-ooi.html?i=1001&token=$token"))
    }

    @Test
    fun ordersAFlightVideoForTheSignedInUser() {
        // Signed out, the order yields null.
        assertNull(oax.projectX().requestFlightVideoCreation("1001", "tour", "Tovel", null, true, false, 0).sync())

        signIn()
        // Signed in, the same call returns a list holding exactly one order.
        val order = oax.projectX().requestFlightVideoCreation("1001", "tour", "Tovel", "birds", true, false, 0).sync().single()
        assertEquals("queued", order.status)
        assertEquals("Tovel", order.title)
        // The path is built from the type first and then the id.
        assertEquals("/api/v2/project/showcase/flightvideo/tour/1001", server.lastRequest().path)
    }
}
