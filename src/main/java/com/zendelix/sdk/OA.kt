package com.zendelix.sdk

import android.content.Context
import android.os.Build
import com.zendelix.sdk.api.BaseApiX
import com.zendelix.sdk.api.Block
import com.zendelix.sdk.api.ChainedRequest
import com.zendelix.sdk.api.ResultRequest
import com.zendelix.sdk.api.avalanchereport.AvalancheReportApi
import com.zendelix.sdk.api.category.CategoryApi
import com.zendelix.sdk.api.community.CommunityChallengesApi
import com.zendelix.sdk.api.community.CommunityRecentlyApi
import com.zendelix.sdk.api.community.CommunityRecommendationsApi
import com.zendelix.sdk.api.community.CommunityUserApi
import com.zendelix.sdk.api.community.CommunityShareApi
import com.zendelix.sdk.api.contents.ContentsApi
import com.zendelix.sdk.api.contents.NearbyModule
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.navigation.NavigationApi
import com.zendelix.sdk.api.nearby.NearbyApi
import com.zendelix.sdk.api.platformdata.PlatformDataApi
import com.zendelix.sdk.api.project.ProjectApiX
import com.zendelix.sdk.api.pushnotification.PushNotificationApi
import com.zendelix.sdk.api.requests.CmsRequestDelegate
import com.zendelix.sdk.api.requests.OkHttpRequestDelegate
import com.zendelix.sdk.api.requests.TokenRequestTransformer
import com.zendelix.sdk.api.requests.WrapAndTransformRequestDelegate
import com.zendelix.sdk.objects.community.authentication.SingleSignOnProvider

/** What the API classes need from the SDK instance. */
interface OABase {
    val context: Context
    val configuration: Configuration
    val requestDelegate: RequestDelegate
    fun contents(): ContentsModule
}

/** The SDK's entry: hands out its content modules, all set up with one [Configuration]. */
open class OA @JvmOverloads constructor(
    context: Context,
    final override val configuration: Configuration = Configuration(context),
) : OABase {

    final override val context: Context = context.applicationContext ?: context

    init {
        sharedConfiguration = configuration
    }

    override val requestDelegate: RequestDelegate by lazy { OkHttpRequestDelegate(configuration) }

    private val contents by lazy { ContentsApi(this, configuration) }
    private val category by lazy { CategoryApi(this, configuration) }
    private val avalancheReport by lazy { AvalancheReportApi(this, configuration) }
    private val nearby by lazy { NearbyApi(this, configuration) }

    override fun contents(): ContentsModule = contents
    fun category(): CategoryModule = category
    fun avalancheReport(): AvalancheReportModule = avalancheReport
    fun nearby(): NearbyModule = nearby

    companion object {
        private var sharedConfiguration: Configuration? = null

        /** The configuration of the SDK instance made last, null before the first. */
        @JvmStatic
        fun getSharedConfiguration(): Configuration? = sharedConfiguration
    }
}

/**
 * The SDK's entry with the community, project, navigation and push modules. Its requests to the
 * API server carry the session's token; with the CMS switched on, project calls go to the CMS.
 */
class OAX @JvmOverloads constructor(
    context: Context,
    configuration: Configuration = Configuration(context),
) : OA(context, configuration) {

    override val requestDelegate: RequestDelegate by lazy {
        val apiHost = configuration.apiServer.host
        val withToken = WrapAndTransformRequestDelegate(
            OkHttpRequestDelegate(configuration),
            TokenRequestTransformer { it.url.host == apiHost },
        )
        val delegate: OARequestDelegate = if (configuration.isCmsEnabled) CmsRequestDelegate(withToken) else withToken
        delegate.also { it.setOA(this) }
    }

    private val communityX by lazy { CommunityModuleX(this) }
    private val projectX by lazy { ProjectApiX(this, configuration) }
    private val navigation by lazy { NavigationApi(this, configuration) }
    private val pushNotification by lazy { PushNotificationApi(this, configuration) }
    private val util = UtilModule()
    private val platformData by lazy { PlatformDataApi(this, configuration) }

    fun communityX(): CommunityModuleX = communityX
    fun projectX(): ProjectModuleX = projectX
    fun navigation(): NavigationModule = navigation
    fun pushNotification(): PushNotificationModule = pushNotification
    fun util(): UtilModule = util
    fun platformData(): PlatformDataApi = platformData

    /** Forgets the stored answers of all requests. */
    fun clearCache() = OkHttpRequestDelegate.clearCache()

    /** Ends its user's requests: each request runs to its end on its own, so nothing is left open to close. */
    fun cancel() = Unit

    companion object {
        /** The User-Agent of the SDK's and the app's HTTP requests. */
        @JvmStatic
        fun userAgent(context: Context): String =
            "ZendelixSDK (${context.packageName}; Android ${Build.VERSION.RELEASE})"
    }
}

/** The community modules of an [OAX]. */
class CommunityModuleX(oax: OAX) {
    private val user by lazy { CommunityUserApi(oax, oax.configuration) }
    private val challenges by lazy { CommunityChallengesApi(oax, oax.configuration) }
    private val recently by lazy { CommunityRecentlyApi(oax, oax.configuration) }
    private val recommendations by lazy { CommunityRecommendationsApi(oax, oax.configuration) }
    private val share by lazy { CommunityShareApi(oax, oax.configuration) }

    fun user(): CommunityUserModule = user
    fun challenges(): CommunityChallengesModule = challenges
    fun recently(): CommunityRecentlyModule = recently
    fun recommendations(): CommunityRecommendationsModule = recommendations

    /** The portal's forgotten-password page. */
    fun getLostPasswordUrl(inlineScripts: Boolean): String = portalPage("app-lost-password.html", inlineScripts).build().toString()

    /**
     * The portal's page that merges an old account (by its [mergeToken]) into a community account,
     * offering the sign-in [providers] when [singleSignOn] is on.
     */
    fun getViewrangerMergeUrl(inlineScripts: Boolean, mergeToken: String?, singleSignOn: Boolean,
                              providers: List<SingleSignOnProvider>): BaseRequest<String?> = ResultRequest(Block {
        portalPage("app-account-merge.html", inlineScripts)
            .apply { mergeToken?.let { appendQueryParameter("mergeToken", it) } }
            .apply { if (singleSignOn) appendQueryParameter("sso", providers.joinToString(",") { it.mRawValue }) }
            .build().toString()
    })

    private fun portalPage(page: String, inlineScripts: Boolean) = BaseApiX.getBasePortalUriBuilder(user)
        .appendPath(page).appendQueryParameter("inlineScripts", inlineScripts.toString())
    fun share(): CommunityShareApi = share
}

/** Helpers to run the app's own work as SDK requests. */
class UtilModule {
    fun <T> block(block: Block<T>): BaseRequest<T> = ResultRequest(block)

    /** Runs [request], then [block] with its result (null if it failed); gives what [block] gives. */
    fun <T, R> after(request: BaseRequest<T>, block: (T?) -> R): BaseRequest<R> =
        object : ChainedRequest<T, R>(request) {
            override fun with(result: T): BaseRequest<R> = ResultRequest(block(result))
        }
}
