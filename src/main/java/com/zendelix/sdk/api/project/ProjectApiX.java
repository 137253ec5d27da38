/*
 * Builds the project-level requests and URLs: map configuration, CMS settings, portal pages, the
 * inquiry dialog, 3D flight URLs, flight video creation and flight video music. For 3D URLs and
 * video creation, an optional external data source is asked first and is handed the inner
 * RemoteDataSource as its next source. When it yields null, a chained request falls back to
 * RemoteDataSource. That source accepts only all-digit ooi ids and takes the auth token from the
 * current session: the session is optional for URLs but needed before a video POST is built.
 * Portal page URLs combine the base portal builder, a per-page path and a language-specific
 * apiCacheKey.
 */
package com.zendelix.sdk.api.project;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.ProjectModuleX;
import com.zendelix.sdk.api.BaseApiX;
import com.zendelix.sdk.api.ChainedOptionalRequest;
import com.zendelix.sdk.api.ContentsAnswer;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.RequestFactoryX;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.TransformRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.community.CommunityResult;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.ooi.MediaValue;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.project.CmsProjectSettings;
import com.zendelix.sdk.objects.project.FlightVideoCreationResponse;
import com.zendelix.sdk.objects.project.map.MapConfiguration;
import com.zendelix.sdk.utils.UriBuilder;

import java.io.InputStream;
import java.util.List;

import okhttp3.Request;

public class ProjectApiX extends ProjectApi implements ProjectModuleX {

  /**
   * Used both as the path segment of the map configuration URL and as the prefix of its
   * apiCacheKey.
   */
  private static final String MAP_CONFIG_PATH = "mapConfig.json";
  /**
   * Always the inner RemoteDataSource; it is the last fallback and ignores any next source it is
   * given.
   */
  private final DataSource mRemoteDataSource;
  /**
   * Null when built with the two-argument constructor, and then every request goes straight to the
   * remote source.
   */
  private final DataSource mExternalDataSource;

  public ProjectApiX(OABase oa, Configuration config) {
    this(oa, config, null);
  }

  public ProjectApiX(OABase oa, Configuration config, DataSource externalDataSource) {
    super(oa, config);
    mRemoteDataSource = new RemoteDataSource();
    mExternalDataSource = externalDataSource;
  }

  @Override
  public CachingOptions getDefaultCachingOptions() {
    // 60*60*24*7 = 604800, one week in seconds; portalPage and flightVideoMusic use these options
    // when the caller gives none.
    return CachingOptions.builder()
      .maxStale(60 * 60 * 24 * 7) // one week
      .policy(CachingOptions.Policy.UPDATE_BACKGROUND)
      .build();
  }

  @Override
  public BaseRequest<MapConfiguration> mapConfiguration() {
    // Passes null unchanged; unlike portalPage, mapConfiguration does not substitute the default
    // caching options itself.
    return mapConfiguration(null);
  }

  @Override
  public BaseRequest<MapConfiguration> mapConfiguration(CachingOptions cachingOptions) {
    // The session may be absent; the creator still runs, and the session only changes the auth
    // header and the cache key of the map configuration GET.
    return RequestFactoryX.createOptionalSessionBasedRequest((OAX) getOA(), new RequestFactoryX.SessionRequestCreator<MapConfiguration>() {
      @Override
      public BaseRequest<MapConfiguration> request(Session session) {
        return RequestFactory.createSingleResultRequest(createBaseRequest(createMapConfigurationRequest(session), new TypeReference<MapConfiguration>() {}, cachingOptions));
      }
    });
  }

  @Override
  public BaseRequest<CmsProjectSettings> cmsProjectSettings() {
    return cmsProjectSettings(null);
  }

  @Override
  public BaseRequest<CmsProjectSettings> cmsProjectSettings(CachingOptions cachingOptions) {
    // Fallback options when the caller passes null: maxStale -1 with policy UPDATE, and stale data
    // is not allowed before failing.
    CachingOptions caching = cachingOptions != null ? cachingOptions : CachingOptions.builder()
      .maxStale(-1)
      .policy(CachingOptions.Policy.UPDATE)
      .allowStaleDataBeforeFailing(false)
      .build();

    // The answer is parsed as a Response wrapping ContentsAnswer entries, and
    // createSingleResultRequest reduces it to one CmsProjectSettings.
    return RequestFactory.createSingleResultRequest(createBaseRequest(createCmsProjectSettingsRequest(), new TypeReference<Response<ContentsAnswer<CmsProjectSettings>, CmsProjectSettings>>() {}, caching));
  }

