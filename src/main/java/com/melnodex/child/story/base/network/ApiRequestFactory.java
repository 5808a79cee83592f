/*
 * Turns BabyApi's request descriptions into ApiRequest objects for the player and splash screens
 * and the data plan page. Each method makes one BabyApi call, passes its arguments through
 * unchanged, and wraps the result. Nothing is cached and no state is shared between calls.
 */
package com.melnodex.child.story.base.network;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.base.utils.SimUtils;

/**
 * The requests of the player and splash screens and of the data plan page, built by BabyApi.
 */
public class ApiRequestFactory {

    public static ApiRequest getMainTab() {
        return new ApiRequest(BabyApi.mainTab());
    }

    /**
     * page and pageSize are passed to BabyApi unchanged; this method does no range checking.
     */
    public static ApiRequest getList(CommonBean bean, int page, int pageSize) {
        return new ApiRequest(BabyApi.listByBean(bean, page, pageSize));
    }

    public static ApiRequest getListRequest(int parentId, int page, int pageSize) {
        return new ApiRequest(BabyApi.listWithCache(parentId, page, pageSize));
    }

    public static ApiRequest createListRequest(int id, int page, int pageSize) {
        return new ApiRequest(BabyApi.listRequest(id, page, pageSize));
    }

    public static ApiRequest createRecommendRequest(int id) {
        return new ApiRequest(BabyApi.recAlbum(id));
    }

    public static ApiRequest getStoryBanzouList(int page, int pageSize) {
        return new ApiRequest(BabyApi.storyBz(page, pageSize));
    }

    public static ApiRequest getSongBanzouList(int listType, int page, int pageSize) {
        return new ApiRequest(BabyApi.kalaokList(listType, page, pageSize));
    }

    public static ApiRequest flowStatus(SimUtils.OperatorType operator) {
        // Sends the enum constant's name as the operator string, so renaming a constant changes
        // what the server receives.
        return new ApiRequest(BabyApi.flowStatus(operator.name()));
    }

    /**
     * Uses the same operator naming as flowStatus.
     */
    public static ApiRequest unsubscribeFlow(SimUtils.OperatorType operator) {
        return new ApiRequest(BabyApi.unsubscribeFlow(operator.name()));
    }
}
