package com.zendelix.showcase.content.imagesource

import android.app.Dialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.showcase.community.images.ImageCaptureHelper

/**
 * Asks where a new image comes from: the camera (when the device has one), the gallery or, when
 * it may, one of the images taken or picked in the app before. The answer goes to the parent
 * fragment, an [ImageSourceListener]; cancelling closes the parent as well.
 */
class ImageSourceDialog : AppCompatDialogFragment() {

    interface ImageSourceListener {
        fun onCameraOptionSelected(fragment: ImageSourceDialog)
        fun onGalleryOptionSelected(fragment: ImageSourceDialog)
        fun onImageIdsSelected(fragment: ImageSourceDialog, imageIds: List<String>)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = requireContext()
        val listener = parentFragment as? ImageSourceListener
        val options = mutableListOf<Pair<String, () -> Unit>>()
        if (context.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
            options += getString(R.string.image_source_camera) to { listener?.onCameraOptionSelected(this) }
        }
        options += getString(R.string.image_source_gallery) to { listener?.onGalleryOptionSelected(this) }
        if (requireArguments().getBoolean(SHOW_OWN_IMAGES)) {
            val ownImages = ImageCaptureHelper.getImageDirectory(context, false)?.list()?.sorted().orEmpty()
            ownImages.forEach { name -> options += name to { listener?.onImageIdsSelected(this, listOf(name)) } }
        }
        return AlertDialog.Builder(context).setTitle(R.string.image_source_title)
            .setItems(options.map { it.first }.toTypedArray()) { _, which -> options[which].second() }
            .create()
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        (parentFragment as? DialogFragment)?.dismiss()
    }

    companion object {
        private const val SHOW_OWN_IMAGES = "show_own_images"

        @JvmStatic
        fun newInstance(showOwnImages: Boolean) = ImageSourceDialog().apply {
            arguments = Bundle().apply { putBoolean(SHOW_OWN_IMAGES, showOwnImages) }
        }
    }
}
