package com.zendelix.sdk.objects.community.authentication

/** A signed-in user's session with the community. */
class Session(
    val token: String?,
    val username: String?,
    val userId: String?,
    val accountId: String?,
    val lastLogin: Long,
)
