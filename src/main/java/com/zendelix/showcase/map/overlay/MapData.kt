package com.zendelix.showcase.map.overlay

/** What the map shows of the contents: the ids of the map content options that are switched on. */
class MapData(val selectedOptionIds: Set<String>)
