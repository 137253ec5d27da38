package com.zendelix.sdk.objects.ooi.snippet;

/** A knowledge page in short: its id, its name in the project and its title. */
public class KnowledgePageSnippet extends OoiSnippet {
    private String name;

    public String getName() {
        return name;
    }
}
