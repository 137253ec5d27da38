/*
 * Coordinates getting images without a view of its own: it chooses between camera, gallery and a
 * list of existing images, then hands the result to an injected listener or a view model. After a
 * boolean result arrives through FragmentListenerUtils, it either opens the gallery directly or
 * shows a source chooser. Camera captures go to a pending file URI, request code 1. Gallery picks,
 * request code 2, are copied by a copy-file dialog, whose result comes back through onImagePicked.
 * The pending URI survives recreation through the saved state, and the paths that reach a result
 * end in dismiss, some directly and some after the view model emits.
 */
package com.zendelix.showcase.content.imagedialog

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.zendelix.navigation.R
import com.zendelix.framework.FragmentHelper
import com.zendelix.sdk.objects.ooi.verbose.Image
import com.zendelix.showcase.architecture.FragmentListenerUtils
import com.zendelix.showcase.mapdata.NewImageDialogViewModel
import com.zendelix.showcase.community.images.ImageCaptureHelper
import com.zendelix.showcase.content.imagesource.ImageSourceDialog
import com.zendelix.showcase.framework.BaseFragment
import com.zendelix.showcase.framework.dialog.BaseCenteredDialogFragment
import com.zendelix.showcase.framework.dialog.ConfirmDialogs
import com.zendelix.showcase.framework.navigation.FragmentNavigator
import com.zendelix.showcase.ImagePickerDialog

