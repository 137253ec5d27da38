/*
 * Hands out requests for category trees, for one OoiType through loadTree or for several at once
 * through loadTrees, which gives a list of trees.
 */
package com.zendelix.sdk;

import com.zendelix.sdk.api.coroutine.CachingOptions;
import com.zendelix.sdk.objects.category.CategoryTree;
import com.zendelix.sdk.objects.ooi.snippet.OoiType;

import java.util.List;

/** The category trees of the project's content types. */
public interface CategoryModule {

    BaseRequest<CategoryTree> loadTree(OoiType type);

    /**
     * The overloads that take no pruned flag leave its value to the implementing class.
     */
    BaseRequest<CategoryTree> loadTree(OoiType type, boolean pruned);

    BaseRequest<CategoryTree> loadTree(OoiType type, CachingOptions cachingOptions);

    BaseRequest<CategoryTree> loadTree(OoiType type, boolean pruned, CachingOptions cachingOptions);

    BaseRequest<List<CategoryTree>> loadTrees(List<OoiType> types);

    BaseRequest<List<CategoryTree>> loadTrees(List<OoiType> types, boolean pruned);

    BaseRequest<List<CategoryTree>> loadTrees(List<OoiType> types, CachingOptions cachingOptions);

    BaseRequest<List<CategoryTree>> loadTrees(List<OoiType> types, boolean pruned, CachingOptions cachingOptions);
}
