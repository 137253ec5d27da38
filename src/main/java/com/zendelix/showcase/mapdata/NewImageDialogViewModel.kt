package com.zendelix.showcase.mapdata

import android.app.Application
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.community.images.ImageCaptureHelper
import java.io.File

/**
 * The images that the add-image flow gives: a photo or a picked image as an [Image] whose id is
 * its URI, or the app's own images chosen by their file names.
 */
class NewImageDialogViewModel(application: Application) : AndroidViewModel(application) {

    private val selected = MutableLiveData<List<Image>?>()
    private val ready = MutableLiveData<Image?>()

    val selectedImages: LiveData<List<Image>?> = selected
    val imageReady: LiveData<Image?> = ready

    /** A photo (which then also shows in the device's gallery) or a picked image. */
    fun setImage(uri: Uri, isCapturePhoto: Boolean = false) {
        if (isCapturePhoto) ImageCaptureHelper.saveImage(getApplication(), uri)
        ready.value = Image(uri.toString(), uri.lastPathSegment)
    }

    /** The images of the app's image folder with those file names. */
    fun importImages(ids: List<String>) {
        val context = getApplication<Application>()
        val dir = ImageCaptureHelper.getImageDirectory(context, false)
        selected.value = ids.mapNotNull { name ->
            File(dir ?: return@mapNotNull null, name).takeIf { it.isFile }?.let {
                Image(FileProvider.getUriForFile(context, context.packageName + ".files", it).toString(), name)
            }
        }
    }
}
