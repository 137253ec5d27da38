/*
 * Wraps one BuddyBeacon as OtherSnippetData so an OtherSnippet can carry it; the beacon is fixed
 * at construction and only read afterwards.
 */
package com.zendelix.sdk.objects.ooi.snippet;

import com.zendelix.sdk.objects.buddybeacon.BuddyBeacon;

/** A buddy's beacon shown as a snippet. */
public class BuddyBeaconSnippetData implements OtherSnippetData {
    private final BuddyBeacon buddyBeacon;

    public BuddyBeaconSnippetData(BuddyBeacon buddyBeacon) {
        this.buddyBeacon = buddyBeacon;
    }

    public BuddyBeacon getBuddyBeacon() {
        return buddyBeacon;
    }
}
