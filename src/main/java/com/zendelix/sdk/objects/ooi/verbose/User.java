/*
 * Holds a community user's detailed data: membership, achievements, primary region, outdoor
 * qualifications, contact, web profile, avatar, favoured sports and account settings. Two
 * constructors build a user in code, one from a membership and one for the signed-in session user.
 * apply hands the user to an OoiDetailedAction.
 */
package com.zendelix.sdk.objects.ooi.verbose;

import com.fasterxml.jackson.annotation.JsonTypeInfo;

import com.zendelix.sdk.objects.ooi.Achievement;
import com.zendelix.sdk.objects.ooi.FavoredSport;
import com.zendelix.sdk.objects.ooi.Membership;
import com.zendelix.sdk.objects.ooi.WebProfile;
import com.zendelix.sdk.objects.ooi.snippet.OoiSnippet;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

import java.util.List;

/** A community user's profile; its title is the user's display name. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NONE)
public class User extends OoiDetailed {
    private Membership membership;
    /**
     * None of the lists is given a starting value, and each getter returns its field directly, so
     * a caller can get null instead of an empty list.
     */
    private List<Achievement> achievements;
    private OoiSnippet primaryRegion;
    private List<OoiSnippet> outdoorQualifications;
    private Contact contact;
    private WebProfile webProfile;
    private Image profileImage;
    /**
     * Protected, unlike the other fields, so subclasses can set it. Of the two constructors, only
     * the session one fills it.
     */
    protected AccountSettings accountSettings;

    public User() {
    }

    /**
     * Sets only the id, the title and the membership. It leaves the inherited type as it is, while
     * the session constructor below sets it to USER.
     */
    public User(String id, String title, Membership membership) {
        this.id = id;
        this.title = title;
        this.membership = membership;
    }
    private List<FavoredSport> favoredSports;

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

    /** The user's avatar, null when the user has none. */
    public Image getProfileImage() {
        return profileImage;
    }

    public List<FavoredSport> getFavoredSports() {
        return favoredSports;
    }

    /** How to reach the user. */
    public static class Contact {
        private String homepage;

        public String getHomepage() {
            return homepage;
        }
    }

    /** A signed-in user known from the session: the id, the name and the account's settings. */
    public User(String id, String title, AccountSettings accountSettings) {
        this.id = id;
        this.type = OoiType.USER;
        this.title = title;
        this.accountSettings = accountSettings;
    }

    public AccountSettings getAccountSettings() {
        return accountSettings;
    }

    @Override
    public void apply(OoiDetailedAction action) {
        // Passes itself with its static type User, so the action's handling for users runs.
        action.handle(this);
    }
}
