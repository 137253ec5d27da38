package com.zendelix.showcase

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode
import com.zendelix.stubs.StandInKeyStore
import com.zendelix.stubs.StubServer
import java.io.File

/**
 * The README's start command: Robolectric plays the Android host and starts MainActivity, prints
 * the texts that its first screen shows and saves a picture of it to target/first-screen.png.
 * The app's settings point the SDK at the stand-in server from stubs/, started first.
 * Not a test (surefire runs it only when asked for by name).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppLauncher {

    @Test
    fun start() {
        StandInKeyStore.install()
        val server = StubServer.start().pointAppAt(RuntimeEnvironment.getApplication())
        println("stand-in server: ${server.url()}")
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val root = activity.window.decorView
        printTexts(root)
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/first-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("saved target/first-screen.png")
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotBlank()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
