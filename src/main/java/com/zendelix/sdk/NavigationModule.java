package com.zendelix.sdk;

import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.api.navigation.NavigationQuery;
import com.zendelix.sdk.objects.geojson.GeoJson;
import com.zendelix.sdk.objects.geojson.GeoJsonFeatureCollection;

/** The navigation GeoJSON (guidance and metadata) of a route. */
public interface NavigationModule {

    /** Gives navigation GeoJSON; an app may put its own in front of the server's. */
    interface DataSource {
        BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(DataSource parent, String id, NavigationQuery navigationQuery, CachingOptions cachingOptions);
    }

    BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(GeoJson geoJson, NavigationQuery navigationQuery);

    BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(GeoJson geoJson, NavigationQuery navigationQuery, CachingOptions cachingOptions);

    BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(String id, NavigationQuery navigationQuery);

    BaseRequest<GeoJsonFeatureCollection> loadNavigationGeoJson(String id, NavigationQuery navigationQuery, CachingOptions cachingOptions);
}
