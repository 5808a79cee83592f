/*
 * Sends a delete request for one of the user's works through a shared singleton and reports the
 * outcome to a ResultCallback. reportAction builds the request from the bean, posts it, and maps
 * the JSON reply's retCode to either success or onError.
 */
package com.melnodex.child.story.data.manager;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;

import lib.core.common.callback.ResultCallback;
import lib.common.core.utils.JsonUtil;

import org.json.JSONObject;

public class BeanActionManager {

    private static BeanActionManager instance = new BeanActionManager();

    public static BeanActionManager getInstance() {
        return instance;
    }

    /**
     * Deletes the user's work bean.resourceId: an album when bean.method is 101, a video otherwise. A null bean
     * returns without calling the callback.
     */
    public void reportAction(CommonBean bean, final ResultCallback callback) {
        if (bean == null)
            return;
        int action = bean.method;
        int resId = bean.resourceId;
        RequestParams params = (action == 101 ? BabyApi.delWorks(resId)
                : BabyApi.delWorksVideo(resId));
        RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject obj) {
                // -1 marks a null reply, while a reply without retCode reads as 0, so onError can
                // tell a missing body (-1) from a missing code (0).
                int ret = -1;
                if (obj != null) {
                    ret = JsonUtil.getInt(obj, "retCode", 0);
                    // Only a retCode of exactly 200 counts as success; any other value, such as
                    // 500, falls through to onError with that value.
                    if (ret == 200) {
                        if (callback != null) {
                            callback.success();
                        }
                        // Returning here means success and onError are never both called for one
                        // reply.
                        return;
                    }
                }
                if (callback != null) {
                    callback.onError(ret);
                }
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {
            }
        }, true, true);
    }

}
