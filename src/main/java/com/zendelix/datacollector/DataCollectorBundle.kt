package com.zendelix.datacollector

/**
 * One snapshot of a recording's live statistics, built by [DataCollector]: distances in m, speeds in m/s,
 * altitudes in m and times in ms.
 */
class DataCollectorBundle {
    var totalAscent = 0.0
    var totalDescent = 0.0
    var totalDistance = 0.0
    var movedDistance = 0.0
    var minAltitude = 0.0
    var maxAltitude = 0.0
    var currentAltitude = 0.0
    var currentSpeed = 0.0
    var maxSpeed = 0.0
    var averageSpeed = 0.0
    var totalAverageSpeed = 0.0
    var acceleration = 0.0
    var minutesPerMeter = 0.0
    var averageMinutesPerMeter = 0.0
    var metersPerMinute = 0.0
    var averageMetersPerMinute = 0.0
    var climbRate = 0.0
    var latitude = 0.0
    var longitude = 0.0
    var bearing = 0f
    var gpsAccuracy = 0f
    var gpsSignalStrength = 0
    var trackedMilliseconds = 0L
    var recordedMilliseconds = 0L
    var movedMilliseconds = 0L
    var pausedMilliseconds = 0L
    var pausedSinceMilliseconds = 0L
    var lowSpeed = true
    var moving = false
}
