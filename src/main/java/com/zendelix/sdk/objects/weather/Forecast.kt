package com.zendelix.sdk.objects.weather

/** The weather forecast of a day or a part of it, shown by its icon. */
class Forecast(val icon: Icon)
