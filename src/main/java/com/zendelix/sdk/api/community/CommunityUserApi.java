/*
 * Manages a community user's login state on the device. It authenticates against community login,
 * logout, single-sign-on and token-validation endpoints, keeping the resulting session in the base
 * class's key/value storage and the password separately in encrypted shared preferences. Each
 * public operation is a chain of requests: a local sessionLogin check reads the stored session
 * first, and the chain goes to the network only when that check fails or the session must be
 * replaced. Logins that replace a session run logout first, so finishLogout's clearing cannot wipe
 * the new session that finishLogin stores. Both finish steps broadcast a local intent, and a
 * successful login also clears the SDK cache.
 */
package com.zendelix.sdk.api.community;

import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKeys;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.CommunityUserModule;
import com.zendelix.sdk.Configuration;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.api.BaseApiX;
import com.zendelix.sdk.api.ChainedOptionalRequest;
import com.zendelix.sdk.api.ChainedRequest;
import com.zendelix.sdk.api.ObjectMappers;
import com.zendelix.sdk.api.RequestFactory;
import com.zendelix.sdk.api.RequestFactoryX;
import com.zendelix.sdk.api.Response;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.TransformOptionalRequest;
import com.zendelix.sdk.api.TransformRequest;
import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.community.authentication.AuthenticateResponse;
import com.zendelix.sdk.objects.community.authentication.LoginResult;
import com.zendelix.sdk.objects.community.authentication.LogoutResult;
import com.zendelix.sdk.objects.community.authentication.ResendActivationResult;
import com.zendelix.sdk.objects.community.authentication.Session;
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider;
import com.zendelix.sdk.utils.Pair;
import com.zendelix.sdk.utils.TimestampUtils;
import com.zendelix.sdk.utils.UriBuilder;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;

/**
 * Implementation of {@link CommunityUserModule}.
 *
 * @exclude
 */
