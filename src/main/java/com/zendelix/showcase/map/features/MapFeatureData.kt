package com.zendelix.showcase.map.features

/** The map's features: the layers it draws, with their labels in [language]. */
class MapFeatureData(val layers: List<String>, val language: String?)
