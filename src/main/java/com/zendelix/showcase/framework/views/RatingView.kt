package com.zendelix.showcase.framework.views

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatRatingBar

/** Five stars that show a rating from 0 to 5. */
class RatingView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatRatingBar(context, attrs) {

    init {
        numStars = 5
        stepSize = 0.5f
    }

    /** Shows [rating]; [fromUser] tells whether the user gave it. */
    fun setRating(rating: Double, fromUser: Boolean) {
        setRating(rating.toFloat())
    }

    /** Calls [listener] with each rating the user gives. */
    fun setOnRatingChangedListener(listener: (Double) -> Unit) {
        setOnRatingBarChangeListener { _, rating, fromUser -> if (fromUser) listener(rating.toDouble()) }
    }
}
