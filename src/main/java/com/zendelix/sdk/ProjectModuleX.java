package com.zendelix.sdk;

import com.zendelix.sdk.objects.project.CmsProjectSettings;

/** The project's settings. */
public interface ProjectModuleX {

    BaseRequest<CmsProjectSettings> cmsProjectSettings();
}
