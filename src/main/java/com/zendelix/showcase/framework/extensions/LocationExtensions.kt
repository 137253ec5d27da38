package com.zendelix.showcase.framework.extensions

import android.location.Location
import com.mapbox.mapboxsdk.geometry.LatLng
import com.zendelix.sdk.objects.ApiLocation

/** The point for the map. */
fun ApiLocation.asLatLng(): LatLng = LatLng(latitude, longitude)

/** The fix as the SDK's point, with its altitude if it has one. */
fun Location.toApiLocation(): ApiLocation = ApiLocation(latitude, longitude, if (hasAltitude()) altitude else null)
