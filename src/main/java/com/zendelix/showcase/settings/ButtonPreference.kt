/*
 * Swaps the default preference row for its own button layout. The click listener is kept in a
 * field, and each bind copies the title and that listener onto the button.
 */
package com.zendelix.showcase.settings

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import androidx.preference.Preference
import androidx.preference.PreferenceViewHolder
import de.alpstein.alpregio.Trentino.R

/** A preference shown as a button that carries its title. */
class ButtonPreference @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    Preference(context, attrs) {

    private var buttonClickListener: View.OnClickListener? = null

    init {
        layoutResource = R.layout.preference_button
    }

    fun setOnButtonClickListener(listener: View.OnClickListener?) {
        buttonClickListener = listener
        // notifyChanged makes the list rebind this row, which passes a listener set after display
        // to the button.
        notifyChanged()
    }

    override fun onBindViewHolder(holder: PreferenceViewHolder) {
        super.onBindViewHolder(holder)
        val button = holder.findViewById(R.id.preference_button) as Button
        button.text = title
        button.setOnClickListener(buttonClickListener)
    }
}
