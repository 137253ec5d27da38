package com.zendelix.sdk.api;

import java.util.List;

/** A block of ids that brings the objects of these ids along. */
public interface IdDataListResponse<T> extends IdListResponse {
    List<T> getData();
}
