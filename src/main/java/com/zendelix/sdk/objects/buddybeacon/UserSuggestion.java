package com.zendelix.sdk.objects.buddybeacon;

/** A community user found by the user search: id, names and the id of the profile image. */
public class UserSuggestion {
    private String id;
    private String firstName;
    private String lastName;
    private String primaryImage;

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPrimaryImage() {
        return primaryImage;
    }
}
