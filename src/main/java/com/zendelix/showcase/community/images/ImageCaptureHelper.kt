package com.zendelix.showcase.community.images

import android.content.Context
import android.content.Intent
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import java.io.File

/** Where the photos taken in the app go, and the camera and gallery that give them. */
object ImageCaptureHelper {

    /**
     * The device's shared picture folder when the "save images to storage" setting is on, else
     * the app's own picture folder; null when no storage is available. With [create] the folder
     * is made if it is missing.
     */
    @JvmStatic
    fun getImageDirectory(fragment: Fragment, create: Boolean): File? = fragment.context?.let { getImageDirectory(it, create) }

    @JvmStatic
    fun getImageDirectory(context: Context, create: Boolean): File? {
        val saveToStorage = PreferenceManager.getDefaultSharedPreferences(context)
            .getBoolean(context.getString(com.zendelix.navigation.R.string.preference_key_app_general_save_images_to_storage), false)
        val dir = if (saveToStorage) {
            File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), context.getString(com.zendelix.navigation.R.string.app_name))
        } else {
            context.getExternalFilesDir(Environment.DIRECTORY_PICTURES) ?: return null
        }
        if (create) dir.mkdirs()
        return dir
    }

    /** A new file of the image folder, named [name] or else by the time, as a URI that other apps may write to. */
    @JvmStatic
    fun createCameraImageFileUri(fragment: Fragment, name: String?): Uri {
        val context = fragment.requireContext()
        val dir = getImageDirectory(context, true) ?: File(context.filesDir, "images").apply { mkdirs() }
        val file = File(dir, name ?: "IMG_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, context.packageName + ".files", file)
    }

    @JvmStatic
    fun createCameraImageUri(fragment: Fragment): Uri = createCameraImageFileUri(fragment, null)

    /** Makes a photo of the image folder known to the device's gallery. */
    @JvmStatic
    fun saveImage(context: Context?, imageUri: Uri) {
        val dir = getImageDirectory(context ?: return, false) ?: return
        MediaScannerConnection.scanFile(context, arrayOf(File(dir, imageUri.lastPathSegment ?: return).path), null, null)
    }

    /** Asks the camera app for a photo, written to [imageUri]. */
    @JvmStatic
    fun startCameraForResult(fragment: Fragment, imageUri: Uri, requestCode: Int) {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }

    /** Asks the gallery for one image or more. */
    @JvmStatic
    fun startGalleryForResult(fragment: Fragment, requestCode: Int) {
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
            .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)
        @Suppress("DEPRECATION")
        fragment.startActivityForResult(intent, requestCode)
    }
}
