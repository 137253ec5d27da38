package com.zendelix.sdk.paging;

import com.zendelix.sdk.BaseRequest;
import com.zendelix.sdk.api.Constants;
import com.zendelix.sdk.api.IdListAnswer;
import com.zendelix.sdk.api.IdListResponse;
import com.zendelix.sdk.api.ResultRequest;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Walks through a list of contents page by page: the ids come block by block from the id provider
 * (idRequestBlockSize at a time, at most maxCount; -1: no limit), the objects of a page from the
 * data provider (dataRequestBlockSize ids a request).
 */
public class Pager<T> {

    /** Makes the request of the objects of the given ids. */
    public interface DataProvider<T> {
        BaseRequest<List<T>> provideRequest(List<String> ids);
    }

    /** Makes the request of the block of count ids from startIndex on. */
    public interface IdProvider<V extends IdListResponse> {
        BaseRequest<V> provideRequest(int count, int startIndex);
    }

    private final int pageSize;
    private final int limit;
    private final int idRequestBlockSize;
    private final int dataRequestBlockSize;
    private final DataProvider<T> dataProvider;
    private final IdProvider<?> idProvider;

    private final List<String> ids = new ArrayList<>();
    private final Set<String> knownIds = new HashSet<>();
    private boolean idsComplete;
    private int position;

    public Pager(int pageSize, int maxCount, int idRequestBlockSize, int dataRequestBlockSize, DataProvider<T> dataProvider, IdProvider<?> idProvider) {
        this.pageSize = pageSize;
        this.limit = maxCount > 0 ? maxCount : Integer.MAX_VALUE;
        this.idRequestBlockSize = idRequestBlockSize > 0 ? idRequestBlockSize : Constants.ID_REQUEST_MAX_SIZE;
        this.dataRequestBlockSize = dataRequestBlockSize > 0 ? dataRequestBlockSize : Integer.MAX_VALUE;
        this.dataProvider = dataProvider;
        this.idProvider = idProvider;
    }

    public synchronized boolean hasNextPage() {
        return position < ids.size() || (!idsComplete && position < limit);
    }

    /** The request of the next page; an empty list after the last page, null when loading failed. */
    public BaseRequest<List<T>> nextPage() {
        return new ResultRequest<>(this::loadNextPage);
    }

    private synchronized List<T> loadNextPage() {
        int end = Math.min(position + pageSize, limit);
        while (!idsComplete && ids.size() < end) {
            int count = Math.min(idRequestBlockSize, limit - ids.size());
            IdListResponse block = idProvider.provideRequest(count, ids.size()).sync();
            if (block == null) {
                return null;
            }
            int added = 0;
            for (String id : block.getIds()) {
                if (knownIds.add(id)) {
                    ids.add(id);
                    added++;
                }
            }
            // A short block, or one without new ids, is the last one.
            idsComplete = block.getIds().size() < count || added == 0 || ids.size() >= limit;
        }
        List<String> pageIds = ids.subList(position, Math.min(end, ids.size()));
        List<T> page = new ArrayList<>();
        for (int start = 0; start < pageIds.size(); start += dataRequestBlockSize) {
            List<String> chunk = new ArrayList<>(pageIds.subList(start, Math.min(start + dataRequestBlockSize, pageIds.size())));
            List<T> objects = dataProvider.provideRequest(chunk).sync();
            if (objects == null) {
                return null;
            }
            page.addAll(objects);
        }
        position += pageIds.size();
        return page;
    }

    public static IdProvider<IdListResponse> createIdProvider(List<String> ids) {
        return (count, startIndex) -> new ResultRequest<>(() -> slice(ids, count, startIndex));
    }

    /** The ids come from the request, which runs once. */
    public static IdProvider<IdListResponse> createIdProvider(BaseRequest<List<String>> idRequest) {
        List<List<String>> loaded = new ArrayList<>();
        return (count, startIndex) -> new ResultRequest<>(() -> {
            synchronized (loaded) {
                if (loaded.isEmpty()) {
                    List<String> ids = idRequest.sync();
                    if (ids == null) {
                        return null;
                    }
                    loaded.add(ids);
                }
                return slice(loaded.get(0), count, startIndex);
            }
        });
    }

    private static IdListResponse slice(List<String> ids, int count, int startIndex) {
        IdListAnswer answer = new IdListAnswer();
        int from = Math.min(startIndex, ids.size());
        answer.ids = new ArrayList<>(ids.subList(from, Math.min(from + count, ids.size())));
        return answer;
    }
}
