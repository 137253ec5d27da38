/*
 * Intercepts requests before they reach a wrapped RequestDelegate and moves those for a fixed set
 * of API names from the project path to the cms path. request extracts the API name from the URL
 * and passes non-matching requests through unchanged. Matching requests get a rewritten path, the
 * active session's logon org id as orgId, and an extended caching tag. setOA must be called first
 * for the org id lookup to take effect, and it also forwards the OAX to the wrapped delegate.
 */
package com.zendelix.sdk.api.requests

import com.zendelix.sdk.OARequestDelegate
import com.zendelix.sdk.OAX
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.api.coroutine.RequestDelegate
import com.zendelix.sdk.api.coroutine.RequestHandler
import java.io.InputStream
import java.util.regex.Pattern
import okhttp3.Request

/**
 * Rewrites requests for whitelisted project APIs to the CMS path and attaches the logon org id of
 * the active session, if any.
 */
class CmsRequestDelegate(private val wrappedRequestDelegate: RequestDelegate) : OARequestDelegate {

    /**
     * Stays null until setOA runs, and while it is null no org id or tag suffix is added.
     */
    private var oa: OAX? = null

    override fun request(
        requestHandler: RequestHandler,
        request: Request,
        cachingOptions: CachingOptions
    ): InputStream {
        val requestUrl = request.url

        val apiName = extractApiName(requestUrl.encodedPath)

        // "normal API call"
        if (apiName == null || !needsRewriteForApiName(apiName)) {
            return wrappedRequestDelegate.request(requestHandler, request, cachingOptions)
        }

        val urlBuilder = requestUrl.newBuilder()

        // Logon org id of the active session, if any
        val logonOrgId = oa?.communityX()?.user()?.activeSession?.logonOrgId
        var optionsToUse = cachingOptions

        if (logonOrgId != null) {
            if (requestUrl.queryParameter("orgId") == null) {
                // Attach the logon org id
                urlBuilder.addQueryParameter("orgId", logonOrgId)
            }

            // The org id is appended to the tag, so tag "contents" with logon org id "42" becomes
            // "contents:42". A null tag is left as is.
            if (optionsToUse.tag != null) {
                optionsToUse = optionsToUse.newBuilder()
                    .tag(optionsToUse.tag + ":" + logonOrgId)
                    .build()
            }
        }

        val newRequest = request.newBuilder()
            .url(urlBuilder.encodedPath(rewritePath(requestUrl.encodedPath, apiName)).build())
            .build()

        return wrappedRequestDelegate.request(requestHandler, newRequest, optionsToUse)
    }

    /**
     * This is a prefix match, so "contents/12" and "searchAll" both qualify, through "contents"
     * and "search".
     */
    private fun needsRewriteForApiName(apiName: String) = WHITELISTED_API_NAMES.any { apiName.startsWith(it) }

    private fun rewritePath(path: String, apiName: String): String {
        val fixedApiName = when {
            apiName.startsWith("community/login") -> apiName.replace("community/login", "login")
            apiName.startsWith("community/logout") -> apiName.replace("community/logout", "logout")
            else -> apiName
        }

        // For example, "/project/demo/community/login/x" has the API name "community/login/x",
        // which becomes "login/x", giving "/cms/demo/login/x". Every occurrence of "/project/" is
        // replaced.
        return path.replace("/project/", "/cms/").replace(apiName, fixedApiName)
    }

    override fun setOA(oa: OAX) {
        this.oa = oa

        (wrappedRequestDelegate as? OARequestDelegate)?.setOA(oa)
    }

    companion object {

        /**
         * The lazy first part skips exactly one path segment after "/project/", so
         * "/project/demo/contents/5" yields "contents/5".
         */
        private val URL_PATTERN = Pattern.compile("/project/\\S+?/(\\S+)")

        @JvmStatic
        fun extractApiName(path: String?): String? {
            if (path == null) {
                return null
            }

            val matcher = URL_PATTERN.matcher(path)
            return if (matcher.find() && matcher.groupCount() >= 1) matcher.group(1) else null
        }

        private val WHITELISTED_API_NAMES: Set<String> = setOf(
            "category/tree",
            "category/tree/routing",
            "filter",
            "contents",
            "contentTypes",
            "search",
            "facility",
            "task",
            "sync/ooi/content",
            "community/login",
            "community/logout",
            "setLogonOrg",
        )

    }

}