  @Override
  public BaseRequest<String> flight3DUrl(String ooiId, boolean useVR) {
    // In case we have an external data source, try if it provides extended URL:
    if (mExternalDataSource != null) {
      // The external source receives the remote source as its next source, so it may build on the
      // default URL itself.
      BaseRequest<String> externalRequest = mExternalDataSource.flight3DUrl(mRemoteDataSource, ooiId, useVR);

      // Once the external request finishes, with() chooses the follow-up request based on its
      // result.
      return new ChainedOptionalRequest<String, String>(externalRequest) {
        @Override
        public BaseRequest<String> with(String result) {
          // A non-null external URL is returned as is; only null makes the remote source build the
          // default URL, with no next source given.
          if (result != null) {
            /* We got an URL from the delegate → return new request with this single result. */
            return RequestFactory.createResultRequest(result);
          }
          else {
            /* Create request to our remote data source that will create a default URL. */
            return mRemoteDataSource.flight3DUrl(
              null,
              ooiId,
              useVR);
          }
        }
      };
    }
    else {
      /* Create request to remote data source that will create a default URL. */
      return mRemoteDataSource.flight3DUrl(
        null,
        ooiId,
        useVR);
    }
  }

  /**
   * Creates a URL to the 3D-view of this ooi.
   *
   * @param ooiId the ooi id
   * @param useVR whether VR is selected
   * @param authToken the authentication token
   * @return the static URL to the portal 3D-view
   */
  private String createFlight3DUrl(String ooiId, boolean useVR, String authToken) {
    // Example: ooiId "123", useVR true and token "abc" give the base portal URL plus
    // app-fly-ooi.html?i=123&vr=1&token=abc.
    UriBuilder uriBuilder = getBasePortalUriBuilder()
      .appendPath("app-fly-ooi.html")
      .appendQueryParameter("i", ooiId);

    if (useVR) {
      uriBuilder.appendQueryParameter("vr", "1");
    }

    // Only a signed-in session supplies a token; without one the URL carries just the id and the
    // optional vr flag.
    if (authToken != null) {
      uriBuilder.appendQueryParameter("token", authToken);
    }

    return uriBuilder.build().toString();
  }

  @Override
  public BaseRequest<InputStream> portalPage(PortalPage page) {
    return portalPage(page, null);
  }

  @Override
  public BaseRequest<InputStream> portalPage(PortalPage page, CachingOptions cachingOptions) {
    return createHttpStreamRequest(createPortalPageRequest(page), cachingOptions);
  }

  @Override
  public String portalPageUrl(PortalPage page) {
    UriBuilder builder = portalPageUrlBuilder(page);
    // Null when the page has no path in pathForPortalPage.
    return builder != null ? builder.build().toString() : null;
  }

  @Override
  public String inquireUrl(OoiSnippet ooi) {
    // ooi must be non-null because its id is read directly; no token or VR flag is added here,
    // unlike the 3D URL.
    UriBuilder uriBuilder = getBasePortalUriBuilder();
    uriBuilder.appendPath("app-touchpoint-dialog.html");
    uriBuilder.appendQueryParameter("i", ooi.getId());
    return uriBuilder.build().toString();
  }

