/*
 * Drives the share dialog for a content item inside MainActivity. showDialog installs the named
 * apps into the package manager shadow, loads a snippet, shows the dialog and waits for its view.
 * The tests then check the preview pager, which app buttons are visible, the intents started on a
 * click, the image file written for sharing, and that reload repeats the failed preview requests.
 * The FileProvider cache is cleared before and after each test.
 */
package com.zendelix.showcase

import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.net.Uri
import android.view.View
import android.widget.Button
import androidx.viewpager.widget.ViewPager
import com.zendelix.sdk.StubServerTest
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import de.alpstein.alpregio.Trentino.R
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Before
import org.junit.Test
import androidx.core.content.FileProvider
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File

class ShareOoiDialogFragmentTest : StubServerTest() {

    /** FileProvider keeps the folders of the test that used it first, while each test has folders of its own. */
    @Before
    @After
    fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()

    private fun showDialog(vararg installed: String, id: String = "1001"): Pair<androidx.fragment.app.FragmentActivity, View> {
        installed.forEach { name ->
            shadowOf(context.packageManager).installPackage(PackageInfo().apply {
                packageName = name
                applicationInfo = ApplicationInfo().apply { packageName = name }
            })
        }
        // The snippet of 1001 is loaded and only its id replaced, so an id such as 9999 still
        // comes with a full snippet.
        val snippet = oax.contents().loadOoiSnippet("1001").sync()!!.newBuilder().id(id).build()
        val activity = startMainActivity()
        val dialog = ShareOoiDialogFragment.newInstance(snippet, listOf(Image("img-7", "The red lake")))
        dialog.show(activity.supportFragmentManager, "share")
        // show() commits its transaction asynchronously, so the view is polled for until it
        // exists.
        awaitMain("the dialog") { dialog.view != null }
        return activity to dialog.requireView()
    }

    @Test
    fun showsThePreviewsAndSharesTheShownImageToAnInstalledApp() {
        val (activity, view) = showDialog("com.instagram.android")
        val pager = view.findViewById<ViewPager>(R.id.view_pager)
        assertEquals(2, pager.adapter!!.count)
        // Both previews are requested from the same path, so two matching requests mean both have
        // been asked for.
        awaitMain("both previews") { server.requests().filter { it.path == "/img/socialshare/1001" }.size >= 2 }

        // Sharing from page 1 asks the server for img-7, the image passed to the dialog.
        pager.currentItem = 1
        view.findViewById<Button>(R.id.instagram).performClick()
        awaitMain("the share") { shadowOf(activity).peekNextStartedActivity() != null }

        val intent = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android", intent.`package`)
        assertEquals("img-7", server.lastRequest().query["image"])
        // The image goes out as a content URI whose path points into files/share.
        @Suppress("DEPRECATION")
        assertEquals("/files/share/share_image.png", intent.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path)
        // Bytes 1 to 3 of a PNG file are the ASCII letters PNG, so this shows a real PNG was
        // written.
        assertEquals("PNG", String(File(context.filesDir, "share/share_image.png").readBytes(), 1, 3))
    }

    @Test
    fun hidesTheAppsThatAreNotInstalledAndSharesTextWithTheOthers() {
        val (activity, view) = showDialog()
        // With no packages installed, both app buttons are gone.
        assertEquals(View.GONE, view.findViewById<Button>(R.id.instagram).visibility)
        assertEquals(View.GONE, view.findViewById<Button>(R.id.facebook).visibility)

        view.findViewById<Button>(R.id.others).performClick()
        awaitMain("the share sheet") { shadowOf(activity).peekNextStartedActivity() != null }
        // The others button starts a chooser, and the text intent sits inside it as EXTRA_INTENT.
        @Suppress("DEPRECATION")
        val text = shadowOf(activity).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        // The shared text is the title, a newline, then the server URL with the item's path.
        assertEquals("Lago di Tovel loop\n${server.url()}/ooi/1001", text.getStringExtra(Intent.EXTRA_TEXT))
    }

    @Test
    fun reloadAsksForAFailedPreviewAgain() {
        // With id 9999 the preview requests fail.
        val view = showDialog(id = "9999").second
        fun asked() = server.requests().count { it.path == "/img/socialshare/9999" }
        val reload = view.findViewById<View>(R.id.loading_state_reload_button)
        // Waits for both failed preview requests and for the reload button to be shown.
        awaitMain("the failed previews") { asked() >= 2 && reload.isShown }
        reload.performClick()
        // Four requests in all means both previews were asked for once more.
        awaitMain("the previews again") { asked() >= 4 }
    }
}
