package com.zendelix.sdk.objects.ooi

/** Which contents a user sees: only those in the user's language, translated ones too, or all. */
enum class TranslationPreference { ORIGINAL, TRANSLATED, ALL }