class NewImageDialog : BaseCenteredDialogFragment(), ImageSourceDialog.ImageSourceListener, ImagePickerDialog.ImagePickerListener,
        ConfirmDialogs.ResultDialogListener, BaseCenteredDialogFragment.DialogDismissListener {

    /**
     * onImageUriSelected returns true when the listener handled the URI itself; otherwise the URI
     * goes to the view model.
     */
    interface NewImageDialogListener {
        fun onImagesSelected(origin: NewImageDialog, images: List<Image>)
        fun onImageUriSelected(origin: NewImageDialog, imageUri: Uri, location: Location?): Boolean
    }

    /**
     * Filled in by the framework's injection; when it is null, handled is treated as false.
     */
    @field:BaseFragment.Injected
    private var listener: NewImageDialogListener? = null

    private lateinit var viewModel: NewImageDialogViewModel

    /**
     * Target file handed to the camera app. onActivityResult reads it from here rather than from
     * the result intent, so it is saved and restored across recreation.
     */
    private var pendingImageUri: Uri? = null

    companion object {
        private const val IMAGE_URI = "image_uri"
        private const val SHOW_OWN_IMAGES = "show_own_images"
        /**
         * Used both to pop this dialog and as the tag of the child source dialog, which
         * onDialogResult and onChildDialogDismissed match.
         */
        private const val DIALOG_TAG = "add_image_dialog"

        @JvmStatic
        fun newInstance(showOwnImages: Boolean = true) = NewImageDialog().apply {
            arguments = Bundle().apply {
                putBoolean(SHOW_OWN_IMAGES, showOwnImages)
            }
        }
    }

    /**
     * No view: this fragment only drives child dialogs and activity results.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Scoped to this dialog, not to the activity.
        viewModel = ViewModelProvider(this).get(NewImageDialogViewModel::class.java)

        if (savedInstanceState != null) {
            pendingImageUri = savedInstanceState.getString(IMAGE_URI)?.let { Uri.parse(it) }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Registered only on first creation, so a restored instance does not show the source
        // chooser again.
        if (savedInstanceState == null) {
            FragmentListenerUtils.setResultListener(this) { granted ->
                when {
                    !granted -> FragmentNavigator.popBackStack(this, tag = DIALOG_TAG)
                    else -> {
                        // Defaults to true when no arguments were set.
                        val showOwnImages = arguments?.getBoolean(SHOW_OWN_IMAGES, true) ?: true
                        val hasCameraFeature = context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)
                                ?: false

                        when {
                            // For example, with own images hidden and no camera, the chooser is
                            // skipped and the gallery opens at once.
                            !showOwnImages && !hasCameraFeature -> requestGallery()
                            else                                -> showDialog(ImageSourceDialog.newInstance(showOwnImages), DIALOG_TAG)
                        }
                    }
                }
            }
        }

        viewModel.apply {
            // selectedImages answers importImages and imageReady answers setImage; both observers
            // end in dismiss when given a non-null value.
            selectedImages.observe(lifecycleOwner(), Observer { images -> handleSelectedImages(images) })
            imageReady.observe(lifecycleOwner(), Observer { image -> handleImageReady(image) })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        pendingImageUri?.toString()?.let { outState.putString(IMAGE_URI, it) }
    }

    override fun onDialogResult(fragment: ConfirmDialogs, which: Int) {
        when (fragment.tag) {
            // Option 0 means camera, option 1 means gallery.
            DIALOG_TAG -> when (which) {
                0 -> launchCameraIfPermitted()
                1 -> requestGallery()
            }
        }
    }

    override fun onChildDialogDismissed(dialog: BaseCenteredDialogFragment?) {
        when (dialog?.tag) {
            DIALOG_TAG, "image_picker_dialog" -> dismiss()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        when (requestCode) {
            // gallery request
            2 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        val clipData = data?.clipData
                        // With several clip items, each source maps to a new target file named
                        // after its last path segment, and one dialog copies them all. A single
                        // pick, even one carried in clip data, goes through data.data instead; if
                        // that is missing, handling stops here.
                        if (clipData != null && clipData.itemCount > 1) {
                            val filesMapping = (0 until clipData.itemCount).associate { index ->
                                val sourceUri = clipData.getItemAt(index).uri
                                sourceUri to ImageCaptureHelper.createCameraImageFileUri(this, cutOffFileName(sourceUri))
                            }

                            showDialog(ImagePickerDialog.CopyFileDialogFactory.newInstance(filesMapping), "copy_file_dialog")
                            return
                        } else {
                            val sourceUri = data?.data ?: return
                            val targetUri = ImageCaptureHelper.createCameraImageFileUri(this, cutOffFileName(sourceUri))

                            showDialog(ImagePickerDialog.CopyFileDialogFactory.newInstance(sourceUri, targetUri), "copy_file_dialog")
                        }
                    }

                    else -> dismiss()
                }
            }

            // camera request
            1 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        // A local copy lets the nullable var property smart-cast in the when
                        // below.
                        val pendingImageUri = pendingImageUri

                        when (pendingImageUri) {
                            null -> dismiss()
                            else -> {
                                // If the listener handles it, the photo is saved and the dialog
                                // closes; otherwise the view model takes it and the dialog closes
                                // once imageReady emits.
                                val handled = listener?.onImageUriSelected(this, pendingImageUri, FragmentHelper.lastKnownLocation(requireContext())) ?: false
                                when {
                                    handled -> {
                                        ImageCaptureHelper.saveImage(context, pendingImageUri)
                                        dismiss()
                                    }

                                    else    -> viewModel.setImage(pendingImageUri, isCapturePhoto = true)
                                }
                            }
                        }
                    }

                    else                -> dismiss()
                }
            }

            else -> dismiss()
        }
    }

    /**
     * For example, a path ending "/media/42" gives "42"; a URI without a path gives null.
     */
    private fun cutOffFileName(uri: Uri): String? {
        val pathString = uri.path
        return pathString?.substringAfterLast("/")
    }

    /**
     * A null URI means the copy failed: an error toast shows and the dialog closes. Unlike the
     * camera path, no location is passed.
     */
    override fun onImagePicked(fragment: ImagePickerDialog, selectedImageUri: Uri?) {
        if (selectedImageUri == null) {
            Toast.makeText(requireContext(), R.string.error_unknown, Toast.LENGTH_LONG).show()
            dismiss()
            return
        }

        val handled = listener?.onImageUriSelected(this, selectedImageUri, null) ?: false
        when {
            handled -> dismiss()
            else    -> viewModel.setImage(selectedImageUri)
        }
    }

    /**
     * The camera starts only if the helper reports success and the permission is now actually
     * granted.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val result = FragmentHelper.handlePermissionResult(requireContext(), requestCode, permissions, grantResults, R.string.app_no_camera_permission_description)
        if (result && FragmentHelper.isCameraPermissionGranted(this)) {
            launchCamera()
        }
    }

    private fun launchCamera() {
        val imageUri = ImageCaptureHelper.createCameraImageUri(this)
        // Stored before the camera starts so onActivityResult and onSaveInstanceState can find it.
        pendingImageUri = imageUri
        ImageCaptureHelper.startCameraForResult(this, imageUri, 1)
    }

    /**
     * Does nothing when the permission is not granted.
     */
    private fun launchCameraIfPermitted() {
        if (FragmentHelper.isCameraPermissionGranted(this)) {
            launchCamera()
        }
    }

    private fun requestGallery() {
        ImageCaptureHelper.startGalleryForResult(this, 2)
    }

    override fun onCameraOptionSelected(fragment: ImageSourceDialog) {
        launchCameraIfPermitted()
    }

    override fun onGalleryOptionSelected(fragment: ImageSourceDialog) {
        requestGallery()
    }

    override fun onImageIdsSelected(fragment: ImageSourceDialog, imageIds: List<String>) {
        viewModel.importImages(imageIds)
    }

    private fun handleSelectedImages(images: List<Image>?) {
        if (images != null) {
            listener?.onImagesSelected(this, images)
            dismiss()
        }
    }

    private fun handleImageReady(image: Image?) {
        if (image != null) {
            dismiss()
        }
    }

}
