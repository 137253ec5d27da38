/*
 * Holds a profile's social-network addresses, one optional string per network, read through
 * getters only.
 */
package com.zendelix.sdk.objects.ooi;

/** Addresses of a user's or an organization's profiles on social networks. */
public class WebProfile {
    /**
     * Each field stays null when that network is absent, and its getter returns that null.
     */
    private String youtube;
    private String facebook;
    private String instagram;
    private String twitter;
    private String google;
    private String linkedIn;
    private String xing;

    public String getYoutube() {
        return youtube;
    }

    public String getFacebook() {
        return facebook;
    }

    public String getInstagram() {
        return instagram;
    }

    public String getTwitter() {
        return twitter;
    }

    public String getGoogle() {
        return google;
    }

    public String getLinkedIn() {
        return linkedIn;
    }

    public String getXing() {
        return xing;
    }
}
