package com.zendelix.sdk.objects.ooi.verbose

import com.zendelix.sdk.objects.ooi.TranslationPreference

/** A community user. */
class User(val id: String?, val userName: String?, val accountSettings: AccountSettings)

/** The user's settings of the account. */
class AccountSettings(val translationPreference: TranslationPreference)
