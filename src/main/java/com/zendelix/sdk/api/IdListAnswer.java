package com.zendelix.sdk.api;

import java.util.ArrayList;
import java.util.List;

/** The server's answer to an id request: the ids of one block. */
public class IdListAnswer implements IdListResponse {
    public List<String> ids = new ArrayList<>();

    @Override
    public List<String> getIds() {
        return ids;
    }

    public IdListResponse toIdListResponse() {
        return this;
    }
}
