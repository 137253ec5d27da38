/*
 * Robolectric tests that drive NewImageDialog from inside a host fragment and check what it hands
 * back. Before each test, showDialog grants the image and camera permissions, reports a camera,
 * starts the main activity and writes one picture into the app's pictures folder. It then shows
 * the dialog over HostFragment. Each test picks a source with choose, which returns the intent the
 * dialog started for a result. Where there is one, the test feeds a result back through the shadow
 * activity. It then checks what HostFragment recorded and that the dialog removed itself.
 */
package com.zendelix.showcase.content.imagedialog

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.os.Environment
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.MainActivity
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.sync.awaitMain
import com.zendelix.showcase.sync.startMainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import java.io.File
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
class NewImageDialogTest {

    /** The screen that asks for an image, and takes the URIs it is handed. */
    class HostFragment : BaseFragment(), NewImageDialog.NewImageDialogListener {
        /**
         * Holds, in order, every URI passed to onImageUriSelected, which is how camera and gallery
         * results reach the host.
         */
        val uris = mutableListOf<Uri>()
        val images = mutableListOf<Image>()
        /**
         * Appends the chosen images and returns Unit; the file entries in the list arrive here,
         * not as URIs.
         */
        override fun onImagesSelected(origin: NewImageDialog, images: List<Image>) = Unit.also { this.images += images }
        /**
         * Returns the result of add, which is always true for a list.
         */
        override fun onImageUriSelected(origin: NewImageDialog, imageUri: Uri, location: Location?): Boolean = uris.add(imageUri)
    }

    private lateinit var activity: FragmentActivity
    /**
     * JUnit makes a new test instance per test, so each test gets a fresh host with empty lists.
     */
    private val host = HostFragment()
    private lateinit var dialog: NewImageDialog

    /** FileProvider keeps the folders of the test that used it first, while each test has folders of its own. */
    @Before
    @After
    fun forgetFileProviderRoots() = ReflectionHelpers.getStaticField<MutableMap<*, *>>(FileProvider::class.java, "sCache").clear()

    /**
     * The order matters: permissions and the camera feature are set before the activity starts,
     * and the picture file exists before the dialog is shown, so the dialog can list it.
     */
    @Before
    fun showDialog() {
        val application = RuntimeEnvironment.getApplication()
        shadowOf(application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA)
        shadowOf(application.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        activity = startMainActivity()
        // The one-byte lake.jpg is the entry that takesAPhotoAndHandsItOn expects as the third
        // option and that handsOnOneOfMyImages picks.
        File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "lake.jpg").writeBytes(byteArrayOf(1))
        (activity as MainActivity).navigate(host, null)
        // Runs the pending fragment transaction, so host is attached before its
        // childFragmentManager is used.
        shadowOf(Looper.getMainLooper()).idle()
        dialog = NewImageDialog.newInstance()
        dialog.show(host.childFragmentManager, "add_image")
        // Lets the dialog and its inner fragment tagged "add_image_dialog" be created before
        // sourceOptions looks them up.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * The options live in an inner DialogFragment's AlertDialog list; the casts throw if that
     * fragment or its dialog is missing.
     */
    private fun sourceOptions() = ((dialog.childFragmentManager.findFragmentByTag("add_image_dialog") as DialogFragment).dialog as AlertDialog).listView

    /** Chooses the source's option and returns the intent that it starts. */
    private fun choose(option: Int): Intent? {
        // Only the position is used to pick the option; the view is null and the id is 0.
        sourceOptions().performItemClick(null, option, 0)
        shadowOf(Looper.getMainLooper()).idle()
        // Returns null when the click started nothing for a result, as when an option hands its
        // image on directly.
        return shadowOf(activity).nextStartedActivityForResult?.intent
    }

    @Test
    fun takesAPhotoAndHandsItOn() {
        val options = sourceOptions().adapter
        // The order fixes the indexes the tests use: 0 is the camera, 1 is the gallery and 2
        // onwards are the files in the pictures folder.
        assertEquals(listOf("Take a photo", "Choose from the gallery", "lake.jpg"), (0 until options.count).map { options.getItem(it).toString() })

        val camera = choose(0)!!
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.action)
        // The camera result carries no data because the photo goes to the EXTRA_OUTPUT URI of the
        // request; that URI is the one the host should get.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null)
        shadowOf(Looper.getMainLooper()).idle()

        @Suppress("DEPRECATION")
        assertEquals(listOf(camera.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)), host.uris)
        assertTrue(!dialog.isAdded)
    }

    @Test
    fun theCameraAsksForItsPermissionFirstAndStartsOnceGranted() {
        // With CAMERA denied, choosing the camera starts a permission request, which the shadow
        // records as an activity started with ACTION_REQUEST_PERMISSIONS.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, choose(0)?.action)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        // Passes the grant to the activity with the same request code, which lets the dialog go on
        // to start the capture intent.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(activity).nextStartedActivityForResult?.intent?.action)
    }

    @Test
    fun handsOnOneOfMyImages() {
        // A file entry starts no activity, so its image reaches the host during the looper idle
        // inside choose.
        choose(2)
        assertEquals(listOf("lake.jpg"), host.images.map { it.title })
        assertTrue(!dialog.isAdded)
    }

    @Test
    fun aCancelledCameraHandsNothingOn() {
        val camera = choose(0)!!
        // A cancelled capture must still close the dialog, but it passes no URI on.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_CANCELED, null)
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<Uri>(), host.uris)
        assertTrue(!dialog.isAdded)
    }

    @Test
    fun aGalleryPickIsCopiedAndHandedOn() {
        val gallery = choose(1)!!
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.action)
        val picked = Uri.parse("content://media/external/images/media/42")
        val resolver = shadowOf(activity.contentResolver)
        resolver.registerInputStream(picked, ByteArrayInputStream(byteArrayOf(1, 2, 3)))
        val copy = ByteArrayOutputStream()
        // The copy is expected in a file named after the picked URI's last segment "42" in the
        // pictures folder, through the provider authority packageName + ".files". Registering that
        // URI's output stream captures the bytes written.
        val target = FileProvider.getUriForFile(activity, activity.packageName + ".files", File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "42"))
        resolver.registerOutputStream(target, copy)

        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, Intent().setData(picked))
        // Waits with awaitMain for a URI to reach the host rather than idling once, because the
        // copy can finish after receiveResult returns.
        awaitMain("the copy handed on") { host.uris.isNotEmpty() }

        assertEquals(listOf(target), host.uris)
        // The three bytes registered for the picked URI must arrive in the copy unchanged.
        assertEquals(listOf<Byte>(1, 2, 3), copy.toByteArray().toList())
    }
}
