/*
 * Loads GeoJSON feature collections for navigation by sending HTTP POST requests to a
 * map/v1/navigation endpoint on a host picked at random. One path serializes a given GeoJson
 * object and sends it as the request body. The other path loads by id: when an external DataSource
 * was given at construction it is asked first, and the inner RemoteDataSource is used when that
 * yields null. Every request URL carries the configured API key, language code and project id,
 * followed by the parameters of the NavigationQuery.
 */
package com.zendelix.sdk.api.navigation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.NavigationModule;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.BaseApiX;
import com.zendelix.sdk.api.Block;
import com.zendelix.sdk.api.ChainedOptionalRequest;
import com.zendelix.sdk.api.ChainedRequest;
import com.zendelix.sdk.api.ContentsAnswer;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.RequestFactoryX;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.Locale;
import java.util.Random;

import okhttp3.Request;

/**
 * Can be used to load GeoJSON objects with guiding and other metadata to support
 * navigational purposes.
 */
public class NavigationApi extends BaseApiX implements NavigationModule {

	/**
	 * The %d is filled by getAuthority with a number from 0 to 3, giving one of four hosts such as
	 * "w0.zendelix.com".
	 */
	private static final String AUTHORITY_TEMPLATE = "w%d.zendelix.com";

	/**
	 * Shared by all calls on this instance and read only by getAuthority to pick a host.
	 */
	private final Random mRandom = new Random();
	/**
	 * An inner class, so it can reach createBaseRequest and the URL helpers of this instance; it
	 * is used either directly or as the fallback behind the external source.
	 */
	private final DataSource mRemoteDataSource = new RemoteDataSource();

	/**
	 * May be null, in which case id-based loads go straight to the remote source.
	 */
	private final DataSource mExternalDataSource;

	/**
	 * Public constructor
	 *
	 * @param oax the OAX instance
	 * @param configuration the {@link Configuration} instance
	 */
	public NavigationApi(OAX oax, Configuration configuration) {
		// Passing null means id-based loads use only the remote source.
		this(oax, configuration, null);
	}

	/**
	 * Public constructor
	 *
	 * @param oax the OAX instance
	 * @param configuration the {@link Configuration} instance
	 * @param dataSource an optional {@link DataSource} implementation
	 */
	public NavigationApi(OAX oax, Configuration configuration, DataSource dataSource) {
		super(oax, configuration);

		this.mExternalDataSource = dataSource;
	}

	@Override
	public BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(GeoJson geoJson, NavigationQuery navigationQuery) {
		return loadNavigationGeoJson(geoJson, navigationQuery, null);
	}

	@Override
	public BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(GeoJson geoJson, NavigationQuery navigationQuery, CachingOptions cachingOptions) {
		// The result of geoJson.asJson() is wrapped in a request through util().block, and the
		// chained request below receives that string.
		BaseRequest<String> geoJsonSource = getOAX().util().block(new Block<String>() {
			@Override
			public String get() {
				return geoJson.asJson();
			}
		});

		return new ChainedRequest<String, GeoJsonFeatureCollection>(geoJsonSource) {
			@Override
			public BaseRequest<GeoJsonFeatureCollection> with(String result) {
				// The JSON string becomes the POST body, and no id or token is added, unlike the
				// id-based path.
				return RequestFactory.createSingleResultRequest(createBaseRequest(
					createNavigationGeoJsonRequest(result, navigationQuery),
					new TypeReference<Response<ContentsAnswer<GeoJsonFeatureCollection>, GeoJsonFeatureCollection>>() {},
					cachingOptions));
			}
		};
	}

	@Override
	public BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(final String id, NavigationQuery navigationQuery) {
		return loadNavigationGeoJson(id, navigationQuery, null);
	}

