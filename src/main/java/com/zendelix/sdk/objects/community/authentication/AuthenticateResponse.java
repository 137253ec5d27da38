/*
 * Carries the sign-in service's reply as read into fields: a block of session data and an error
 * string. LoginResult, LogoutResult and ResendActivationResult each read these.
 */
package com.zendelix.sdk.objects.community.authentication;

/** The sign-in service's answer: the user's session data, or an error code. */
public class AuthenticateResponse {

    /** The session data of the user. */
    public static class Data {
        private String user;
        private String userId;
        private String accountId;
        private String logonOrgId;
        private String token;
        /**
         * Kept as text; Session.isActive turns it into milliseconds.
         */
        private String tokenExpiresAt;

        public String getUser() {
            return user;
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

        public String getToken() {
            return token;
        }

        public String getTokenExpiresAt() {
            return tokenExpiresAt;
        }
    }

    private Data data;
    /**
     * Null on success; otherwise a code that LoginResult matches against its Type names.
     */
    private String error;

    public Data getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
