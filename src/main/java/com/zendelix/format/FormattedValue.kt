package com.zendelix.format

/** A formatted value: the number alone ([raw]) and with its unit ([fullText]). */
class FormattedValue(val raw: String, private val full: String) {

    fun fullText(): String = full

    override fun toString(): String = full
}
