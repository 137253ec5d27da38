/*
 * Serves recommended content near a POI as pageable requests. Each recommends method builds a
 * chained pager. For each page, its id provider calls findIds with a block query for that page's
 * count and start index, and its data provider then loads snippets or detailed objects for those
 * ids through the contents module. findIds first asks the nearby data source from the
 * configuration, and falls back to the inner NearbyDataSource. That source sends a GET to
 * poi/{id}/nearby/{categories}. A query without an id yields null instead of a request.
 */
package com.zendelix.sdk.api.nearby;

import com.fasterxml.jackson.core.type.TypeReference;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.ContentsModule;
import com.zendelix.sdk.OABase;
import com.zendelix.sdk.PageableRequest;
import com.zendelix.sdk.api.BaseApi;
import com.zendelix.sdk.api.ChainedOptionalRequest;
import com.zendelix.sdk.api.IdListAnswer;
import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.TransformRequest;
import com.zendelix.sdk.api.contents.NearbyModule;
import com.zendelix.sdk.api.contents.NearbyQuery;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed;
import com.zendelix.sdk.paging.Pager;
import com.zendelix.sdk.utils.UriBuilder;

import java.util.List;

import okhttp3.Request;

/**
 * Can be used to load the recommended contents.
 */
public class NearbyApi extends BaseApi implements NearbyModule {

	/**
	 * An inner class, so it can use createBaseRequest and createNearbyContentRequest of this
	 * instance.
	 */
	private final DataSource mRemoteDataSource = new NearbyDataSource();

	/**
	 * Public constructor
	 *
	 * @param oa the OA instance
	 * @param configuration the {@link Configuration} instance
	 */
	public NearbyApi(OABase oa, Configuration configuration) {
		super(oa, configuration);
	}

	/**
	 * Sets this API's configuration on the module returned by contents() before each use, so
	 * content loads follow the same configuration as the id lookup.
	 */
	private ContentsModule getContentsModule() {
		ContentsModule contentsModule = getOA().contents();
		contentsModule.setConfiguration(getConfiguration());

		return contentsModule;
	}

	@Override
	public PageableRequest<OoiSnippet> recommendsOoiSnippets(final NearbyQuery query, final CachingOptions cachingOptions) {
		// This function currently only works for POI IDs
		if (query.mId == null) {
			// Callers get null rather than a request and must check for it.
			return null;
		}

		// query.getCount() is passed to the pager as its count, and each page's ids are resolved
		// before its contents are loaded.
		return RequestFactory.createChainedPagerRequest(query.getCount(), new Pager.DataProvider<OoiSnippet>() {
			@Override
			public BaseRequest<List<OoiSnippet>> provideRequest(List<String> ids) {
				return getContentsModule().loadOoiSnippets(ids, cachingOptions);
			}
		}, new Pager.IdProvider<IdListResponse>() {
			@Override
			public BaseRequest<IdListResponse> provideRequest(int count, int startIndex) {
				// Each page first fetches ids for its start index and count, then the data provider
				// loads the contents for exactly those ids.
				return findIds(query.newBlockQuery(count, startIndex), cachingOptions);
			}
		});
	}

	@Override
	public PageableRequest<OoiDetailed> recommendsOoi(final NearbyQuery query, final CachingOptions cachingOptions) {
		// This function currently only works for POI IDs
		if (query.mId == null) {
			return null;
		}

		return RequestFactory.createChainedPagerRequest(query.getCount(), new Pager.DataProvider<OoiDetailed>() {
			@Override
			public BaseRequest<List<OoiDetailed>> provideRequest(List<String> ids) {
				// Differs from recommendsOoiSnippets only here, loading full objects through
				// loadOois instead of snippets.
				return getContentsModule().loadOois(ids, cachingOptions);
			}
		}, new Pager.IdProvider<IdListResponse>() {
			@Override
			public BaseRequest<IdListResponse> provideRequest(int count, int startIndex) {
				return findIds(query.newBlockQuery(count, startIndex), cachingOptions);
			}
		});
	}

	public BaseRequest<IdListResponse> findIds(final NearbyQuery query, final CachingOptions cachingOptions) {
		// Read from the configuration on every call, so a data source set later takes effect on
		// the next lookup; NavigationApi fixes its source at construction.
		DataSource externalDataSource = getConfiguration().getNearbyDataSource();
		if (externalDataSource != null) {
			// Chain the external and the remote data source
			BaseRequest<IdListResponse> sourceRequest;

			sourceRequest = externalDataSource.recommendsRequest(
				mRemoteDataSource,
				query,
				cachingOptions);

			return new ChainedOptionalRequest<IdListResponse, IdListResponse>(sourceRequest) {

				@Override
				public BaseRequest<IdListResponse> with(IdListResponse result) {
					if (result != null) {
						return RequestFactory.createResultRequest(result);
					}

					// Reached when the external source produced null; the remote source gets no
					// parent.
					return mRemoteDataSource.recommendsRequest(
						null,
						query,
						cachingOptions);
				}
			};
		}

		return mRemoteDataSource.recommendsRequest(
			null,
			query,
			cachingOptions);
	}

	@Override
	public CachingOptions getDefaultCachingOptions() {
		// Uses the UPDATE_BACKGROUND policy with maxStale 900.
		return CachingOptions.builder().maxStale(900).policy(CachingOptions.Policy.UPDATE_BACKGROUND).build();
	}

	public Request createNearbyContentRequest(NearbyQuery query) {
		// Categories are joined into a single path segment, so "hotel" and "restaurant" with id
		// "123" give …/poi/123/nearby/hotel,restaurant.
		String ooiTypes = UriBuilder.joinTokens(",", query.mCategories);

		UriBuilder uriBuilder = getBaseUriBuilder(true)
			.appendPath("poi")
			.appendPath(query.mId)
			.appendPath("nearby")
			.appendPath(ooiTypes);

		return createHttpGet(query.appendAsParams(uriBuilder));
	}

	//------------------------------------------------------------------------------
	// Internal/private classes

	private class NearbyDataSource implements DataSource {

		@Override
		public BaseRequest<IdListResponse> recommendsRequest(DataSource parent, final NearbyQuery query, final CachingOptions cachingOptions) {
			// query.mId must be non-null here; only all-digit ids produce a network request.
			if (query.mId.matches("[0-9]+")) {
				BaseRequest<IdListAnswer> sourceRequest = RequestFactory.createSingleResultRequest(createBaseRequest(
					createNearbyContentRequest(query),
					new TypeReference<Response<IdListAnswer, IdListAnswer>>() {},
					cachingOptions));

				// An identity transform: the answer is returned unchanged as the response type,
				// which compiles only because IdListAnswer is assignable to IdListResponse.
				return new TransformRequest<IdListAnswer, IdListResponse>(sourceRequest) {
					@Override
					public IdListResponse to(IdListAnswer idListAnswer) {
						return idListAnswer;
					}
				};
			}

			// Ids that are not numeric give a request whose result is null.
			return new ResultRequest<>((IdListResponse) null);
		}

	}

}
