package com.zendelix.showcase

import android.content.Intent
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.DialogFragment
import com.zendelix.navigation.R
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OA

/** Shares a content as text with any app: its title and the link to its page. */
object ShareTextBuilder {

    @JvmStatic
    fun build(id: String, title: String?): DialogFragment = ShareTextDialog().apply { arguments = bundleOf("id" to id, "title" to title) }

    /** Opens the system's share sheet with the text, then closes; it shows nothing itself. */
    class ShareTextDialog : DialogFragment() {

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            showsDialog = false
            if (savedInstanceState == null) {
                val title = requireArguments().getString("title")
                val server = OA.getSharedConfiguration()?.apiServer ?: Configuration.ApiServer.production()
                val link = "${server.scheme}://${server.value}/ooi/${requireArguments().getString("id")}"
                val send = Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_SUBJECT, title)
                    .putExtra(Intent.EXTRA_TEXT, if (title == null) link else "$title\n$link")
                startActivity(Intent.createChooser(send, getString(R.string.share)))
            }
            dismiss()
        }
    }
}
