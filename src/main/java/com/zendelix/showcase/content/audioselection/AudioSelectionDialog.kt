package com.zendelix.showcase.content.audioselection

import android.app.Dialog
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import com.zendelix.showcase.framework.dialog.BaseCenteredDialogFragment
import de.alpstein.alpregio.Trentino.R

/** Tells a user without Pro that music, the one-minute cut and publishing come with Pro. */
class AudioSelectionDialog : BaseCenteredDialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.videocreation_pro_options_title)
            .setMessage(R.string.videocreation_pro_options_text)
            .setPositiveButton(R.string.ok, null)
            .create()
}
