/*
 * Keeps the mine tab's list and banner items, taken from a server config and cached in Prefs as
 * raw JSON. update receives a config object. Its enable flag, together with AppConfig.AD_ENABLE,
 * gates all further work. The cache is then loaded once, and a request is sent only when the
 * config's sig differs from the sig of the stored data. parseConfig is the single writer of list,
 * banner, sig and the Prefs cache, whether it is fed from the cache or from the network. Nothing
 * here clears requesting, so once a fetch has started, later updates send no request.
 */
package com.melnodex.child.story.data.manager;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.event.ConfigUpdatedEvent;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;

import com.melnodex.base.utils.CollectionUtil;
import lib.common.base.util.Prefs;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MineTabManager {

    private static MineTabManager instance = new MineTabManager();

    private boolean adEnabled = false;
    private FilterableList<CommonBean> list = new FilterableList<CommonBean>();
    private FilterableList<CommonBean> banner = new FilterableList<CommonBean>();

    private String spKey = "key_sp_mine_tab_list";
    /**
     * Sig of the last parsed config. It stays empty until a cache or fetch result is parsed, so a
     * config whose sig is also empty compares equal and triggers no fetch.
     */
    private String sig = "";
    /**
     * Makes loadCache read Prefs at most once per instance.
     */
    private boolean loaded = false;
    private boolean requesting = false;

    private void parseConfig(JSONObject obj) {
        if (obj == null)
            return;
        // The raw JSON is stored before parsing, so the cached string is exactly what loadCache
        // later re-parses.
        Prefs.putString(spKey, obj.toString());
        sig = JsonUtil.getString(obj, "sig", "");
        // Both fields get new list objects, so a caller still holding an earlier getList() or
        // getBanner() result keeps the old items.
        list = JsonListParser.parseListFiltered(obj, "list", CommonBeanParser.getInstance(), null);
        banner = JsonListParser.parseListFiltered(obj, "banner", CommonBeanParser.getInstance(), null);
        // Posts a sticky ConfigUpdatedEvent when the list or the banner has items, so a late
        // subscriber still receives it.
        if (CollectionUtil.isNotEmpty(list) || CollectionUtil.isNotEmpty(banner)) {
            EventBus.getDefault().postSticky(new ConfigUpdatedEvent());
        }
    }

    private boolean isAdEnabled() {
        return AppConfig.AD_ENABLE && adEnabled;
    }

    public static MineTabManager getInstance() {
        return instance;
    }

    private void loadCache() {
        if (loaded)
            return;
        loaded = true;
        String content = Prefs.getString(spKey);
        if (StringUtils.isEmpty(content))
            return;
        try {
            // A malformed cached string throws here and is swallowed, leaving list, banner and sig
            // unchanged.
            JSONObject obj = new JSONObject(content);
            parseConfig(obj);
        } catch (Exception e) {
        }
    }

    public FilterableList<CommonBean> getList() {
        return list;
    }

    public FilterableList<CommonBean> getBanner() {
        return banner;
    }

    public void update(JSONObject obj) {
        if( null == obj ) {
            return ;
        }
        // enable must equal 1, and a missing key defaults to 0. The flag is stored before the gate
        // check, so a config with enable 0 turns the feature off.
        adEnabled = (1 == JsonUtil.getInt(obj, "enable", 0));
        if (!isAdEnabled())
            return;
        String newSig = JsonUtil.getString(obj, "sig", "");
        // The cache is loaded before the comparison so that sig reflects persisted data. For
        // example, cached sig "a" and incoming sig "a" return here without a request.
        loadCache();
        if (newSig.equals(sig))
            return;
        if (requesting) {
            return;
        }
        requesting = true;
        RequestParams params = BabyApi.minAd();
        RequestFactory.newJsonObjectRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject obj) {
                // A non-null result replaces list, banner, sig and the cache; a null result
                // changes nothing.
                parseConfig(obj);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {
            }
        });
    }

}
