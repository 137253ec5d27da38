/*
 * Wraps a sign-out reply. Success means a null error, and every successful reply returns the
 * single SUCCESS instance.
 */
package com.zendelix.sdk.objects.community.authentication;

/** The outcome of a sign-out. */
public class LogoutResult {

    public static final LogoutResult SUCCESS = new LogoutResult(null);

    private final String error;

    private LogoutResult(String error) {
        this.error = error;
    }

    public static LogoutResult create(AuthenticateResponse response) {
        // Reads the error at once, so a null response throws here.
        return response.getError() == null ? SUCCESS : new LogoutResult(response.getError());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String getError() {
        return error;
    }
}
