package com.zendelix.showcase

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.core.content.FileProvider
import java.io.File
import android.provider.Settings
import android.content.pm.PackageManager
import com.zendelix.showcase.ShareOoiDialogFragment.ShareableAppType

/** Intents that open the app's screens. */
object IntentFactory {

    /** Opens the app on the given menu item ("search", ...). */
    @JvmStatic
    fun showMenuItem(context: Context, menuItem: String): Intent =
            Intent(context, MainActivity::class.java)
                    .putExtra("menu_item", menuItem)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)

    /** Opens the system's battery saver settings. */
    @JvmStatic
    fun createPowerSavingIntent(context: Context): Intent = Intent(Settings.ACTION_BATTERY_SAVER_SETTINGS)

    /** Opens the app on the content [ooiId]. */
    @JvmStatic
    fun ooiDetailsIntent(context: Context, ooiId: String): Intent =
            Intent(context, MainActivity::class.java)
                    .putExtra("ooi_id", ooiId)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
    /** A chooser that shares a text with its subject (mail, messengers). */
    @JvmStatic
    fun createChooser(context: Context, body: CharSequence, subject: CharSequence): Intent =
        Intent.createChooser(Intent(Intent.ACTION_SEND).setType("text/plain")
            .putExtra(Intent.EXTRA_TEXT, body).putExtra(Intent.EXTRA_SUBJECT, subject), subject)

    /** A chooser that shares the files, or null when none of them can be shared. */
    @JvmStatic
    fun createShareIntent(context: Context, files: List<File>, title: String): Intent? {
        val uris = files.mapNotNullTo(ArrayList()) { uriFor(context, it) }
        if (uris.isEmpty()) return null
        val send = Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
            .putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return Intent.createChooser(send, title)
    }

    /** A chooser that shares the file as the given type, or null when it cannot be shared. */
    @JvmStatic
    fun createShareIntent(context: Context, file: File, mimeType: String?, title: String): Intent? {
        val uri = uriFor(context, file) ?: return null
        val send = Intent(Intent.ACTION_SEND).setType(mimeType ?: "*/*")
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        return Intent.createChooser(send, title)
    }

    private fun uriFor(context: Context, file: File): Uri? = try {
        FileProvider.getUriForFile(context, context.packageName + ".files", file)
    } catch (e: IllegalArgumentException) {
        null
    }

    /** True when the app of that type is installed. */
    @JvmStatic
    fun socialAppInstalled(context: Context?, appType: ShareableAppType): Boolean = try {
        context?.packageManager?.getPackageInfo(appType.rawValue, 0) != null
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    /** Hands the image to the app of that type. */
    @JvmStatic
    fun createIntent(context: Context, appType: ShareableAppType, image: Uri): Intent? =
        Intent(Intent.ACTION_SEND).setPackage(appType.rawValue).setType("image/*")
            .putExtra(Intent.EXTRA_STREAM, image).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
}
