/*
 * Lets one id provider serve a Pager both as its id provider and as its data provider, when that
 * provider's responses carry the ids together with their objects. Each id block request is wrapped
 * so that its objects are stored by id as the response passes through. The data request then
 * answers from that store without a further request. Ids therefore have to be loaded before their
 * objects are asked for.
 */
package com.zendelix.sdk.paging;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.IdDataListResponse;
import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.ResultRequest;
import com.zendelix.sdk.api.TransformRequest;
import com.zendelix.sdk.objects.Identifiable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Ids and objects from one provider whose id blocks bring their objects along: the objects of each
 * id block are kept and handed out by id.
 */
public class IdDataProvider<T extends Identifiable> implements Pager.DataProvider<T>, Pager.IdProvider<IdListResponse> {

    private final Pager.IdProvider<? extends IdDataListResponse<T>> idProvider;
    /**
     * Shared by the transform step and the lookup lambda. A later object with the same id replaces
     * the earlier one.
     */
    private final Map<String, T> objects = new ConcurrentHashMap<>();

    public IdDataProvider(Pager.IdProvider<? extends IdDataListResponse<T>> idProvider) {
        this.idProvider = idProvider;
    }

    @Override
    public BaseRequest<IdListResponse> provideRequest(int count, int startIndex) {
        return new TransformRequest<IdDataListResponse<T>, IdListResponse>(idProvider.provideRequest(count, startIndex)) {
            @Override
            public IdListResponse to(IdDataListResponse<T> response) {
                // A response with no data brings only ids, and nothing is stored.
                if (response.getData() != null) {
                    for (T object : response.getData()) {
                        objects.put(object.getId(), object);
                    }
                }
                // The same response is returned, because an IdDataListResponse is also an
                // IdListResponse, so the Pager still reads its ids.
                return response;
            }
        };
    }

    @Override
    public BaseRequest<List<T>> provideRequest(List<String> ids) {
        return new ResultRequest<>(() -> {
            List<T> result = new ArrayList<>();
            for (String id : ids) {
                T object = objects.get(id);
                // Ids with no stored object are skipped, so the result can be shorter than ids and
                // never holds null.
                if (object != null) {
                    result.add(object);
                }
            }
            return result;
        });
    }
}
