/*
 * Reports each share request through state: BUSY at once with the chosen app, then either SUCCESS
 * with a content URI for the downloaded image or ERROR when the download fails with an I/O error.
 */
package com.zendelix.showcase.mapdata

import android.content.Context
import android.net.Uri
import androidx.core.content.FileProvider
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendelix.sdk.api.socialshareimage.SocialShareImage
import com.zendelix.showcase.ShareOoiDialogFragment.ShareableAppType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException

/**
 * Shares a content's image: downloads the share image of the content (or of one of its images)
 * into the app's files and hands it on, as a content URI, for the chosen app.
 */
class ShareOoiViewModel : ViewModel() {

    /**
     * appType travels with every state after IDLE, so the observer knows which app to hand the
     * result to. shareData is set only on SUCCESS.
     */
    class State(val status: Status, val appType: ShareableAppType? = null, val shareData: Uri? = null) {
        enum class Status { IDLE, BUSY, SUCCESS, ERROR }
    }

    private val state = MutableLiveData(State(State.Status.IDLE))

    fun shareState(): LiveData<State> = state

    fun share(context: Context, ooiId: String, imageId: String?, imageSize: Int, appType: ShareableAppType) {
        // The coroutine keeps the application context rather than the caller's context.
        val appContext = context.applicationContext
        val image = SocialShareImage.builder(ooiId).imageId(imageId).maintainAspect(imageSize, imageSize).build()
        state.value = State(State.Status.BUSY, appType)
        viewModelScope.launch {
            state.value = try {
                val file = withContext(Dispatchers.IO) {
                    // Every share writes to the same file, so a later download overwrites the
                    // earlier image.
                    File(appContext.filesDir, "share/share_image.png").also { file ->
                        file.parentFile?.mkdirs()
                        image.toURL().openStream().use { input -> file.outputStream().use { input.copyTo(it) } }
                    }
                }
                State(State.Status.SUCCESS, appType, FileProvider.getUriForFile(appContext, appContext.packageName + ".files", file))
            } catch (e: IOException) {
                // Only an IOException becomes ERROR, and that state carries no data.
                State(State.Status.ERROR, appType)
            }
        }
    }
}
