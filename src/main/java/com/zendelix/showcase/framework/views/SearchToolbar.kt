package com.zendelix.showcase.framework.views

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ProgressBar
import de.alpstein.alpregio.Trentino.R

/**
 * A search bar: a back arrow, the search field, a progress wheel and a voice search button. What
 * the user does goes to its [Listener]: each change of the text, the search key, the arrow, the
 * voice button and the field's focus.
 */
class SearchToolbar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : LinearLayout(context, attrs) {

    interface Listener {
        fun onBackClicked()
        fun onVoiceSearchClicked()
        fun onMenuItemClicked(menuItem: MenuItem): Boolean
        fun onSearchClosed()
        fun onQueryChanged(rawQuery: String?)
        fun onFilterClicked()
        fun onQuerySubmitted(query: String?)
        fun onFocusChanged(hasFocus: Boolean)
    }

    private var listener: Listener? = null
    private val backButton = ImageButton(context).apply {
        setImageResource(androidx.appcompat.R.drawable.abc_ic_ab_back_material)
        contentDescription = context.getString(R.string.search_toolbar_back)
        setOnClickListener { listener?.onBackClicked() }
    }
    private val queryField = EditText(context).apply {
        hint = context.getString(R.string.search_toolbar_hint)
        setSingleLine()
        imeOptions = EditorInfo.IME_ACTION_SEARCH
        layoutParams = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
    }
    private val progress = ProgressBar(context).apply { visibility = View.GONE }
    private val voiceButton = ImageButton(context).apply {
        setImageResource(android.R.drawable.ic_btn_speak_now)
        contentDescription = context.getString(R.string.talk_now)
        setOnClickListener { listener?.onVoiceSearchClicked() }
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(backButton)
        addView(queryField)
        addView(progress)
        addView(voiceButton)
        queryField.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                listener?.onQueryChanged(s?.toString())
            }
        })
        queryField.setOnEditorActionListener { _, actionId, _ ->
            (actionId == EditorInfo.IME_ACTION_SEARCH).also { if (it) listener?.onQuerySubmitted(queryField.text.toString()) }
        }
        queryField.setOnFocusChangeListener { _, hasFocus -> listener?.onFocusChanged(hasFocus) }
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /** The bar has no menu or filter, so its back arrow is always all that shows beside the field. */
    fun setArrowOnly(arrowOnly: Boolean) {}

    /** Opens the field for typing. */
    fun expand() {
        queryField.visibility = View.VISIBLE
        queryField.requestFocus()
    }

    fun setProgressVisible(visible: Boolean) {
        progress.visibility = if (visible) View.VISIBLE else View.GONE
    }

    /** Puts [query] in the field (a change the listener hears) and, with [submit], searches for it. */
    fun setQuery(query: String, submit: Boolean) {
        queryField.setText(query)
        queryField.setSelection(query.length)
        if (submit) listener?.onQuerySubmitted(query)
    }
}
