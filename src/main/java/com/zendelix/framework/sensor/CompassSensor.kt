/*
 * Turns rotation vector readings into heading, pitch and roll for the screen as it is currently
 * turned, and passes them to each registered CompassListener. The listener list drives the sensor:
 * it is registered with the SensorManager when the first listener arrives and released when the
 * last one leaves. Accuracy arrives in a separate callback and is stored for later readings.
 */
package com.zendelix.framework.sensor

import android.app.Activity
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.view.Surface

/**
 * The device heading from the rotation vector sensor, corrected for the display rotation and
 * handed to the registered listeners; the sensor is listened to while any listener is registered.
 */
class CompassSensor private constructor(private val activity: Activity?) : SensorEventListener {

    interface CompassListener {
        /** [degrees] from north (0 to 359), pitch and roll in degrees, the sensor's accuracy. */
        fun onOrientationChanged(degrees: Int, pitch: Float, roll: Float, accuracy: Int)
    }

    /**
     * Null without an activity, and then register and unregister never touch any sensor.
     */
    private val sensorManager = activity?.getSystemService(Context.SENSOR_SERVICE) as? SensorManager
    private val listeners = mutableListOf<CompassListener>()
    private var accuracy = SensorManager.SENSOR_STATUS_UNRELIABLE

    fun register(listener: CompassListener) {
        // Only the first listener starts the sensor; a device without a rotation vector sensor
        // gets no readings.
        if (listeners.isEmpty()) {
            sensorManager?.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
                sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
            }
        }
        if (listener !in listeners) listeners.add(listener)
    }

    fun unregister(listener: CompassListener) {
        listeners.remove(listener)
        if (listeners.isEmpty()) sensorManager?.unregisterListener(this)
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        this.accuracy = accuracy
    }

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        val remapped = FloatArray(9)
        @Suppress("DEPRECATION")
        when (activity?.windowManager?.defaultDisplay?.rotation ?: Surface.ROTATION_0) {
            // The axes are swapped so the heading refers to the top of the screen as displayed.
            Surface.ROTATION_90 -> SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_Y, SensorManager.AXIS_MINUS_X, remapped)
            Surface.ROTATION_180 -> SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_X, SensorManager.AXIS_MINUS_Y, remapped)
            Surface.ROTATION_270 -> SensorManager.remapCoordinateSystem(rotation, SensorManager.AXIS_MINUS_Y, SensorManager.AXIS_X, remapped)
            else -> rotation.copyInto(remapped)
        }
        val orientation = SensorManager.getOrientation(remapped, FloatArray(3))
        // The azimuth runs from -180 to 180 degrees; toInt cuts toward zero, then adding 360 and
        // taking the remainder gives 0 to 359, e.g. -90.7 becomes -90 and then 270.
        val degrees = (Math.toDegrees(orientation[0].toDouble()).toInt() + 360) % 360
        val pitch = Math.toDegrees(orientation[1].toDouble()).toFloat()
        val roll = Math.toDegrees(orientation[2].toDouble()).toFloat()
        // A copy is iterated so a listener may unregister itself inside the callback.
        listeners.toList().forEach { it.onOrientationChanged(degrees, pitch, roll, accuracy) }
    }

    companion object {
        /** Without an activity there is no sensor, and no heading is reported. */
        @JvmStatic
        fun create(activity: Activity?): CompassSensor = CompassSensor(activity)
    }
}