public class CommunityUserApi
    extends BaseApiX
    implements CommunityUserModule
{

    /**
     * Keys for the session fields written by storeSession and read back by restoreSession;
     * finishLogout removes all of them together through clearValues.
     */
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCOUNT_ID = "account_id";
    private static final String KEY_LOGON_ORG_ID = "logon_org_id";
    private static final String KEY_LAST_LOGIN = "last_login";
    private static final String KEY_TOKEN_EXPIRES_AT = "token_expires_at";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_TOKEN = "user_token";

    /**
     * The password never goes into the plain value store; it is kept only in the encrypted
     * preferences file named below and read through loadPassword.
     */
    private static final String KEY_PASSWORD = "user_password";
    private static final String ENCRYPTED_PREFERENCES_FILENAME = "community_user_api_encrypted_preferences";

    /**
     * Created lazily by generateCommunitySecret and then reused for every login body built in this
     * process.
     */
    private static String secret;

    private static String generateCommunitySecret()
    {
        if (secret == null) {
            // A 130-bit random value written in base 32 has at most 26 digits but can have fewer
            // than 8 when the value is small. The fixed suffix pads it before it is cut to exactly
            // 8 characters, so substring cannot throw StringIndexOutOfBoundsException.
            String randomSecret = new BigInteger(130, new SecureRandom()).toString(32);
            randomSecret += "mybuffer";
            randomSecret = randomSecret.substring(0, 8);

            secret = randomSecret;
        }

        return secret;
    }

    /**
     * @exclude
     */
    public CommunityUserApi(OAX oax, Configuration configuration)
    {
        super(oax, configuration);
    }

    @Override
    public CachingOptions getDefaultCachingOptions()
    {
        // Every request this class builds passes these options, so authentication responses are
        // not served from cache.
        return CachingOptions.builder()
            .policy(CachingOptions.Policy.DONT_CACHE)
            .build();
    }

    @Override
    public BaseRequest<Boolean> canAutoLogin()
    {
        // Answers without sending a request: true if a stored session is active, otherwise whether
        // loadUsernameAndPassword finds usable credentials, which is exactly what autoLogin would
        // fall back to.
        return new ChainedRequest<LoginResult, Boolean>(sessionLogin())
        {
            @Override
            public BaseRequest<Boolean> with(LoginResult result)
            {
                if (result.isSuccess()) {
                    return RequestFactory.createResultRequest(true);
                }

                return new TransformOptionalRequest<Pair<String, String>, Boolean>(loadUsernameAndPassword())
                {
                    @Override
                    public Boolean to(Pair<String, String> data)
                    {
                        return (data != null);
                    }
                };
            }
        };
    }

    @Override
    public BaseRequest<LoginResult> autoLogin()
    {
        // Defaults to no token validation, so an active stored session is returned without a
        // network call.
        return autoLogin(false);
    }

    @Override
    public BaseRequest<LoginResult> autoLogin(boolean checkSessionValidation)
    {
        return new ChainedRequest<LoginResult, LoginResult>(sessionLogin())
        {
            @Override
            public BaseRequest<LoginResult> with(LoginResult result)
            {
                // A success that carries no session object is treated like a failure and falls
                // through to the stored-credential path.
                if (result.isSuccess() && result.getSession() != null) {

                    if (checkSessionValidation) {
                        // Validation may itself refresh the stored session or re-login with stored
                        // credentials; see validateActiveSession.
                        return validateActiveSession(result.getSession());
                    } else {
                        return RequestFactory.createResultRequest(result);
                    }
                }

                return new ChainedOptionalRequest<Pair<String, String>, LoginResult>(loadUsernameAndPassword())
                {
                    @Override
                    public BaseRequest<LoginResult> with(Pair<String, String> data)
                    {
                        if (data != null) {
                            return login(data.first, data.second);
                        }

                        // No stored credentials, or the last login is older than 180 days: fail
                        // without contacting the server.
                        return new ResultRequest<>(LoginResult.fail());
                    }
                };
            }
        };
    }

    @Override
    public void prepareLogin(String username, String password)
    {
        // storePassword with a null password removes any stored one, so this overload never leaves
        // an older password behind.
        setValue(KEY_USER_NAME, username);
        storePassword(password);
    }

    @Override
    public void prepareLogin(String username)
    {
        // Only the username is written; an already stored password is left in place.
        setValue(KEY_USER_NAME, username);
    }

    @Override
    public BaseRequest<LoginResult> prepareLogin(Session session, boolean doAutoLogin)
    {
        if (session == null) {
            return RequestFactory.createResultRequest(LoginResult.fail());
        }

        // Stores the given session as if a web login had succeeded; the password argument is null,
        // so the stored password is kept unchanged.
        BaseRequest<LoginResult> loginRequest =
            finishLogin(LoginResult.success(session), session.getUsername(), null);

        if (!doAutoLogin) {
            return loginRequest;
        }

        return new ChainedOptionalRequest<LoginResult, LoginResult>(loginRequest)
        {
            @Override
            public BaseRequest<LoginResult> with(LoginResult autoLoginResult)
            {
                if (autoLoginResult != null && autoLoginResult.isSuccess()) {
                    // autoLogin(true) restores the session just stored and validates its token
                    // against the server.
                    return autoLogin(true);
                } else {
                    return RequestFactory.createResultRequest(LoginResult.fail());
                }
            }
        };
    }

    @Override
    public String getUserName()
    {
        return getValue(KEY_USER_NAME);
    }

    @Override
    public BaseRequest<LoginResult> login(final String username, final String password)
    {
        // Passing the username makes sessionLogin succeed only when the active stored session
        // belongs to that same user, in which case no request is sent.
        return new ChainedRequest<LoginResult, LoginResult>(sessionLogin(username))
        {
            @Override
            public BaseRequest<LoginResult> with(LoginResult result)
            {
                if (result.isSuccess()) {
                    return RequestFactory.createResultRequest(result);
                }

                // Login on web session
                // - no stored session found
                // - active session was found but userName doesn't match
                final BaseRequest<LoginResult> loginRequest =
                    new ChainedRequest<LoginResult, LoginResult>(webLogin(username, password))
                    {
                        @Override
                        public BaseRequest<LoginResult> with(LoginResult result)
                        {
                            // On success finishLogin persists the new session and password; on a
                            // network error it may fall back to the stored session for this
                            // username.
                            return finishLogin(result, username, password);
                        }
                    };

                // Logout previous session
                return new ChainedRequest<LoginResult, LoginResult>(sessionLogin())
                {
                    @Override
                    public BaseRequest<LoginResult> with(LoginResult result)
                    {
                        // Any active session, typically another user's, is logged out before the
                        // web login. finishLogout clears every stored value, so running it after
                        // finishLogin would erase the new session.
                        if (result.isSuccess()) {
                            return new ChainedRequest<LogoutResult, LoginResult>(logout())
                            {
                                @Override
                                public BaseRequest<LoginResult> with(LogoutResult result)
                                {
                                    return loginRequest;
                                }
                            };
                        }
                        return loginRequest;
                    }
                };
            }
        };
    }

    @Override
    public BaseRequest<LogoutResult> logout()
    {
        // Without an active session nothing is sent to the server and only local data is cleared.
        return new ChainedOptionalRequest<LoginResult, LogoutResult>(sessionLogin())
        {
            @Override
            public BaseRequest<LogoutResult> with(LoginResult result)
            {
                if (result != null && result.isSuccess()) {
                    return new ChainedOptionalRequest<LogoutResult, LogoutResult>(webLogout())
                    {
                        @Override
                        public BaseRequest<LogoutResult> with(LogoutResult result)
                        {
                            // A missing server response is still reported as a successful logout,
                            // because the local session is cleared either way.
                            if (result == null) {
                                return finishLogout(LogoutResult.SUCCESS);
                            }

                            return finishLogout(result);
                        }
                    };
                }

                return finishLogout(LogoutResult.SUCCESS);
            }
        };
    }

    @Override
    public BaseRequest<LoginResult> singleSignOnLogin(
        SingleSignOnProvider provider,
        String idTokenOrAccessToken
    )
    {
        // The two-argument form always passes autoCreateAccount as true.
        return singleSignOnLogin(provider, idTokenOrAccessToken, true);
    }

    @Override
    public BaseRequest<LoginResult> singleSignOnLogin(
        SingleSignOnProvider provider,
        String idTokenOrAccessToken,
        boolean autoCreateAccount
    )
    {
        final BaseRequest<LoginResult> loginRequest =
            new ChainedRequest<LoginResult, LoginResult>(
                singleSignOnWebLogin(provider, idTokenOrAccessToken, autoCreateAccount))
            {
                @Override
                public BaseRequest<LoginResult> with(LoginResult result)
                {
                    // The username to store comes from the returned session. When there is none, a
                    // network error in finishLogin falls back to whichever session is stored,
                    // because restoreSession gets no name to compare.
                    String username = (result.getSession() != null) ? result.getSession().getUsername() : null;

                    return finishLogin(result, username, null);
                }
            };

        // Logout previous session
        return new ChainedRequest<LoginResult, LoginResult>(sessionLogin())
        {
            @Override
            public BaseRequest<LoginResult> with(LoginResult result)
            {
                // Same ordering as in login: the old session is logged out before the
                // single-sign-on result is stored.
                if (result.isSuccess()) {
                    return new ChainedRequest<LogoutResult, LoginResult>(logout())
                    {
                        @Override
                        public BaseRequest<LoginResult> with(LogoutResult result)
                        {
                            return loginRequest;
                        }
                    };
                }
                return loginRequest;
            }
        };
    }

    private BaseRequest<LoginResult> validateActiveSession(Session session)
    {
        // validateToken goes through handleSessionUpdate, so a successful validation also
        // overwrites the stored session with the server's data.
        return new ChainedRequest<LoginResult, LoginResult>(validateToken(session.getUsername(), session.getToken()))
        {

            @Override
            public BaseRequest<LoginResult> with(LoginResult validationResult)
            {
                // A network error is returned as is, so an offline device keeps its stored session
                // instead of re-logging in.
                if (validationResult.isSuccess() || validationResult.getType() == LoginResult.Type.NETWORK_ERROR) {
                    return RequestFactory.createResultRequest(validationResult);
                }

                // The logged reason joins the failure type name with the token's expiry state. For
                // example, a type named X with an expiry time in the past yields X_token_expired,
                // and an expiry that parses to 0 is reported as missing.
                String errorReason = validationResult.getType().name();

                // Add if tokenExpiresAt is not available
                long tokenExpiresAtMillis = TimestampUtils.millisFromIso8601Timestamp(session.getTokenExpiresAt());
                if (tokenExpiresAtMillis == 0) {
                    errorReason += "_missing_tokenExpiresAt";
                } else if (System.currentTimeMillis() < tokenExpiresAtMillis) {
                    errorReason += "_token_not_expired";
                } else {
                    errorReason += "_token_expired";
                }

                getConfiguration().getLogger().e("oasdk_token_validation_failed", errorReason);
                return new ChainedOptionalRequest<Pair<String, String>, LoginResult>(loadUsernameAndPassword())
                {

                    @Override
                    public BaseRequest<LoginResult> with(Pair<String, String> usernamePasswordPair)
                    {
                        // verify stored username/password matches the session that was tried to validate
                        if (usernamePasswordPair == null
                            || session.getUsername() == null
                            || !session.getUsername().equals(usernamePasswordPair.first)
                            || usernamePasswordPair.second == null) {
                            // Without stored credentials for the same user, the original
                            // validation failure is returned and the stored session is left as it
                            // is.
                            return RequestFactory.createResultRequest(validationResult);
                        }

                        // Logout clears the stored values and the password, but the pair is
                        // already held in memory, and a successful login then stores the password
                        // again through finishLogin.
                        return new ChainedOptionalRequest<LogoutResult, LoginResult>(logout())
                        {
                            @Override
                            public BaseRequest<LoginResult> with(LogoutResult result)
                            {
                                return login(usernamePasswordPair.first, usernamePasswordPair.second);
                            }
                        };
                    }
                };
            }
        };
    }

    private BaseRequest<LoginResult> validateToken(String username, String token)
    {
        // Only the token is sent; the username is passed on to LoginResult.create when the
        // response is turned into a result.
        return handleSessionUpdate(username,
            RequestFactory.<AuthenticateResponse>createSingleResultRequest(
                createBaseRequest(createValidateTokenRequest(token),
                    new TypeReference<Response<AuthenticateResponse, AuthenticateResponse>>()
                    {
                    }, getDefaultCachingOptions())));
    }

    /**
     * Returns a request that creates a session from the result of another request
     * and maintains it as a 'active session'.
     *
     * @param request the session create request
     */
    protected BaseRequest<LoginResult> handleSessionUpdate(String username, BaseRequest<AuthenticateResponse> request)
    {
        return new ChainedOptionalRequest<AuthenticateResponse, LoginResult>(request)
        {
            @Override
            public BaseRequest<LoginResult> with(AuthenticateResponse response)
            {
                return createBlockRequest(() -> {
                    LoginResult result = LoginResult.create(response, username);

                    // Only a successful result is persisted, and the stored password is not
                    // touched because storeSession receives null.
                    if (result.isSuccess()) {
                        Session session = result.getSession();
                        storeSession(session, null);
                    }

                    return result;
                });
            }
        };
    }

    @Override
    public Session getActiveSession()
    {
        return getActiveSession(null);
    }

    private Session getActiveSession(String usernameToCheck)
    {
        // restoreSession returns null when required fields are missing or the username differs;
        // isActive then filters out sessions that Session considers inactive.
        Session session = restoreSession(usernameToCheck);

        if ((session != null) && session.isActive()) {
            return session;
        } else {
            return null;
        }
    }

    private BaseRequest<LogoutResult> finishLogout(final LogoutResult logoutResult)
    {
        return createBlockRequest(() -> {
            // Local data is cleared before the broadcast is sent, so receivers of the logout
            // intent already find no session.
            clearValues();
            clearPassword();

            LocalBroadcastManager.getInstance(getOAX().getContext())
                .sendBroadcast(new Intent("com.zendelix.sdk.UserDidLogout"));

            return logoutResult;
        });
    }

    private BaseRequest<LoginResult> finishLogin(
        LoginResult result,
        String username,
        String password
    )
    {
        return createBlockRequest(() -> {
            if (result.isSuccess()) {
                // The password is stored only when it is non-null, so session-based and
                // single-sign-on logins keep whatever password was stored before.
                storeSession(result.getSession(), password);

                // Reset user-specific cached items
                getOAX().clearCache();

                LocalBroadcastManager.getInstance(getOAX().getContext())
                    .sendBroadcast(new Intent("com.zendelix.sdk.UserDidLogin"));

                return result;
            }

            if (result.getType() == LoginResult.Type.NETWORK_ERROR) {
                // Offline fallback: the stored session for this username is accepted even if it is
                // no longer active, as long as its last login is within 180 days.
                Session sessionFromPreferences = restoreSession(username);
                if (sessionFromPreferences != null && isValidLoginInterval(sessionFromPreferences.getLastLogin())) {
                    return LoginResult.success(sessionFromPreferences);
                }

                return result;
            }

            // Keeps the credentials of an account that is not activated, so canAutoLogin and
            // autoLogin can retry with them later.
            if (result.getType() == LoginResult.Type.NOT_ACTIVATED && username != null && password != null) {
                prepareLogin(username, password);
            }

            return result;
        });
    }

    private BaseRequest<Pair<String, String>> loadUsernameAndPassword()
    {
        return createBlockRequest(() -> {
            String username = getValue(KEY_USER_NAME);

            // Username and password must both be non-empty. A missing last-login value counts as
            // valid, while a present one must be within 180 days.
            if (username != null && !username.isEmpty()) {
                String password = loadPassword();

                if (password != null && !password.isEmpty()) {
                    String lastLoginValue = getValue(KEY_LAST_LOGIN);

                    if (lastLoginValue == null || isValidLoginInterval(lastLoginValue)) {
                        return new Pair<>(username, password);
                    }
                }
            }

            return null;
        });
    }

    private BaseRequest<LoginResult> sessionLogin()
    {
        return sessionLogin(null);
    }

    private BaseRequest<LoginResult> sessionLogin(String usernameToCheck)
    {
        return createBlockRequest(() -> {
            // With a null usernameToCheck, any active stored session counts.
            Session session = getActiveSession(usernameToCheck);
            if (session != null) {
                return LoginResult.success(session);
            }

            return LoginResult.fail();
        });
    }

    private BaseRequest<LoginResult> webLogin(final String username, final String password)
    {
        final BaseRequest<AuthenticateResponse> request =
            RequestFactory.<AuthenticateResponse>createSingleResultRequest(
                createBaseRequest(createLoginRequest(username, password),
                    new TypeReference<Response<AuthenticateResponse, AuthenticateResponse>>()
                    {
                    }, getDefaultCachingOptions()));

        return new TransformOptionalRequest<AuthenticateResponse, LoginResult>(request)
        {
            @Override
            public LoginResult to(AuthenticateResponse response)
            {
                return LoginResult.create(response, username);
            }
        };
    }

    private BaseRequest<LogoutResult> webLogout()
    {
        final BaseRequest<AuthenticateResponse> request =
            RequestFactory.<AuthenticateResponse>createSingleResultRequest(
                createBaseRequest(createLogoutRequest(),
                    new TypeReference<Response<AuthenticateResponse, AuthenticateResponse>>()
                    {
                    }, getDefaultCachingOptions()));

        return new TransformRequest<AuthenticateResponse, LogoutResult>(request)
        {
            @Override
            public LogoutResult to(AuthenticateResponse response)
            {
                return LogoutResult.create(response);
            }
        };
    }

    private BaseRequest<LoginResult> singleSignOnWebLogin(
        SingleSignOnProvider provider,
        String idTokenOrAccessToken,
        boolean autoCreateAccount
    )
    {
        final BaseRequest<AuthenticateResponse> request =
            RequestFactory.<AuthenticateResponse>createSingleResultRequest(
                createBaseRequest(
                    createSingleSignOnLoginRequest(provider, idTokenOrAccessToken, autoCreateAccount),
                    new TypeReference<Response<AuthenticateResponse, AuthenticateResponse>>()
                    {
                    }, getDefaultCachingOptions()));

        return new TransformOptionalRequest<AuthenticateResponse, LoginResult>(request)
        {
            @Override
            public LoginResult to(AuthenticateResponse response)
            {
                String username = null;
                if (response != null && response.getData() != null) {
                    // Username is returned from the login api call
                    username = response.getData().getUser();
                }
                // The fallback keeps the username non-null for LoginResult.create when the
                // response carries no user.
                if (username == null) {
                    // Fall back to a placeholder user name for this session
                    username = "-";
                }
                return LoginResult.create(response, username);
            }
        };
    }

    private Request createLoginRequest(String username, String password)
    {
        // The body carries the plain credentials plus the per-process secret from
        // generateCommunitySecret.
        ObjectNode rootNode = ObjectMappers.getSharedMapper().createObjectNode();
        rootNode
            .put("username", username)
            .put("password", password)
            .put("secret", generateCommunitySecret());

        return createHttpPost(getLoginUriBuilder(), rootNode);
    }

    private Request createSingleSignOnLoginRequest(
        SingleSignOnProvider provider,
        String idTokenOrAccessToken,
        boolean autoCreateAccount
    )
    {
        ObjectNode rootNode = ObjectMappers.getSharedMapper().createObjectNode();

        switch (provider) {
            // APPLE falls through to GOOGLE, so both send the token as idToken. FACEBOOK sends it
            // as accessToken, and any other provider sends no token field.
            case APPLE:

            case GOOGLE:
                rootNode.put("idToken", idTokenOrAccessToken);
                break;

            case FACEBOOK:
                rootNode.put("accessToken", idTokenOrAccessToken);
                break;

            default:
                break;
        }

        rootNode
            .put("secret", generateCommunitySecret());

        // The provider's raw value becomes a path segment, giving community/<raw
        // value>/login?autoCreateAccount=true for the two-argument overload.
        return createHttpPost(
            getBaseUriBuilder()
                .appendPath("community")
                .appendPath(provider.mRawValue)
                .appendPath("login")
                .appendQueryParameter("autoCreateAccount", Boolean.toString(autoCreateAccount)),
            rootNode);
    }

    private Request createLogoutRequest()
    {
        ObjectNode rootNode = ObjectMappers.getSharedMapper().createObjectNode();

        // The token of the active session is sent if there is one; otherwise the body is an empty
        // JSON object.
        Session session = getActiveSession();
        if (session != null) {
            rootNode.put("token", session.getToken());
        }

        return createHttpPost(getLogoutUriBuilder(), rootNode);
    }

    private Request createValidateTokenRequest(String token)
    {
        // A GET with no body; the token travels in the headers built by
        // RequestFactoryX.createHeaders.
        return createHttpGet(getBaseUriBuilder(false)
            .appendPath("token")
            .appendPath("validation"), RequestFactoryX.createHeaders(token));
    }

    private boolean isValidLoginInterval(String lastLoginTimestamp)
    {
        // A null timestamp becomes 0, which makes the interval check fail.
        long lastLoginMillis = (lastLoginTimestamp != null)
            ? TimestampUtils.millisFromIso8601Timestamp(lastLoginTimestamp)
            : 0;

        // 180 days is 15,552,000,000 ms. A last login 200 days ago gives a difference of
        // 17,280,000,000 ms and returns false; one 100 days ago returns true.
        return System.currentTimeMillis() - lastLoginMillis < TimeUnit.DAYS.toMillis(180);
    }

    // User session handling

    private Session restoreSession(String usernameToCheck)
    {
        String username = getValue(KEY_USER_NAME);
        // A null usernameToCheck skips the comparison; a given one must match the stored username
        // exactly.
        if (username == null || (usernameToCheck != null && !usernameToCheck.equals(username))) {
            return null;
        }

        String userId = getValue(KEY_USER_ID);
        String accountId = getValue(KEY_ACCOUNT_ID);
        String logonOrgId = getValue(KEY_LOGON_ORG_ID);
        String lastLogin = getValue(KEY_LAST_LOGIN);
        String token = getValue(KEY_TOKEN);
        String tokenExpiresAt = getValue(KEY_TOKEN_EXPIRES_AT);

        // These four fields are required. lastLogin and tokenExpiresAt may be null and are passed
        // to Session as they are.
        if ((userId == null || userId.isEmpty()) ||
            (accountId == null || accountId.isEmpty()) ||
            (logonOrgId == null || logonOrgId.isEmpty()) ||
            (token == null || token.isEmpty())) {
            return null;
        }

        return new Session(username, userId, accountId, logonOrgId, lastLogin, token, tokenExpiresAt);
    }

    private void storeSession(
        Session session,
        String password
    )
    {
        if (session == null) {
            return;
        }

        // All seven keys are written in one setValues call, including any that the session leaves
        // null.
        Map<String, String> values = new HashMap<>();
        values.put(KEY_USER_NAME, session.getUsername());
        values.put(KEY_USER_ID, session.getUserId());
        values.put(KEY_ACCOUNT_ID, session.getAccountId());
        values.put(KEY_LOGON_ORG_ID, session.getLogonOrgId());
        values.put(KEY_LAST_LOGIN, session.getLastLogin());
        values.put(KEY_TOKEN_EXPIRES_AT, session.getTokenExpiresAt());
        values.put(KEY_TOKEN, session.getToken());

        setValues(values);

        // Unlike storePassword, a null password here leaves the stored password untouched.
        if (password != null) {
            storePassword(password);
        }
    }

    private UriBuilder getLoginUriBuilder()
    {
        return getBaseUriBuilder()
            .appendPath("community")
            .appendPath("login");
    }

    private UriBuilder getLogoutUriBuilder()
    {
        return getBaseUriBuilder()
            .appendPath("community")
            .appendPath("logout");
    }

    @Override
    public BaseRequest<ResendActivationResult> resendActivationEmail(String username)
    {
        BaseRequest<AuthenticateResponse> request =
            RequestFactory.<AuthenticateResponse>createSingleResultRequest(
                createBaseRequest(createResendActivationEmailRequest(username),
                    new TypeReference<Response<AuthenticateResponse, AuthenticateResponse>>()
                    {
                    }, getDefaultCachingOptions()));

        // The server response is mapped by ResendActivationResult.create; no stored state changes.
        return new TransformRequest<AuthenticateResponse, ResendActivationResult>(request)
        {
            @Override
            public ResendActivationResult to(AuthenticateResponse response)
            {
                return ResendActivationResult.create(response);
            }
        };
    }

    private Request createResendActivationEmailRequest(String username)
    {
        ObjectNode jsonBody = ObjectMappers.getSharedMapper().createObjectNode();
        // Only the username is sent; unlike the login bodies, no secret is added.
        jsonBody.put("username", username);

        return createHttpPost(getBaseUriBuilder()
            .appendPath("community")
            .appendPath("resendactivationemail"), jsonBody);
    }

    // Password Handling

    private void storePassword(String password)
    {
        // A null password means removal rather than storing null.
        if (password == null) {
            clearPassword();
            return;
        }

        SharedPreferences sp = getEncryptedSharedPreferences();

        // If the encrypted preferences cannot be opened, the password is silently not stored.
        if (sp != null) {
            sp.edit().putString(KEY_PASSWORD, password).apply();
        }
    }

    private String loadPassword()
    {
        SharedPreferences sp = getEncryptedSharedPreferences();

        if (sp != null) {
            try {
                // A SecurityException while reading is logged and treated as no stored password,
                // so autoLogin then has no credentials to fall back to.
                return sp.getString(KEY_PASSWORD, null);
            } catch (SecurityException se) {
                Log.e("encrypted_preferences", "Failed to decrypt Password.", se);
            }
        }

        return null;
    }

    private void clearPassword()
    {
        SharedPreferences sp = getEncryptedSharedPreferences();

        if (sp != null) {
            sp.edit().remove(KEY_PASSWORD).apply();
        }
    }

    private SharedPreferences getEncryptedSharedPreferences()
    {
        try {
            // Opens, or creates, the encrypted file on each call, using a master key from the
            // Android keystore. Any failure is printed and yields null, which every caller in this
            // class checks before use.
            return EncryptedSharedPreferences.create(ENCRYPTED_PREFERENCES_FILENAME,
                MasterKeys.getOrCreate(MasterKeys.AES256_GCM_SPEC),
                getOAX().getContext(),
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
