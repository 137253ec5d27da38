package com.zendelix.sdk.objects.community.authentication;

/** The services a user can sign in with. */
public enum SingleSignOnProvider {
    APPLE("apple"), GOOGLE("google"), FACEBOOK("facebook");

    public final String mRawValue;

    SingleSignOnProvider(String rawValue) {
        mRawValue = rawValue;
    }
}
