package com.zendelix.sdk.api;

import com.zendelix.sdk.utils.UriBuilder;

/**
 * A query of a list that is loaded block by block: count (-1: as many as the server gives) ids
 * from startIndex on.
 */
public abstract class BlockQuery<Q extends BlockQuery<Q>> implements Cloneable {

    protected int count;
    protected int startIndex;

    protected BlockQuery(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    /** This query for the block of count ids from startIndex on. */
    @SuppressWarnings("unchecked")
    public Q newBlockQuery(int count, int startIndex) {
        try {
            Q query = (Q) clone();
            query.count = count;
            query.startIndex = startIndex;
            return query;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public UriBuilder appendAsParams(UriBuilder uriBuilder) {
        if (count >= 0) {
            uriBuilder.appendQueryParameter("count", Integer.toString(count));
        }
        if (startIndex > 0) {
            uriBuilder.appendQueryParameter("startIndex", Integer.toString(startIndex));
        }
        return uriBuilder;
    }
}
