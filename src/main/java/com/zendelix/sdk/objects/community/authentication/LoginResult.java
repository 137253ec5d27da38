/*
 * Turns an AuthenticateResponse into a typed outcome. create picks the type from the reply and,
 * when there is a token, builds a Session stamped with the current time.
 */
package com.zendelix.sdk.objects.community.authentication;

import java.time.Instant;

/** The outcome of a sign-in: the session, or why there is none. */
public class LoginResult {

    public enum Type { SUCCESS, FAIL, NETWORK_ERROR, WRONG_USERNAME, WRONG_PASSWORD, NOT_ACTIVATED, INVALID_TOKEN }

    private final Type type;
    private final Session session;

    private LoginResult(Type type, Session session) {
        this.type = type;
        this.session = session;
    }

    public static LoginResult fail() {
        return new LoginResult(Type.FAIL, null);
    }

    public static LoginResult success(Session session) {
        return new LoginResult(Type.SUCCESS, session);
    }

    /** Reads the sign-in service's answer; no answer is a network error. The login time is now. */
    public static LoginResult create(AuthenticateResponse response, String username) {
        if (response == null) {
            return new LoginResult(Type.NETWORK_ERROR, null);
        }
        AuthenticateResponse.Data data = response.getData();
        // A reply counts as failed if it has an error, no data or no token. The error string then
        // picks the Type with exactly that name, otherwise FAIL. Example: "WRONG_PASSWORD" gives
        // WRONG_PASSWORD, while "wrong_password", or a missing token with no error, gives FAIL.
        if (response.getError() != null || data == null || data.getToken() == null) {
            Type type = Type.FAIL;
            for (Type known : Type.values()) {
                if (known.name().equals(response.getError())) {
                    type = known;
                }
            }
            return new LoginResult(type, null);
        }
        // Falls back to the name the caller signed in with when the reply names no user.
        String user = data.getUser() != null ? data.getUser() : username;
        // Instant.toString writes the sign-in time in ISO 8601, in UTC.
        return success(new Session(user, data.getUserId(), data.getAccountId(), data.getLogonOrgId(),
            Instant.now().toString(), data.getToken(), data.getTokenExpiresAt()));
    }

    public boolean isSuccess() {
        return type == Type.SUCCESS;
    }

    public Type getType() {
        return type;
    }

    public Session getSession() {
        return session;
    }
}
