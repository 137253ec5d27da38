package com.zendelix.sdk.objects.community;

/** The result of a community request: its data, or the error that kept it from the user. */
public class CommunityResult<T> {

    public static final String NOT_LOGGED_IN = "NOT_LOGGED_IN";
    public static final String REQUEST_FAILED = "REQUEST_FAILED";

    private final T data;
    private final String error;

    private CommunityResult(T data, String error) {
        this.data = data;
        this.error = error;
    }

    public static <T> CommunityResult<T> success(T data) {
        return new CommunityResult<>(data, null);
    }

    public static <T> CommunityResult<T> error(String error) {
        return new CommunityResult<>(null, error);
    }

    public T getData() {
        return data;
    }

    public String getError() {
        return error;
    }
}
