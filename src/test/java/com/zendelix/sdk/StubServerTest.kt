package com.zendelix.sdk

import android.content.Context
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.zendelix.sdk.api.requests.OkHttpRequestDelegate
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.stubs.StandInKeyStore
import com.zendelix.stubs.StubServer
import org.junit.AfterClass
import org.junit.Before
import org.junit.BeforeClass
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

/** Runs its tests against the stand-in server, started once per test class; the app points at it. */
@RunWith(RobolectricTestRunner::class)
abstract class StubServerTest {

    protected val context: Context get() = RuntimeEnvironment.getApplication()
    protected lateinit var oax: OAX

    @Before
    fun pointAppAtServer() {
        // each test has its own application: the receivers of earlier ones miss its broadcasts (the start's logout)
        ReflectionHelpers.setStaticField(LocalBroadcastManager::class.java, "mInstance", null)
        server.pointAppAt(context)
        OkHttpRequestDelegate.clearCache()
        oax = OAX(context)
    }

    protected fun signIn(username: String = "anna", password: String = "tovel-lake"): LoginResult =
        oax.communityX().user().login(username, password).sync()

    companion object {
        lateinit var server: StubServer

        @BeforeClass
        @JvmStatic
        fun startServer() {
            StandInKeyStore.install()
            server = StubServer.start()
        }

        @AfterClass
        @JvmStatic
        fun stopServer() = server.stop()
    }
}
