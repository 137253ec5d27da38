package com.zendelix.showcase.architecture.model

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The contents found for a search [query]. */
class SearchResult(val query: String, val snippets: List<OoiSnippet>)
