package com.zendelix.datacollector

import android.content.Context
import android.location.Location
import java.io.File

/**
 * Developer mode: appends each raw fix that [DataCollector] accepts for checking to
 * files/location_log.csv (time, latitude, longitude, altitude, accuracy, speed, bearing, stored points,
 * smoothed altitude).
 */
class LocationRecorder(context: Context) {

    private val file = File(context.filesDir, "location_log.csv")

    fun record(location: Location, locations: List<Location>, averageAltitude: Float) {
        file.appendText(listOf(location.time, location.latitude, location.longitude, location.altitude, location.accuracy,
                location.speed, location.bearing, locations.size, averageAltitude).joinToString(",", postfix = "\n"))
    }
}
