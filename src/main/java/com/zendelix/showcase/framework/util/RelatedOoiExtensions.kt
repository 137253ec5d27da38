package com.zendelix.showcase.framework.util

import com.zendelix.sdk.objects.ooi.RelatedOoi
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet

/** The reference to this content that its contributions are made to. */
fun OoiSnippet.toRelatedOoi(): RelatedOoi = RelatedOoi(id, type)
