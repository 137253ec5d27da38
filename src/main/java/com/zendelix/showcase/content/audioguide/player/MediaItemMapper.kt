/*
 * Builds one progressive media source per media item, in the items' order, all from a single
 * factory wrapping the given data source factory. An empty list gives an empty collection.
 */
package com.zendelix.showcase.content.audioguide.player

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory

/** Turns the guide's media items into sources that load their audio files. */
object MediaItemMapper {

    fun toMediaSources(mediaItems: List<MediaItem>, dataSourceFactory: DefaultDataSourceFactory): Collection<MediaSource> {
        val factory = ProgressiveMediaSource.Factory(dataSourceFactory)
        return mediaItems.map { factory.createMediaSource(it) }
    }
}
