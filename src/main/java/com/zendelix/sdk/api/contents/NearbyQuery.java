package com.zendelix.sdk.api.contents;

import com.zendelix.sdk.api.BlockQuery;

import java.util.List;

/** The contents of the given categories near the point of interest mId, nearest first. */
public class NearbyQuery extends BlockQuery<NearbyQuery> {

    public String mId;
    public List<String> mCategories;

    public NearbyQuery(String id, List<String> categories, int count) {
        super(count);
        mId = id;
        mCategories = categories;
    }
}
