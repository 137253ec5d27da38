package com.zendelix.sdk.objects.ooi;

/** The community user who made a content. */
public class Author {
    private String username;

    public String getUsername() {
        return username;
    }
}