  @Override
  public BaseRequest<List<FlightVideoCreationResponse>> requestFlightVideoCreation(
    String ooiId,
    String ooiType,
    String projectMapFilename,
    String audioTrack,
    boolean useLightVersion,
    boolean publishOnYoutube,
    int directDownload) {

    // Same external-first, remote-fallback chain as flight3DUrl, but the result is the list of
    // creation responses.
    if (mExternalDataSource != null) {
      BaseRequest<List<FlightVideoCreationResponse>> externalRequest =
        mExternalDataSource.requestFlightVideoCreation(mRemoteDataSource, ooiId, ooiType, projectMapFilename, audioTrack, useLightVersion, publishOnYoutube, directDownload);

      return new ChainedOptionalRequest<List<FlightVideoCreationResponse>, List<FlightVideoCreationResponse>>(externalRequest) {
        @Override
        public BaseRequest<List<FlightVideoCreationResponse>> with(List<FlightVideoCreationResponse> result) {
          if (result != null) {
            /* We got a result from the delegate → return new request with this single result. */
            return RequestFactory.createResultRequest(result);
          }
          else {
            /* Create request to our remote data source that will request the video creation. */
            return mRemoteDataSource.requestFlightVideoCreation(
              null,
              ooiId,
              ooiType,
              projectMapFilename,
              audioTrack,
              useLightVersion,
              publishOnYoutube,
              directDownload);
          }
        }
      };
    }
    else {
      /* Create request to remote data source that will request the video creation. */
      return mRemoteDataSource.requestFlightVideoCreation(
        null,
        ooiId,
        ooiType,
        projectMapFilename,
        audioTrack,
        useLightVersion,
        publishOnYoutube,
        directDownload);
    }
  }

  @Override
  public BaseRequest<List<MediaValue>> flightVideoMusic() {
    // GET on the base API URL plus flightvideo/music with the one-week default caching; the whole
    // list is returned rather than a single result.
    return createBaseRequest(createHttpGet(getBaseUriBuilder().appendPath("flightvideo").appendPath("music")),
      new TypeReference<Response<ContentsAnswer<MediaValue>, MediaValue>>() {}, getDefaultCachingOptions());
  }

  private UriBuilder portalPageUrlBuilder(PortalPage page) {
    String path = pathForPortalPage(page);
    // The cache key joins path and language, e.g. app-imprint.html-en if the language is en, so
    // each language is cached separately.
    return path != null ? getBasePortalUriBuilder()
      .appendPath(path)
      .appendQueryParameter("inlineScripts", "true")
      .appendQueryParameter("apiCacheKey", path + "-" + ProjectApiX.getLanguageFromLocale(getConfiguration().getLocale()))
      : null;
  }

  private Request createMapConfigurationRequest(Session session) {
    final String fullPath = ProjectApiX.MAP_CONFIG_PATH;
    final UriBuilder builder = getBasePortalUriBuilder()
      .appendPath(fullPath);

    // Null for anonymous access, so the headers are created without a token.
    final String authToken = session != null ? session.getToken() : null;

    // Keys differ per account when signed in, e.g. mapConfig.json-42-en against mapConfig.json-en,
    // so cached configurations of different accounts and of anonymous use stay apart.
    return createHttpGet(builder.appendQueryParameter("apiCacheKey", session != null ? fullPath + "-" + session.getAccountId() + "-" + ProjectApiX.getLanguageFromLocale(getConfiguration().getLocale()) : fullPath + "-" + ProjectApiX.getLanguageFromLocale(getConfiguration().getLocale())),
      RequestFactoryX.createHeaders(authToken));
  }

  private Request createCmsProjectSettingsRequest() {
    return createHttpGet(getBaseUriBuilder().appendPath("settings"));
  }

  private Request createPortalPageRequest(PortalPage page) {
    // Builds the same URL as portalPageUrl, including its apiCacheKey and inlineScripts flag.
    return createHttpGet(portalPageUrlBuilder(page));
  }

  private String pathForPortalPage(PortalPage page) {
    // Each mapped page is an .html file except COMMUNITY; any constant without a case falls
    // through to the null return.
    switch (page) {
      case IMPRINT:
        return "app-imprint.html";
      case PRIVACY:
        return "app-privacy.html";
      case TERMS_AND_CONDITIONS:
        return "app-terms-and-conditions.html";
      case IMAGE_HANDLING:
        return "app-image-handling.html";
      case MAP_COPYRIGHT:
        return "app-map-copyright.html";
      case CUSTOMER_INFORMATION:
        return "app-customer-information.html";
      case RIGHT_OF_REVOCATION:
        return "app-right-of-revocation.html";
      case TERMS_OF_PAYMENT:
        return "app-terms-of-payment.html";
      case PRO:
        return "app-pro.html";
      case COMMUNITY:
        return "community";
    }

    return null;
  }

  private UriBuilder getBasePortalUriBuilder() {
    return BaseApiX.getBasePortalUriBuilder(this);
  }


