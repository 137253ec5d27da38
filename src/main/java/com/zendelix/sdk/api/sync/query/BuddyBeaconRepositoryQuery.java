package com.zendelix.sdk.api.sync.query;

import java.io.Serializable;

/** A query of the beacons of the buddies who let the signed-in user follow them. */
public class BuddyBeaconRepositoryQuery implements Serializable {

    private BuddyBeaconRepositoryQuery() {
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        public BuddyBeaconRepositoryQuery build() {
            return new BuddyBeaconRepositoryQuery();
        }
    }
}
