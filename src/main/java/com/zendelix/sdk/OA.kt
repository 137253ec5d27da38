package com.zendelix.sdk

import android.content.Context
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.objects.community.authentication.LoginResult
import com.zendelix.sdk.objects.community.authentication.LogoutResult
import com.zendelix.sdk.objects.community.authentication.Session
import com.zendelix.sdk.objects.project.CmsProjectSettings

/**
 * The SDK's entry (the part the settings use until the SDK branch brings the whole: that one talks
 * to the API server; this one keeps the session on the device and has no server).
 */
open class OA @JvmOverloads constructor(context: Context, val configuration: Configuration = Configuration(context)) {

    val context: Context = context.applicationContext ?: context

    init {
        sharedConfiguration = configuration
    }

    companion object {
        private var sharedConfiguration: Configuration? = null

        @JvmStatic
        fun getSharedConfiguration(): Configuration? = sharedConfiguration
    }
}

class OAX @JvmOverloads constructor(context: Context, configuration: Configuration = Configuration(context)) :
    OA(context, configuration) {

    private val communityX by lazy { CommunityModuleX(this) }

    fun communityX(): CommunityModuleX = communityX

    fun projectX(): ProjectModuleX = object : ProjectModuleX {
        override fun cmsProjectSettings(): BaseRequest<CmsProjectSettings> = ResultRequest(null as CmsProjectSettings?)
    }
}

class CommunityModuleX(oax: OAX) {
    private val user = StoredSessionUser(oax.context)

    fun user(): CommunityUserModule = user
}

private class StoredSessionUser(context: Context) : CommunityUserModule {
    private val store = context.getSharedPreferences("community_session", Context.MODE_PRIVATE)

    private fun stored(): Session? = store.getString("token", null)?.let {
        Session(it, store.getString("username", null), store.getString("user_id", null), store.getString("account_id", null), store.getLong("last_login", 0))
    }

    override fun canAutoLogin(): BaseRequest<Boolean> = ResultRequest { stored() != null }

    override fun autoLogin(): BaseRequest<LoginResult> = ResultRequest { stored()?.let { LoginResult.success(it) } ?: LoginResult.fail() }

    override fun prepareLogin(session: Session, doAutoLogin: Boolean): BaseRequest<LoginResult> = ResultRequest {
        store.edit().putString("token", session.token).putString("username", session.username).putString("user_id", session.userId)
            .putString("account_id", session.accountId).putLong("last_login", session.lastLogin).commit()
        LoginResult.success(session)
    }

    override fun login(username: String, password: String): BaseRequest<LoginResult> = ResultRequest(LoginResult.fail())

    override fun logout(): BaseRequest<LogoutResult> = ResultRequest {
        store.edit().clear().commit()
        LogoutResult(true)
    }
}
