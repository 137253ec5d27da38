package com.zendelix.sdk;

import com.zendelix.sdk.objects.community.authentication.LoginResult;
import com.zendelix.sdk.objects.community.authentication.LogoutResult;
import com.zendelix.sdk.objects.community.authentication.Session;

/** The community user: login, automatic login from the stored session, logout. */
public interface CommunityUserModule {

    BaseRequest<Boolean> canAutoLogin();

    BaseRequest<LoginResult> autoLogin();

    BaseRequest<LoginResult> prepareLogin(Session session, boolean doAutoLogin);

    BaseRequest<LoginResult> login(String username, String password);

    BaseRequest<LogoutResult> logout();
}
