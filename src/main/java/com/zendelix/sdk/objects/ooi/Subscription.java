/*
 * Carries one user subscription as plain values read back through getters: the paid content it
 * grants, its Status, the Platform it was bought on, and where it was bought with a name for
 * display. Nothing is checked or derived, so any field may be null.
 */
package com.zendelix.sdk.objects.ooi;

/** A paid subscription of a user: the paid content it gives, its state and where it was bought. */
public class Subscription {

    public enum Status { ACTIVE, CANCELLED, EXPIRED }

    public enum Platform { GOOGLE_PLAY_BILLING, APPLE_STORE, WEB }

    private String payedContentId;
    private Status status;
    private Platform platform;
    private String buyPlace;
    private String buyPlaceDisplayName;

    /**
     * The no-argument form leaves every field null, status and platform included.
     */
    public Subscription() {
    }

    /**
     * Stores the five arguments as given, in the order of the fields.
     */
    public Subscription(String payedContentId, Status status, Platform platform, String buyPlace, String buyPlaceDisplayName) {
        this.payedContentId = payedContentId;
        this.status = status;
        this.platform = platform;
        this.buyPlace = buyPlace;
        this.buyPlaceDisplayName = buyPlaceDisplayName;
    }

    public String getPayedContentId() {
        return payedContentId;
    }

    public Status getStatus() {
        return status;
    }

    public Platform getPlatform() {
        return platform;
    }

    public String getBuyPlace() {
        return buyPlace;
    }

    public String getBuyPlaceDisplayName() {
        return buyPlaceDisplayName;
    }
}
