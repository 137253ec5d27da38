/*
 * Registers a Firebase push token through the push notification API and checks both outcomes.
 * Signed in, the stub server stores the token for the user. Signed out, an error result comes
 * back.
 */
package com.zendelix.sdk.api.pushnotification

import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.community.CommunityResult
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

class PushNotificationApiTest : StubServerTest() {

    @Test
    fun registersThePushTokenForTheSignedInUser() {
        signIn()

        val result = oax.pushNotification().sendFirebaseToken("fcm-device-7").sync()

        assertEquals(true, result.data)
        // The server files the token under u1, the user that signIn() logs on.
        assertEquals("fcm-device-7", server.pushToken("u1"))
    }

    @Test
    fun withoutSignInNothingIsSent() {
        val before = server.requests().size

        val result = oax.pushNotification().sendFirebaseToken("fcm-device-8").sync()

        assertEquals(CommunityResult.NOT_LOGGED_IN, result.error)
        assertNull(result.data)
        // An unchanged request count shows the call never reached the server.
        assertEquals(before, server.requests().size)
    }
}
