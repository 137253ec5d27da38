package com.zendelix.sdk.objects.ooi.snippet;

/** A challenge in short. */
public class ChallengeSnippet extends OoiSnippet {
}
