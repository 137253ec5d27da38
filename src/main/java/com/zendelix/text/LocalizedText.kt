package com.zendelix.text

import android.content.Context
import androidx.annotation.StringRes

/**
 * A text built from a string resource and its positional arguments (%1$s, %2$s, ...), or from
 * plain pieces, in the app's language.
 */
class LocalizedText private constructor(private val context: Context, @StringRes private val resId: Int?) {

    private val arguments = mutableListOf<Any?>()
    private val appended = StringBuilder()
    private val mappings = mutableListOf<kotlin.Pair<String, String>>()

    /** Fills the next placeholder of the resource. */
    fun withArgument(argument: Any?): LocalizedText = apply { arguments.add(argument) }

    /** Puts [value] in place of the named [placeholder] (such as "{title}") of the text. */
    fun applyPlaceholderMapping(placeholder: String, value: String?): LocalizedText =
        apply { mappings.add(placeholder to value.orEmpty()) }

    /** Adds a piece after the resource's text. */
    fun append(text: String): LocalizedText = apply { appended.append(text) }

    fun build(): String {
        val base = when {
            resId == null -> ""
            arguments.isEmpty() -> context.getString(resId)
            else -> context.getString(resId, *arguments.toTypedArray())
        }
        return mappings.fold(base + appended) { text, (placeholder, value) -> text.replace(placeholder, value) }
    }

    override fun toString(): String = build()

    companion object {
        @JvmStatic
        fun create(context: Context, @StringRes resId: Int): LocalizedText = LocalizedText(context, resId)

        @JvmStatic
        fun create(context: Context): LocalizedText = LocalizedText(context, null)
    }
}
