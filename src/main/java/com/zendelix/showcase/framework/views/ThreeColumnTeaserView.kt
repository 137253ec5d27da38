/*
 * Teaser card with a title, three columns of title, icon and text, an optional extra line, an
 * action button and a loading indicator. Construction inflates the layout into this view and binds
 * every child by ID, so every setter relies on those IDs existing in the layout. Each column
 * setter fills in that column's title and text and attaches its click callback to the column's
 * icon only. setProgressState drives both the loading indicator and the content area, and the
 * content is visible only in the two idle states. The icons are exposed read-only so callers can
 * load images into them.
 */
package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import de.alpstein.alpregio.Trentino.R

class ThreeColumnTeaserView(context: Context) : LinearLayout(context) {

    private lateinit var contentContainer: ConstraintLayout
    private lateinit var teaserTitle: TextView
    private lateinit var firstTitle: TextView
    private lateinit var secondTitle: TextView
    private lateinit var thirdTitle: TextView
    /**
     * The three icons are readable from outside so images can be set on them, but only this class
     * can reassign the references.
     */
    lateinit var firstIcon: ImageView
        private set
    lateinit var secondIcon: ImageView
        private set
    lateinit var thirdIcon: ImageView
        private set
    private lateinit var firstText: TextView
    private lateinit var secondText: TextView
    private lateinit var thirdText: TextView
    private lateinit var additionalText: TextView
    private lateinit var btnAction: StandardButton
    private lateinit var loadingStateView: LoadingStateView

    init {
        bindViews(context, null)
    }

    private fun bindViews(context: Context, attrs: AttributeSet?) {
        inflate(context, R.layout.view_three_column_teaser, this)
        contentContainer = findViewById(R.id.content_container)
        teaserTitle = findViewById<TextView>(R.id.three_column_teaser_title)
        firstTitle = findViewById<TextView>(R.id.three_column_teaser_first_title)
        secondTitle = findViewById<TextView>(R.id.three_column_teaser_second_title)
        thirdTitle = findViewById<TextView>(R.id.three_column_teaser_third_title)
        firstIcon = findViewById<ImageView>(R.id.three_column_teaser_first_icon)
        secondIcon = findViewById<ImageView>(R.id.three_column_teaser_second_icon)
        thirdIcon = findViewById<ImageView>(R.id.three_column_teaser_third_icon)
        firstText = findViewById<TextView>(R.id.three_column_teaser_first_text)
        secondText = findViewById<TextView>(R.id.three_column_teaser_second_text)
        thirdText = findViewById<TextView>(R.id.three_column_teaser_third_text)
        btnAction = findViewById<StandardButton>(R.id.three_column_teaser_action_button)
        additionalText = findViewById<TextView>(R.id.three_column_teaser_additional_string)
        loadingStateView = findViewById<LoadingStateView>(R.id.loading_state)
    }

    fun setTitle(title: String) {
        teaserTitle.text = title
    }

    fun setFirstTeaser(title: String, text: String, clickCallback: () -> Unit) {
        firstTitle.text = title
        // Only the icon reacts to clicks, not the title or text. Each call replaces the earlier
        // listener, so the most recent callback is the one that runs.
        firstIcon.setOnClickListener { clickCallback.invoke() }
        firstText.text = text
    }

    fun setSecondTeaser(title: String, text: String, clickCallback: () -> Unit) {
        secondTitle.text = title
        secondIcon.setOnClickListener { clickCallback.invoke() }
        secondText.text = text
    }

    fun setThirdTeaser(title: String, text: String, clickCallback: () -> Unit) {
        thirdTitle.text = title
        thirdIcon.setOnClickListener { clickCallback.invoke() }
        thirdText.text = text
    }

    /**
     * Null hides the line with GONE. A non-null text is set and shows the line again.
     */
    fun setAdditionalTextOrHide(text: String?) {
        if (text == null) {
            additionalText.visibility = View.GONE
        } else {
            additionalText.text = text
            additionalText.visibility = View.VISIBLE
        }
    }

    fun setButtonAction(btnText: String, clickCallback: () -> Unit) {
        // Repeated calls replace both the button label and its click callback.
        btnAction.text = btnText
        btnAction.setOnClickListener { clickCallback.invoke() }
    }

    fun setLoadingStateOnReloadClickListener(reloadCallback: () -> Unit) {
        loadingStateView.setOnReloadClickListener { reloadCallback.invoke() }
    }

    /**
     * The loading view gets the new state first. The two idle states then show the content, while
     * every busy and error state hides it with GONE so it takes no layout space.
     */
    fun setProgressState(state: LoadingStateView.LoadingState) {
        loadingStateView.setState(state)
        when (state) {
            LoadingStateView.LoadingState.IDLE -> contentContainer.visibility = View.VISIBLE
            LoadingStateView.LoadingState.IDLE_MESSAGE -> contentContainer.visibility = View.VISIBLE
            LoadingStateView.LoadingState.BUSY -> contentContainer.visibility = View.GONE
            LoadingStateView.LoadingState.BUSY_MESSAGE -> contentContainer.visibility = View.GONE
            LoadingStateView.LoadingState.ERRONEOUS -> contentContainer.visibility = View.GONE
            LoadingStateView.LoadingState.ERRONEOUS_MESSAGE -> contentContainer.visibility = View.GONE
        }
    }
}
