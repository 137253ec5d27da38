package com.zendelix.showcase.framework.util

import com.zendelix.sdk.objects.geojson.edit.Segment

/** Builders of segment metas. */
object SegmentMetaBuilders {

    /** A builder that starts from a copy of the given meta, or from an empty one. */
    @JvmStatic
    fun metaBuilder(meta: Segment.Meta?): Segment.Meta.Builder = meta?.newBuilder() ?: Segment.Meta.Builder()
}