	@Override
	public BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(final String id, NavigationQuery navigationQuery, CachingOptions cachingOptions) {
		if (mExternalDataSource != null) {
			// Chain the external and the remote data source
			BaseRequest<GeoJsonFeatureCollection> sourceRequest;

			// The remote source is handed over as parent, so an external implementation can
			// delegate to it itself.
			sourceRequest = mExternalDataSource.loadNavigationGeoJson(
				mRemoteDataSource,
				id,
				navigationQuery,
				cachingOptions);

			return new ChainedOptionalRequest<GeoJsonFeatureCollection, GeoJsonFeatureCollection>(sourceRequest) {

				@Override
				public BaseRequest<GeoJsonFeatureCollection> with(GeoJsonFeatureCollection result) {
					if (result != null) {
						return RequestFactory.createResultRequest(result);
					}

					// Reached when the external source produced null; parent is null because the
					// remote source has nothing to fall back on.
					return mRemoteDataSource.loadNavigationGeoJson(
						null,
						id,
						navigationQuery,
						cachingOptions);
				}
			};
		}

		return mRemoteDataSource.loadNavigationGeoJson(
			null,
			id,
			navigationQuery,
			cachingOptions);
	}

	@Override
	public CachingOptions getDefaultCachingOptions() {
		// Pairs maxStale 900 with the UPDATE policy, whereas NearbyApi uses UPDATE_BACKGROUND.
		return CachingOptions.builder().maxStale(900).policy(CachingOptions.Policy.UPDATE).build();
	}

	//------------------------------------------------------------------------------
	// Internal/private classes

	private class RemoteDataSource implements DataSource {

		@Override
		public BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(DataSource parent, final String id, final NavigationQuery navigationQuery, final CachingOptions cachingOptions) {
			// id must be non-null; only all-digit ids such as "12345" reach the network, while
			// "abc" or an empty string fall through to a null result.
			if (id.matches("[0-9]+")) {
				// A session is optional: with one, its token is added to the URL; without one, the
				// token is null and is left out.
				return RequestFactoryX.createOptionalSessionBasedRequest(getOAX(), (Session session) ->
					RequestFactory.createSingleResultRequest(createBaseRequest(
						createNavigationGeoJsonRequest(id, session != null ? session.getToken() : null, navigationQuery),
						new TypeReference<Response<ContentsAnswer<GeoJsonFeatureCollection>, GeoJsonFeatureCollection>>() {},
						cachingOptions)));
			}

			// A request whose result is null, which in the chained path becomes the final result
			// after the external source also gave null.
			return new ResultRequest<>((GeoJsonFeatureCollection) null);
		}

	}

	//------------------------------------------------------------------------------
	// Internal/private methods

	private Request createNavigationGeoJsonRequest(String id, String token, NavigationQuery navigationQuery) {
		UriBuilder uriBuilder = getMapUriBuilder();
		uriBuilder.appendQueryParameter("id", id);

		if (token != null) {
			uriBuilder.appendQueryParameter("token", token);
		}

		// Query parameters are appended after id and token, and the POST carries no body.
		return createHttpPost(navigationQuery.appendAsParams(uriBuilder));
	}

	private Request createNavigationGeoJsonRequest(String json, NavigationQuery navigationQuery) {
		UriBuilder uriBuilder = getMapUriBuilder();

		// The serialized GeoJSON is sent as the POST body next to the query parameters.
		return createHttpPost(navigationQuery.appendAsParams(uriBuilder), json);
	}

	private UriBuilder getMapUriBuilder() {
		return new UriBuilder().scheme("https")
			.authority(getAuthority())
			.appendPath("map")
			.appendPath("v1")
			.appendPath("navigation")
			.appendQueryParameter("key", getConfiguration().getApiKey())
			.appendQueryParameter("languageCode", getConfiguration().getLocale().getLanguage())
			.appendQueryParameter("proj", getConfiguration().getProjectId());
	}

	private String getAuthority() {
		// nextInt(4) yields 0 to 3, spreading requests across the four hosts at random. For
		// example, 2 gives "w2.zendelix.com". Locale.ENGLISH keeps the digit ASCII whatever
		// the default locale is.
		int part = mRandom.nextInt(4);
		return String.format(Locale.ENGLISH, AUTHORITY_TEMPLATE, part);
	}

}
