package com.zendelix.sdk.objects.buddybeacon;

import com.zendelix.sdk.objects.ApiLocation;

/** A position that a buddy's beacon sent: who, where and when (epoch ms). */
public class BuddyBeaconMessage {
    private Buddy buddy;
    private ApiLocation point;
    private long time;

    public Buddy getBuddy() {
        return buddy;
    }

    public ApiLocation getPoint() {
        return point;
    }

    public long getTime() {
        return time;
    }
}
