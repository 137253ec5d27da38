package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.zendelix.sdk.objects.ooi.Achievement;
import com.zendelix.sdk.objects.ooi.Membership;
import com.zendelix.sdk.objects.ooi.WebProfile;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;

import java.util.List;

/** A community user's profile; its title is the user's display name. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class User extends OoiDetailed {
    private Membership membership;
    private List<Achievement> achievements;
    private OoiSnippet primaryRegion;
    private List<OoiSnippet> outdoorQualifications;
    private Contact contact;
    private WebProfile webProfile;

    public User() {
    }

    public User(String id, String title, Membership membership) {
        this.id = id;
        this.title = title;
        this.membership = membership;
    }

    public Membership getMembership() {
        return membership;
    }

    public List<Achievement> getAchievements() {
        return achievements;
    }

    public OoiSnippet getPrimaryRegion() {
        return primaryRegion;
    }

    public List<OoiSnippet> getOutdoorQualifications() {
        return outdoorQualifications;
    }

    public Contact getContact() {
        return contact;
    }

    public WebProfile getWebProfile() {
        return webProfile;
    }

    /** How to reach the user. */
    public static class Contact {
        private String homepage;

        public String getHomepage() {
            return homepage;
        }
    }

    @Override
    public void apply(OoiDetailedAction action) {
        action.handle(this);
    }
}
