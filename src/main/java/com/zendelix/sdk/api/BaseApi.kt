package com.zendelix.sdk.api

import java.util.Locale

/** The base of the SDK's API classes (the members the navigation helpers use; the SDK branch holds the whole class). */
abstract class BaseApi {

    companion object {
        /** The language code that the server is asked for, e.g. "de" for Locale.GERMANY; English when the locale has none. */
        @JvmStatic
        fun getLanguageFromLocale(locale: Locale): String = locale.language.ifEmpty { "en" }
    }
}
