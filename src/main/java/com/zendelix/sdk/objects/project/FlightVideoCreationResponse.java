package com.zendelix.sdk.objects.project;

/** The server's receipt of a flight video order. */
public class FlightVideoCreationResponse {
    private String id;
    private String status;
    private String title;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getTitle() {
        return title;
    }
}
