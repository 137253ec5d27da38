package com.zendelix.sdk.objects.buddybeacon;

import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

/** A community user who follows the beacon or is followed: id, names and profile image. */
public class Buddy {
    private String id;
    private String firstName;
    private String lastName;
    private OoiSnippet primaryImage;

    public Buddy() {
    }

    public Buddy(String id, String firstName, String lastName) {
        this.id = id;
        this.firstName = firstName;
        this.lastName = lastName;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public OoiSnippet getPrimaryImage() {
        return primaryImage;
    }
}
