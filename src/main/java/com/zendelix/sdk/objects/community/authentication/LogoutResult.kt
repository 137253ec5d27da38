package com.zendelix.sdk.objects.community.authentication

/** The outcome of a logout. */
class LogoutResult(val isSuccess: Boolean)
