package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ProgressBar
import de.alpstein.alpregio.Trentino.R

/** Shows nothing while idle, a spinner while busy, and a reload button after an error. */
class LoadingStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    enum class LoadingState { IDLE, IDLE_MESSAGE, BUSY, BUSY_MESSAGE, ERRONEOUS, ERRONEOUS_MESSAGE }

    private val progress = ProgressBar(context)
    private val reload = Button(context).apply { setText(R.string.reload) }

    var state = LoadingState.IDLE
        private set

    init {
        addView(progress, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(reload, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        setState(LoadingState.IDLE)
    }

    fun setState(state: LoadingState) {
        this.state = state
        val busy = state == LoadingState.BUSY || state == LoadingState.BUSY_MESSAGE
        val erroneous = state == LoadingState.ERRONEOUS || state == LoadingState.ERRONEOUS_MESSAGE
        progress.visibility = if (busy) View.VISIBLE else View.GONE
        reload.visibility = if (erroneous) View.VISIBLE else View.GONE
    }

    fun setOnReloadClickListener(listener: OnClickListener?) {
        reload.setOnClickListener(listener)
    }
}
