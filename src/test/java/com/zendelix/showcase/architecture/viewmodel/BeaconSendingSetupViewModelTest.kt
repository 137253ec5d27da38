package com.zendelix.showcase.architecture.viewmodel

import android.app.Application
import android.os.Looper
import com.zendelix.sdk.StubServerTest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class BeaconSendingSetupViewModelTest : StubServerTest() {

    private fun idleUntil(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
    }

    @Test
    fun followersAndTheFollowLinkAreKeptOnTheServer() {
        signIn()
        val viewModel = BeaconSendingSetupViewModel(context as Application)
        idleUntil { viewModel.followers.value != null }
        assertEquals(emptyList<String>(), viewModel.followers.value)

        viewModel.addFollowers(listOf("u2"))
        idleUntil { viewModel.followers.value?.map { it.id } == listOf("u2") }
        viewModel.addFollowers(listOf("u9", "u2"))
        idleUntil { viewModel.followers.value!!.size == 2 }
        assertEquals(listOf("u2", "u9"), viewModel.followers.value!!.map { it.id })

        viewModel.setFollowers(listOf("u9"))
        idleUntil { viewModel.followers.value!!.size == 1 }
        assertEquals(listOf("u9"), BeaconSendingSetupViewModel(context as Application).let { again ->
            idleUntil { again.followers.value != null }
            again.followers.value!!.map { it.id }
        })

        viewModel.generateLink()
        idleUntil { viewModel.link.value != null }
        assertTrue(viewModel.link.value!!.startsWith(server.url() + "/follow/"))
        viewModel.revokeLink()
        idleUntil { viewModel.link.value == null }
        assertNull(viewModel.link.value)
    }

    @Test
    fun withoutASignedInUserNothingReachesTheServer() {
        val viewModel = BeaconSendingSetupViewModel(context as Application)
        viewModel.setFollowers(listOf("u2"))
        val before = server.requests().size
        repeat(20) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(50)
        }
        assertNull(viewModel.followers.value)
        assertEquals(before, server.requests().size)
    }
}
