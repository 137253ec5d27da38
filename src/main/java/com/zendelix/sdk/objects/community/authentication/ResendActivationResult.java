/*
 * Records the error of an activation-mail request; a null error means success.
 */
package com.zendelix.sdk.objects.community.authentication;

/** The outcome of asking for the activation mail again. */
public class ResendActivationResult {

    private final String error;

    private ResendActivationResult(String error) {
        this.error = error;
    }

    public static ResendActivationResult create(AuthenticateResponse response) {
        // Needs a non-null response; the error code is stored as the service sent it.
        return new ResendActivationResult(response.getError());
    }

    public boolean isSuccess() {
        return error == null;
    }

    public String getError() {
        return error;
    }
}
