/*
 * Holds the repository type a query is aimed at; each subclass fixes that type in its own
 * constructor.
 */
package com.zendelix.sdk.api.sync.query;

import com.zendelix.sdk.api.sync.Repository;

/** A query of one repository. */
public class RepositoryQuery {

    private final Repository.Type type;

    public RepositoryQuery(Repository.Type type) {
        this.type = type;
    }

    public Repository.Type getType() {
        return type;
    }
}
