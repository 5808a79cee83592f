package com.melnodex.child.story.data.user;

import android.app.Activity;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.PagedListParser;
import com.melnodex.child.story.ui.frg.LoadableFrg;

import lib.common.core.callback.Callback;

import org.json.JSONObject;

/**
 * The signed-in user's own albums, fetched fresh on each load.
 */
public class AlbumManager {
    private static final AlbumManager instance = new AlbumManager();

    public static AlbumManager getInstance() {
        return instance;
    }

    /**
     * Hands the first page of the user's albums to the callback on the main thread: an empty list
     * when nobody is signed in, null when the request fails.
     */
    public void loadAlbums(Activity activity, final Callback<FilterableList<CommonBean>> callback) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null) {
            // With no user, the callback runs at once, before any request, on the calling thread.
            callback.call(new FilterableList<CommonBean>(), null);
            return;
        }
        // Offset 0 and LoadableFrg's page size, so only the first page is asked for.
        RequestFactory.newJsonObjectRequest().executeRemoteOnly(BabyApi.myAlbumList(user.getUid(), 0, LoadableFrg.getPageSize()),
                new RequestCallbacks.RemoteCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        // The reply's "list" key is read with the shared CommonBeanParser and no
                        // filter or callback.
                        callback.call(new PagedListParser<CommonBean>().parsePage(result, "list",
                                CommonBeanParser.getInstance(), null, null), null);
                    }

                    @Override
                    public void onNoResult() {
                        // called as the request starts: the answer comes in onResult
                    }
                }, new RequestCallbacks.ErrorCallback() {
                    @Override
                    public void onError(ApiError error) {
                        // A failure is reported as null, which keeps it distinct from the empty
                        // list given to a signed-out user.
                        callback.call(null, null);
                    }
                });
    }
}
