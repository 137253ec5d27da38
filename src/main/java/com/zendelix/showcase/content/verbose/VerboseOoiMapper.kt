package com.zendelix.showcase.content.verbose

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet
import com.zendelix.sdk.objects.ooi.verbose.OoiDetailed

/** The short form of a detailed content, as the views of snippets take it. */
object VerboseOoiMapper {

    /** A detailed content carries all of its snippet, so it serves as its own snippet. */
    @JvmStatic
    fun map(detailed: OoiDetailed?): OoiSnippet? = detailed
}
