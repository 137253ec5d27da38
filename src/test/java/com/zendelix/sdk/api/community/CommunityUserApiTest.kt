/*
 * Tests for the community user API against the stub server: password and single sign-on login,
 * storing the session and credentials, auto-login from a new SDK instance, replacing an invalid
 * token, offline login with a stored session, activation mails and logout. Each test gets a fresh
 * OAX from StubServerTest. Sessions are built with dates relative to now, so age limits are
 * checked at their edges.
 */
package com.zendelix.sdk.api.community

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.OAX
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider
import com.zendelix.stubs.StubServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.time.Instant
import java.time.temporal.ChronoUnit

class CommunityUserApiTest : StubServerTest() {

    /**
     * A getter, so each use asks the current oax for its user API.
     */
    private val user get() = oax.communityX().user()

    /**
     * An ISO-8601 instant the given number of days back.
     */
    private fun daysAgo(days: Long) = Instant.now().minus(days, ChronoUnit.DAYS).toString()

    @Test
    fun logsInAndKeepsTheSessionAndTheCredentials() {
        val result = user.login("anna", "tovel-lake").sync()

        assertTrue(result.isSuccess)
        assertEquals("anna", user.userName)
        // The cast exposes activeSession, which holds the same token the login returned.
        assertEquals(result.session.token, (user as CommunityUserApi).activeSession.token)
        assertEquals("u1", result.session.userId)
        // Pulls the password out of the JSON body the server received.
        assertEquals("tovel-lake", server.requests().last().body.let { Regex("\"password\":\"([^\"]+)\"").find(it)!!.groupValues[1] })
        // a new SDK instance finds both
        val again = OAX(context).communityX().user()
        assertTrue(again.canAutoLogin().sync())
        assertEquals(result.session.token, again.autoLogin().sync().session.token)
    }

    @Test
    fun aWrongPasswordIsRefused() {
        val result = user.login("anna", "wrong").sync()

        assertEquals(LoginResult.Type.WRONG_PASSWORD, result.type)
        // A refused login leaves no session and nothing to auto-login with.
        assertNull((user as CommunityUserApi).activeSession)
        assertFalse(user.canAutoLogin().sync())
    }

    @Test
    fun aUserNotYetActivatedKeepsTheCredentialsAndGetsTheMailAgain() {
        // An account not yet activated still has its credentials stored.
        assertEquals(LoginResult.Type.NOT_ACTIVATED, user.login("bruno", "brenta-2024").sync().type)
        assertEquals("bruno", user.userName)
        assertTrue(user.canAutoLogin().sync())

        assertTrue(user.resendActivationEmail("bruno").sync().isSuccess)
        assertEquals(listOf("bruno"), server.activationMails())
        // The server refuses a resend for an already activated account.
        assertEquals("ALREADY_ACTIVATED", user.resendActivationEmail("anna").sync().error)
    }

    @Test
    fun anInvalidTokenIsReplacedByLoggingInWithTheStoredCredentials() {
        user.prepareLogin("anna", "tovel-lake")
        // A session carrying a token the stub server does not accept.
        val adopted = Session("anna", "u1", "a1", "org-showcase", daysAgo(1), "token-from-the-web", null)

        // true has the token validated by the server. It is rejected and replaced by logging in
        // with the credentials stored before.
        val result = user.prepareLogin(adopted, true).sync()

        assertTrue(result.isSuccess)
        assertNotEquals("token-from-the-web", result.session.token)
        // The validation request carried the adopted token as its bearer token.
        assertTrue(server.requests().any { it.path.endsWith("/token/validation") && it.authorization == "Bearer token-from-the-web" })
        assertTrue(user.autoLogin(true).sync().isSuccess)
    }

    @Test
    fun withoutTheServerAStoredSessionOfTheLast180DaysIsUsed() {
        // A second server is started and the app pointed at it. It is stopped once the SDK
        // instance exists, so that instance has no reachable server.
        val other = StubServer.start().pointAppAt(context)
        val offline = OAX(context).communityX().user()
        other.stop()
        val expired = daysAgo(1)

        // Saved 179 days ago: within the limit, so the offline login uses it.
        offline.prepareLogin(Session("anna", "u1", "a1", "org-showcase", daysAgo(179), "old-token", expired), false).sync()
        val result = offline.login("anna", "tovel-lake").sync()
        assertTrue(result.isSuccess)
        // The stored token is reused as is.
        assertEquals("old-token", result.session.token)

        // Saved 181 days ago: too old, so the login reports a network error.
        offline.prepareLogin(Session("anna", "u1", "a1", "org-showcase", daysAgo(181), "old-token", expired), false).sync()
        assertEquals(LoginResult.Type.NETWORK_ERROR, offline.login("anna", "tovel-lake").sync().type)
    }

    @Test
    fun logsInWithAProvidersToken() {
        val result = user.singleSignOnLogin(SingleSignOnProvider.GOOGLE, "anna-google-id-token").sync()

        assertEquals("anna", result.session.username)
        assertEquals("/api/v2/project/showcase/community/google/login", server.lastRequest().path)
        // Without the last argument, a missing account is asked to be created.
        assertEquals("true", server.lastRequest().query["autoCreateAccount"])
        assertTrue(server.lastRequest().body.contains("\"idToken\":\"anna-google-id-token\""))
        // An id token the stub server does not know gives INVALID_TOKEN.
        assertEquals(LoginResult.Type.INVALID_TOKEN,
            user.singleSignOnLogin(SingleSignOnProvider.FACEBOOK, "someone-else", false).sync().type)
    }

    @Test
    fun logsOutAndTellsTheApp() {
        // The token is kept to check the logout body and to try it again afterwards.
        val token = signIn().session.token
        val received = mutableListOf<String>()
        // Registered on the manager instance of this test's application, which StubServerTest
        // reset before the test.
        LocalBroadcastManager.getInstance(context).registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                received += intent.action!!
            }
        }, IntentFilter("com.zendelix.sdk.UserDidLogout"))

        assertTrue(user.logout().sync().isSuccess)
        // Delivers the logout broadcast, which is posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(listOf("com.zendelix.sdk.UserDidLogout"), received)
        // The session's token is what the logout request sends.
        assertEquals("{\"token\":\"$token\"}", server.lastRequest().body)
        assertNull(user.userName)
        // Logging out also drops the stored credentials.
        assertFalse(user.canAutoLogin().sync())
        // the server ended the session
        assertEquals(LoginResult.Type.INVALID_TOKEN, user.prepareLogin(Session("anna", "u1", "a1", "org-showcase", daysAgo(0), token, null), true).sync().type)
    }
}
