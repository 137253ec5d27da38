package com.zendelix.sdk;

import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.MediaValue;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.project.CmsProjectSettings;
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse;
import com.zendelix.sdk.objects.project.map.MapConfiguration;

import java.io.InputStream;
import java.util.List;

/** The project's settings, map configuration, portal pages and flight views. */
public interface ProjectModuleX {

    enum PortalPage {
        IMPRINT, PRIVACY, TERMS_AND_CONDITIONS, IMAGE_HANDLING, MAP_COPYRIGHT, CUSTOMER_INFORMATION,
        RIGHT_OF_REVOCATION, TERMS_OF_PAYMENT, PRO, COMMUNITY
    }

    /** Gives flight URLs and videos; an app may put its own in front of the server's. */
    interface DataSource {
        BaseRequest<String> flight3DUrl(DataSource next, String ooiId, boolean useVR);

        BaseRequest<List<FlightVideoCreationResponse>> requestFlightVideoCreation(DataSource next, String ooiId, String ooiType, String projectMapFilename, String audioTrack, boolean useLightVersion, boolean publishOnYoutube, int directDownload);
    }

    BaseRequest<MapConfiguration> mapConfiguration();

    BaseRequest<MapConfiguration> mapConfiguration(CachingOptions cachingOptions);

    BaseRequest<CmsProjectSettings> cmsProjectSettings();

    BaseRequest<CmsProjectSettings> cmsProjectSettings(CachingOptions cachingOptions);

    BaseRequest<String> flight3DUrl(String ooiId, boolean useVR);

    BaseRequest<InputStream> portalPage(PortalPage page);

    BaseRequest<InputStream> portalPage(PortalPage page, CachingOptions cachingOptions);

    String portalPageUrl(PortalPage page);

    String inquireUrl(OoiSnippet ooi);

    BaseRequest<List<FlightVideoCreationResponse>> requestFlightVideoCreation(String ooiId, String ooiType, String projectMapFilename, String audioTrack, boolean useLightVersion, boolean publishOnYoutube, int directDownload);

    /** The music a flight video may carry: title, name for the order and preview URL of each track. */
    BaseRequest<List<MediaValue>> flightVideoMusic();
}
