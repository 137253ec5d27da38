package com.zendelix.sdk.objects.buddybeacon;

/** The beacon of a buddy I follow, with the latest position it sent. */
public class BuddyBeacon {
    private String id;
    private BuddyBeaconMessage message;

    public String getId() {
        return id;
    }

    public BuddyBeaconMessage getMessage() {
        return message;
    }
}
