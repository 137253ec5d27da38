package com.zendelix.sdk.api.project;

import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.api.BaseApi;

import java.util.Locale;

/** The base of the project's API. */
public abstract class ProjectApi extends BaseApi {

    public ProjectApi(OABase oa, Configuration configuration) {
        super(oa, configuration);
    }

    /** The language code of the locale, "en" when it has none. */
    public static String getLanguageFromLocale(Locale locale) {
        String language = locale != null ? locale.getLanguage() : "";
        return language.isEmpty() ? "en" : language;
    }
}
