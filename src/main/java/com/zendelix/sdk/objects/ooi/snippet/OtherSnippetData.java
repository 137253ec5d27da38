package com.zendelix.sdk.objects.ooi.snippet;

/** What an {@link OtherSnippet} shows, which is no content of the project. */
public interface OtherSnippetData {
}
