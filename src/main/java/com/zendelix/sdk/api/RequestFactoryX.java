package com.zendelix.sdk.api;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.OAX;
import com.zendelix.sdk.objects.community.CommunityResult;
import com.zendelix.sdk.objects.community.authentication.Session;

import java.util.HashMap;
import java.util.Map;

/** Requests that need the signed-in user's session. */
public class RequestFactoryX {

    /** Makes the request to run with the active session, which may be null. */
    public interface SessionRequestCreator<T> {
        BaseRequest<T> request(Session session);
    }

    /** The headers that carry the session token: Authorization: Bearer &lt;token&gt;; none without a token. */
    public static Map<String, String> createHeaders(String token) {
        Map<String, String> headers = new HashMap<>();
        if (token != null) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }

    /**
     * Runs the creator's request with the active session. Without one, nothing is sent and the
     * result holds the error NOT_LOGGED_IN; a failed request gives the error REQUEST_FAILED.
     */
    public static <T> BaseRequest<CommunityResult<T>> createSessionBasedRequest(OAX oax, SessionRequestCreator<T> creator) {
        return new ChainedOptionalRequest<Session, CommunityResult<T>>(activeSession(oax)) {
            @Override
            public BaseRequest<CommunityResult<T>> with(Session session) {
                if (session == null) {
                    return new ResultRequest<>(CommunityResult.<T>error(CommunityResult.NOT_LOGGED_IN));
                }
                BaseRequest<T> request = creator.request(session);
                if (request == null) {
                    return new ResultRequest<>(CommunityResult.<T>error(CommunityResult.REQUEST_FAILED));
                }
                return new TransformOptionalRequest<T, CommunityResult<T>>(request) {
                    @Override
                    public CommunityResult<T> to(T result) {
                        return result != null ? CommunityResult.success(result) : CommunityResult.<T>error(CommunityResult.REQUEST_FAILED);
                    }
                };
            }
        };
    }

    /** Runs the creator's request with the active session, or with null when no user is signed in. */
    public static <T> BaseRequest<T> createOptionalSessionBasedRequest(OAX oax, SessionRequestCreator<T> creator) {
        return new ChainedOptionalRequest<Session, T>(activeSession(oax)) {
            @Override
            public BaseRequest<T> with(Session session) {
                return creator.request(session);
            }
        };
    }

    private static BaseRequest<Session> activeSession(OAX oax) {
        return new ResultRequest<>(() -> oax.communityX().user().getActiveSession());
    }
}
