package com.zendelix.sdk.objects.weather

/** A day's highest and lowest temperature in degrees Celsius. */
class Temperature(val high: Int, val low: Int)