  /**
   * A null caching argument becomes the one-week background-update defaults.
   */
  private BaseRequest<InputStream> createHttpStreamRequest(Request request, CachingOptions cachingOptions) {
    /* Use default caching options as fallback. */
    return BaseApiX.createHttpStreamRequest(this, request, cachingOptions == null ? getDefaultCachingOptions() : cachingOptions);
  }

  private Request createFlightVideoCreationRequest(
    String authToken,
    String ooiId,
    String ooiType,
    ObjectNode params) {
    // POST to the base API URL plus flightvideo/{ooiType}/{ooiId}, with the token in the headers
    // and params as the body.
    return createHttpPost(
      getBaseUriBuilder()
        .appendPath("flightvideo")
        .appendPath(ooiType)
        .appendPath(ooiId),
      RequestFactoryX.createHeaders(authToken),
      params);
  }

  /**
   * Ends every chain: both methods ignore next and build the request from this API's own URLs.
   */
  private class RemoteDataSource implements DataSource {

    @Override
    public BaseRequest<String> flight3DUrl(DataSource next, final String ooiId, final boolean useVR) {
      /**
       * Validate ooiId → only numeric ooi ids are accepted.
       */
      if (ooiId.matches("[0-9]+")) {
        // The session is optional here; its token is put into the URL only when one exists.
        return RequestFactoryX.createOptionalSessionBasedRequest((OAX) getOA(), session -> {
          return RequestFactory.createResultRequest(
            createFlight3DUrl(
              ooiId,
              useVR,
              session != null ? session.getToken() : null));
        });
      }
      else {
        /**
         * Return empty request without URL.
         */
        return new ResultRequest<>((String) null);
      }
    }

    @Override
    public BaseRequest<List<FlightVideoCreationResponse>> requestFlightVideoCreation(
      DataSource next,
      String ooiId,
      String ooiType,
      String projectMapFilename,
      String audioTrack,
      boolean useLightVersion,
      boolean publishOnYoutube,
      int directDownload) {

      /**
       * Validate ooiId → only numeric ooi ids are accepted.
       */
      if (ooiId.matches("[0-9]+")) {

        // Unlike the 3D URL, this uses a session-based request, so the creator below is the only
        // place the video POST is built.
        BaseRequest communityResultBaseRequest = RequestFactoryX.createSessionBasedRequest(
          (OAX) getOA(),
          new RequestFactoryX.SessionRequestCreator<List<FlightVideoCreationResponse>>() {
            @Override
            public BaseRequest<List<FlightVideoCreationResponse>> request(Session session) {
              // Without a session no POST is built and the creator returns null.
              if (session == null) {
                return null;
              }

              // Example body: title "map", oneMinuteVideo true, publishToYouTube false,
              // directDownload 1; audio is added only when audioTrack is non-null.
              ObjectNode params = ObjectMappers.getSharedMapper().createObjectNode();
              params.put("title", projectMapFilename)
                .put("oneMinuteVideo", useLightVersion)
                .put("publishToYouTube", publishOnYoutube)
                .put("directDownload", directDownload);

              if (audioTrack != null) {
                params.put("audio", audioTrack);
              }

              Request request = createFlightVideoCreationRequest(
                session.getToken(),
                ooiId,
                ooiType,
                params);

              // Creation responses are parsed from a ContentsAnswer list, with maxStale -1 and
              // policy UPDATE.
              return createBaseRequest(
                request,
                new TypeReference<Response<ContentsAnswer<FlightVideoCreationResponse>, FlightVideoCreationResponse>>() {},
                CachingOptions.builder()
                  .maxStale(-1)
                  .policy(CachingOptions.Policy.UPDATE)
                  .build());
            }
          });

        // Unwraps the CommunityResult: the data list is passed on only when there is no error and
        // data is present; otherwise the caller gets null.
        return new TransformRequest<CommunityResult<List<FlightVideoCreationResponse>>, List<FlightVideoCreationResponse>>(communityResultBaseRequest) {
          @Override
          public List<FlightVideoCreationResponse> to(CommunityResult<List<FlightVideoCreationResponse>> input) {
            return input != null && input.getError() == null && input.getData() != null ? input.getData() : null;
          }
        };
      }
      else {
        /**
         * Return empty request without response.
         */
        return new ResultRequest<>((List<FlightVideoCreationResponse>)null);
      }
    }
  }
}
