package com.zendelix.sdk.objects.ooi;

/** Labels of a content. */
public enum Label {
    PLAN, PREMIUM
}
