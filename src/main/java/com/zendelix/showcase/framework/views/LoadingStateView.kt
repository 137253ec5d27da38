/*
 * Shows either a centred spinner or a centred reload button, and takes itself out of the layout
 * when neither applies. Callers drive it only through setState and hear retries through the reload
 * listener.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import de.alpstein.alpregio.Trentino.R

/**
 * Stands in for content that is loading or failed to load: a spinner while busy, a reload button
 * after an error, nothing when idle.
 */
class LoadingStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    /**
     * Each _MESSAGE state looks the same here as its plain state.
     */
    enum class LoadingState { IDLE, IDLE_MESSAGE, BUSY, BUSY_MESSAGE, ERRONEOUS, ERRONEOUS_MESSAGE }

    private val progress = ProgressBar(context)
    private val reloadButton = StandardButton(context).apply {
        id = R.id.loading_state_reload_button
        setText(R.string.loading_state_reload)
    }

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(reloadButton, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        // Starting in IDLE leaves the view GONE until a caller sets a busy or failed state.
        setState(LoadingState.IDLE)
    }

    fun setState(state: LoadingState) {
        val busy = state == LoadingState.BUSY || state == LoadingState.BUSY_MESSAGE
        val failed = state == LoadingState.ERRONEOUS || state == LoadingState.ERRONEOUS_MESSAGE
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        reloadButton.visibility = if (failed) View.VISIBLE else View.GONE
        // Both IDLE states make the whole view GONE, so it leaves no empty space behind.
        visibility = if (busy || failed) View.VISIBLE else View.GONE
    }

    fun setOnReloadClickListener(listener: (View) -> Unit) {
        // A second call replaces the listener given before.
        reloadButton.setOnClickListener(listener)
    }
}
