package com.zendelix.sdk.api;

import java.util.List;

/** A block of ids. */
public interface IdListResponse {
    List<String> getIds();
}
