/*
 * Builds a tours query that carries the labels whose tours are to be left out. The builder gathers
 * labels over any number of calls, and build passes the gathered collection to the query with the
 * type fixed to tours.
 */
package com.zendelix.sdk.api.sync.query;

import com.zendelix.sdk.api.sync.Repository;
import com.zendelix.sdk.objects.ooi.Label;

import java.util.ArrayList;
import java.util.Collection;

/** A query of the user's tours, leaving out the tours with the forbidden labels. */
public class ToursRepositoryQuery extends RepositoryQuery {

    /**
     * The query and the builder that made it share this list, since build passes it without
     * copying.
     */
    private final Collection<Label> forbiddenLabels;

    private ToursRepositoryQuery(Collection<Label> forbiddenLabels) {
        super(Repository.Type.TOURS);
        this.forbiddenLabels = forbiddenLabels;
    }

    public Collection<Label> getForbiddenLabels() {
        return forbiddenLabels;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private final Collection<Label> forbiddenLabels = new ArrayList<>();

        public Builder forbiddenLabels(Collection<Label> labels) {
            // Appends rather than replaces, so calls add up and duplicate labels are kept; a null
            // collection makes addAll throw a NullPointerException.
            forbiddenLabels.addAll(labels);
            return this;
        }

        public ToursRepositoryQuery build() {
            return new ToursRepositoryQuery(forbiddenLabels);
        }
    }
}
