/*
 * A dialog with a spinner that copies each source Uri to its target Uri on the IO dispatcher. It
 * then reports each result to the parent fragment, if that fragment is an ImagePickerListener, and
 * dismisses itself. The factory stores sources and targets in the arguments as two lists paired by
 * index, and onCreate zips them back into pairs.
 */
package com.zendelix.showcase

import android.app.Dialog
import android.net.Uri
import android.os.Bundle
import android.widget.ProgressBar
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.lifecycleScope
import com.zendelix.navigation.R
import com.zendelix.showcase.framework.dialog.BaseCenteredDialogFragment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Copies picked images to the app's files, with a spinner while it copies, then hands each copy
 * to the parent fragment, an [ImagePickerListener] (null for one that could not be copied).
 */
class ImagePickerDialog : BaseCenteredDialogFragment() {

    interface ImagePickerListener {
        fun onImagePicked(fragment: ImagePickerDialog, selectedImageUri: Uri?)
    }

    object CopyFileDialogFactory {
        @JvmStatic
        fun newInstance(files: Map<Uri, Uri>): ImagePickerDialog = ImagePickerDialog().apply {
            arguments = Bundle().apply {
                // Sources and targets are paired by index. zip in onCreate drops any extra entries
                // in the longer list.
                putParcelableArrayList(SOURCES, ArrayList(files.keys))
                putParcelableArrayList(TARGETS, ArrayList(files.values))
            }
        }

        @JvmStatic
        fun newInstance(source: Uri, target: Uri): ImagePickerDialog = newInstance(mapOf(source to target))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The user cannot close it; it dismisses itself after the copies finish.
        isCancelable = false
        @Suppress("DEPRECATION")
        val sources = requireArguments().getParcelableArrayList<Uri>(SOURCES).orEmpty()
        @Suppress("DEPRECATION")
        val targets = requireArguments().getParcelableArrayList<Uri>(TARGETS).orEmpty()
        val resolver = requireContext().contentResolver
        // lifecycleScope ties the copying to the fragment. If the fragment is destroyed first, the
        // coroutine is cancelled and no listener is called.
        lifecycleScope.launch {
            val copies = withContext(Dispatchers.IO) {
                sources.zip(targets).map { (source, target) ->
                    try {
                        // A null stream from either open throws through !!, and use closes both
                        // streams even when the copy fails. Any exception makes this pair's result
                        // null, so one failed copy does not stop the others.
                        resolver.openInputStream(source)!!.use { input -> resolver.openOutputStream(target)!!.use { input.copyTo(it) } }
                        target
                    } catch (e: Exception) {
                        null
                    }
                }
            }
            // One callback per pair, in source order, where a null argument marks a failed copy.
            // If the parent is not a listener, the results are dropped.
            copies.forEach { (parentFragment as? ImagePickerListener)?.onImagePicked(this@ImagePickerDialog, it) }
            dismiss()
        }
    }

    /**
     * The dialog shows only a title and a spinner; the copying is started in onCreate.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext()).setTitle(R.string.image_picker_copying).setView(ProgressBar(requireContext())).create()

    private companion object {
        const val SOURCES = "sources"
        const val TARGETS = "targets"
    }
}
