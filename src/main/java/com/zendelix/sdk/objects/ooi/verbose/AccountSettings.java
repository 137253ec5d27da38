/*
 * Holds a user's account settings as one TranslationPreference, null after the no-argument
 * constructor and otherwise set at construction; the field is protected, so subclasses can also
 * set it.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.zendelix.sdk.objects.ooi.TranslationPreference;

/** The settings of a user's account. */
public class AccountSettings {

    protected TranslationPreference translationPreference;

    public AccountSettings() {
    }

    public AccountSettings(TranslationPreference translationPreference) {
        this.translationPreference = translationPreference;
    }

    public TranslationPreference getTranslationPreference() {
        return translationPreference;
    }
}
