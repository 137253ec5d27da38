package com.zendelix.sdk.objects.community.authentication

/** The outcome of a login: the session when it succeeded. */
class LoginResult private constructor(val isSuccess: Boolean, val session: Session?) {
    companion object {
        @JvmStatic
        fun success(session: Session): LoginResult = LoginResult(true, session)

        @JvmStatic
        fun fail(): LoginResult = LoginResult(false, null)
    }
}
