/*
 * Loads category trees for one or more OOI types from the "category/tree" endpoint. Every overload
 * fills in pruned = true and null caching options where they are left out, then ends in the full
 * loadTrees. That method sends a single GET carrying the pruned flag and a comma-joined list of
 * type raw values. A single-type load reuses the list path with a one-element list. The caching
 * options get a tag built from the type list and the pruned flag.
 */
package com.zendelix.sdk.api.category

import com.fasterxml.jackson.core.type.TypeReference
import com.zendelix.sdk.BaseRequest
import com.zendelix.sdk.CategoryModule
import com.zendelix.sdk.Configuration
import com.zendelix.sdk.OABase
import com.zendelix.sdk.api.BaseApi
import com.zendelix.sdk.api.RequestFactory
import com.zendelix.sdk.api.Response
import com.zendelix.sdk.api.coroutine.CachingOptions
import com.zendelix.sdk.objects.category.CategoryTree
import com.zendelix.sdk.objects.ooi.snippet.OoiType
import com.zendelix.sdk.utils.UriBuilder
import okhttp3.Request

public class CategoryApi constructor(
    oa: OABase,
    configuration: Configuration
) : BaseApi(oa, configuration), CategoryModule {

    override fun loadTree(type: OoiType): BaseRequest<CategoryTree> {
        return loadTree(type, pruned = true, cachingOptions = null)
    }

    override fun loadTree(type: OoiType, pruned: Boolean): BaseRequest<CategoryTree> {
        return loadTree(type, pruned, cachingOptions = null)
    }

    override fun loadTree(type: OoiType, cachingOptions: CachingOptions?): BaseRequest<CategoryTree> {
        return loadTree(type, pruned = true, cachingOptions)
    }

    override fun loadTree(
        type: OoiType,
        pruned: Boolean,
        cachingOptions: CachingOptions?
    ): BaseRequest<CategoryTree> {
        val baseRequest = loadTrees(listOf(type), pruned, cachingOptions)
        // Wraps the one-type list request so the caller gets a single tree rather than a list.
        return RequestFactory.createSingleResultRequest(baseRequest) as BaseRequest<CategoryTree>
    }

    override fun loadTrees(types: List<OoiType>): BaseRequest<List<CategoryTree>> {
        return loadTrees(types, pruned = true, cachingOptions = null)
    }

    override fun loadTrees(types: List<OoiType>, pruned: Boolean): BaseRequest<List<CategoryTree>> {
        return loadTrees(types, pruned, cachingOptions = null)
    }

    override fun loadTrees(
        types: List<OoiType>,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<CategoryTree>> {
        return loadTrees(types, pruned = true, cachingOptions)
    }

    override fun loadTrees(
        types: List<OoiType>,
        pruned: Boolean,
        cachingOptions: CachingOptions?
    ): BaseRequest<List<CategoryTree>> {
        if (types.isEmpty()) {
            // An empty type list yields an already finished empty result, and no HTTP request is
            // built.
            return RequestFactory.createResultRequest(emptyList())
        }

        // Options from the caller take precedence; otherwise the API defaults are used, and either
        // way a builder is made so the tag can be set on top.
        val cachingOptionsBuilder = cachingOptions?.newBuilder()
            ?: defaultCachingOptions.newBuilder()

        // The tag keys the cache per type list and pruned flag, e.g.
        // "com.zendelix.sdk.api.category.CategoryApi:<raw1>,<raw2>:true". Type order changes
        // the tag.
        val tag = "${javaClass.name}:${UriBuilder.joinTokens(",", types) { it.mRawValue }}:$pruned"

        return createBaseRequest(
            createCategoryRequest(types, pruned),
            object : TypeReference<Response<CategoryTree, CategoryTree>>() {}, cachingOptionsBuilder
                .tag(tag)
                .build()
        )
    }

    private fun createCategoryRequest(types: List<OoiType>, pruned: Boolean): Request {
        // For types [A, B] and pruned = false this adds pruned=false and type=<rawA>,<rawB>, so
        // the type order carries into the URL just as it does into the tag.
        val uriBuilder = getBaseUriBuilder()
            .appendPath("category")
            .appendPath("tree")
            .appendQueryParameter("pruned", pruned.toString())
            .appendQueryParameter("type", UriBuilder.joinTokens(",", types) { it.mRawValue })

        return createHttpGet(uriBuilder)
    }

    override fun getDefaultCachingOptions(): CachingOptions {
        // Policy UPDATE_BACKGROUND with maxStale 24 * 3600 = 86400, far longer than the other
        // APIs' 1800, in the unit CachingOptions uses.
        return CachingOptions.builder()
            .maxStale(24 * 3600)
            .policy(CachingOptions.Policy.UPDATE_BACKGROUND)
            .build()
    }

}
