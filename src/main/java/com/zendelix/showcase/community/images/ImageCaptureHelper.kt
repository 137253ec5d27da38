package com.zendelix.showcase.community.images

import android.os.Environment
import androidx.fragment.app.Fragment
import androidx.preference.PreferenceManager
import java.io.File

/** Where the photos taken in the app go. */
object ImageCaptureHelper {

    /**
     * The device's shared picture folder when the "save images to storage" setting is on, else
     * the app's own picture folder; null when no storage is available. With [create] the folder
     * is made if it is missing.
     */
    @JvmStatic
    fun getImageDirectory(fragment: Fragment, create: Boolean): File? {
        val context = fragment.context ?: return null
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
}
