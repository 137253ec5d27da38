package com.zendelix.sdk.objects.ooi.verbose;

/** A challenge in full. */
public class Challenge extends OoiDetailed {
}
