/*
 * Holds a sign-in session that cannot be changed, as LoginResult builds it. It decides whether the
 * token can still be used by reading the expiry text through TimestampUtils.
 */
package com.zendelix.sdk.objects.community.authentication;

import com.zendelix.sdk.utils.TimestampUtils;

/** A signed-in user's session: who, with which token, valid until when (ISO 8601). */
public class Session {
    private final String username;
    private final String userId;
    private final String accountId;
    private final String logonOrgId;
    /**
     * Time of the sign-in as text, as LoginResult writes it with Instant.toString.
     */
    private final String lastLogin;
    private final String token;
    private final String tokenExpiresAt;

    public Session(String username, String userId, String accountId, String logonOrgId, String lastLogin, String token, String tokenExpiresAt) {
        this.username = username;
        this.userId = userId;
        this.accountId = accountId;
        this.logonOrgId = logonOrgId;
        this.lastLogin = lastLogin;
        this.token = token;
        this.tokenExpiresAt = tokenExpiresAt;
    }

    public String getUsername() {
        return username;
    }

    public String getUserId() {
        return userId;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getLogonOrgId() {
        return logonOrgId;
    }

    public String getLastLogin() {
        return lastLogin;
    }

    public String getToken() {
        return token;
    }

    public String getTokenExpiresAt() {
        return tokenExpiresAt;
    }

    /** It has a token that has not expired (a token without an expiry does not expire). */
    public boolean isActive() {
        // A missing or empty token is never active, whatever the expiry says.
        if (token == null || token.isEmpty()) {
            return false;
        }
        long expiresAt = TimestampUtils.millisFromIso8601Timestamp(tokenExpiresAt);
        // A parsed value of 0 counts as no expiry, so the session stays active. Otherwise the
        // expiry must lie after the current clock time. Example: an expiry one hour ahead is
        // active; one a second ago is not.
        return expiresAt == 0 || expiresAt > System.currentTimeMillis();
    }
}
