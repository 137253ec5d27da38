package com.zendelix.showcase.geo

import android.content.Context
import com.zendelix.sdk.objects.BoundingBox
import de.alpstein.alpregio.Trentino.R

/** Geometry against the project's region (the resource project_region: south, west, north, east in degrees). */
object GeoUtils {

    /** True when the box lies wholly outside the project's region, or has no corners to place it by. */
    @JvmStatic
    fun isOutsideProjectRegion(context: Context?, box: BoundingBox): Boolean {
        val sw = box.southWest ?: return true
        val ne = box.northEast ?: return true
        val region = context?.resources?.getStringArray(R.array.project_region)?.map { it.toDouble() } ?: return false
        val (south, west, north, east) = region
        return ne.latitude < south || sw.latitude > north || ne.longitude < west || sw.longitude > east
    }
}
