package com.zendelix.sdk.objects.project.map;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.zendelix.sdk.api.ItemsAnswer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** The project's map set-up: its layers and the language of their labels. The server answers it alone. */
public class MapConfiguration implements ItemsAnswer<MapConfiguration> {
    private String language;
    private List<String> layers = new ArrayList<>();

    public String getLanguage() {
        return language;
    }

    public List<String> getLayers() {
        return layers;
    }

    @JsonIgnore
    @Override
    public List<MapConfiguration> getItems() {
        return Collections.singletonList(this);
    }
}
