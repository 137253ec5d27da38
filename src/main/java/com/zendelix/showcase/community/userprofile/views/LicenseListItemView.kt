/*
 * Shows one license row: the layout view_license_list is inflated into this LinearLayout at
 * construction, its radio button and title are looked up once, and the two setters write straight
 * to them.
 */
package com.zendelix.showcase.community.userprofile.views

import android.content.Context
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView
import de.alpstein.alpregio.Trentino.R

class LicenseListItemView(context: Context) : LinearLayout(context) {

    private lateinit var radioButton: RadioButton
    private lateinit var itemTitleView: TextView

    init {
        initViews(context)
    }

    fun setRadioButton(checked: Boolean) {
        radioButton.isChecked = checked
    }

    fun setText(text: CharSequence?) {
        itemTitleView.text = text
    }

    private fun initViews(context: Context) {
        val binder = com.zendelix.framework.views.LayoutBinder.inflate(
                R.layout.view_license_list, context, this)
        // The radio button's id is taken from the com.zendelix.skyline resource class rather than
        // the app's own R.
        radioButton = binder.findViewById(com.zendelix.skyline.R.id.checkbox)
        itemTitleView = binder.findViewById(R.id.textview)
    }
}
