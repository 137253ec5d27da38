/*
 * Signs the community user in by password, by a session or automatic login, or by a single sign-on
 * token. It also signs the user out and resends the activation email. The getters answer at once;
 * the other methods return requests.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.objects.community.authentication.LoginResult;
import com.zendelix.sdk.objects.community.authentication.LogoutResult;
import com.zendelix.sdk.objects.community.authentication.ResendActivationResult;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider;

/** Signs the community user in and out. */
public interface CommunityUserModule {

    BaseRequest<Boolean> canAutoLogin();

    BaseRequest<LoginResult> autoLogin();

    BaseRequest<LoginResult> autoLogin(boolean checkSessionValidation);

    /**
     * This returns void, so it gives no result to wait on. The Session form, by contrast, returns
     * a login request and passes doAutoLogin on as given.
     */
    void prepareLogin(String username, String password);

    void prepareLogin(String username);

    BaseRequest<LoginResult> prepareLogin(Session session, boolean doAutoLogin);

    String getUserName();

    /** The stored session while it is active, else null. */
    Session getActiveSession();

    BaseRequest<LoginResult> login(String username, String password);

    BaseRequest<LogoutResult> logout();

    BaseRequest<LoginResult> singleSignOnLogin(SingleSignOnProvider provider, String idTokenOrAccessToken);

    BaseRequest<LoginResult> singleSignOnLogin(SingleSignOnProvider provider, String idTokenOrAccessToken, boolean autoCreateAccount);

    BaseRequest<ResendActivationResult> resendActivationEmail(String username);
}
