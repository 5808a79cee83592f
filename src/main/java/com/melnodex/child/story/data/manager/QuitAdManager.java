/*
 * Chooses an ad to show on quit from a server-supplied list of picture and package entries, cached
 * in Prefs as raw JSON. update gates everything on the enable flag and AppConfig.AD_ENABLE, loads
 * the cache once, and fetches only when the incoming sig differs from the stored one and no fetch
 * has started. parseQuitAds is the only writer of quitAds, sig and the cache, fed either from the
 * cache or from the network. pickQuitAd reads quitAds at call time and favours entries whose app
 * is not yet installed.
 */
package com.melnodex.child.story.data.manager;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.parser2.JsonCodec;
import com.melnodex.child.story.data.parser2.JsonListParser;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.base.http.ApiError;

import lib.common.app.util.ApkInstaller;
import lib.common.base.util.Prefs;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class QuitAdManager {

    /**
     * Non-static inner class, so each item holds a reference to the enclosing manager; the parser
     * creates it through the singleton.
     */
    public class QuitAdItem {
        public String picUrl;
        public String packageName;
    }

    private static QuitAdManager instance = new QuitAdManager();

    private boolean adEnabled = false;
    private FilterableList<QuitAdItem> quitAds = new FilterableList<QuitAdItem>();

    private String spKey = "key_sp_quit_ad_list";
    /**
     * Sig of the last parsed list. While it is empty, an incoming config with an empty sig
     * compares equal and causes no fetch.
     */
    private String sig = "";
    private boolean loaded = false;
    private boolean requesting = false;

    private void parseQuitAds(JSONObject obj) {
        if (obj == null)
            return;
        // The raw JSON is cached before parsing, so loadCache later re-parses this same string.
        Prefs.putString(spKey, obj.toString());
        sig = JsonUtil.getString(obj, "sig", "");
        FilterableList<QuitAdItem> list = JsonListParser.parseList(obj, "list", new JsonCodec<QuitAdItem>() {

            @Override
            public QuitAdItem parse(JSONObject json) throws JSONException {
                if (json == null)
                    return null;
                QuitAdItem item = new QuitAdItem();
                item.picUrl = JsonUtil.getString(json, "pic", "");
                item.packageName = JsonUtil.getString(json, "pkg", "");
                // An entry missing either pic or pkg makes parse return null instead of an item,
                // so every returned item has both fields filled.
                if (!StringUtils.isEmpty(item.picUrl) && !StringUtils.isEmpty(item.packageName)) {
                    return item;
                }
                return null;
            }

            @Override
            public JSONObject serialize(QuitAdItem item) {
                return null;
            }
        });
        // Replaces rather than appends, so a cache load followed by a fetch keeps only the fetched
        // entries.
        quitAds.clear();
        quitAds.addAll(list);
    }

    private boolean isAdEnabled() {
        return AppConfig.AD_ENABLE && adEnabled;
    }

    public static QuitAdManager getInstance() {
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
            // A malformed cached string throws here and is swallowed, leaving quitAds and sig
            // unchanged.
            JSONObject obj = new JSONObject(content);
            parseQuitAds(obj);
        } catch (Exception e) {
        }
    }

    public QuitAdItem pickQuitAd() {
        // Returns null when ads are disabled or the list is empty, so callers must handle a null
        // result.
        if (!isAdEnabled()) {
            return null;
        }
        if (quitAds == null || quitAds.size() == 0) {
            return null;
        }
        // prefer ads whose app is not installed yet
        FilterableList<QuitAdItem> uninstalledAds = new FilterableList<QuitAdItem>();
        // Installation is checked on every call. Entries with an empty package or an installed app
        // are left out here but can still be chosen by the fallback below.
        for (QuitAdItem item : quitAds) {
            if (item != null && !StringUtils.isEmpty(item.packageName) && !ApkInstaller.isInstalled(App.getContext(), item.packageName))
                uninstalledAds.add(item);
        }
        if (uninstalledAds.size() > 0) {
            // Math.random() lies in [0,1), so the index stays in 0..size-1. With 3 candidates, a
            // value of 0.7 gives index 2.
            int index = (int) (Math.random() * uninstalledAds.size());
            return uninstalledAds.get(index);
        }
        // Reached only when every entry's app is installed or has no package, so the pick is
        // uniform over the whole list.
        int index = (int) (Math.random() * quitAds.size());
        return quitAds.get(index);
    }

    public void update(JSONObject obj, boolean force) {
        if( null == obj ) {
            return ;
        }
        // enable must equal 1, and a missing key reads as 0. The flag is stored before the gate,
        // so a disabling config also makes pickQuitAd return null.
        adEnabled = (1 == JsonUtil.getInt(obj, "enable", 0));
        if (!isAdEnabled())
            return;
        String newSig = JsonUtil.getString(obj, "sig", "");
        loadCache();
        // A matching sig means the stored list is current. Two empty sigs also count as a match.
        if (newSig.equals(sig))
            return;
        if (requesting) {
            return;
        }
        // Set before the request and never reset in this class, so at most one fetch is sent per
        // instance.
        requesting = true;
        RequestParams params = BabyApi.quitAd();
        RequestFactory.newJsonObjectRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject obj) {
                // A non-null result replaces quitAds, sig and the cache; a null result leaves them
                // as they were.
                parseQuitAds(obj);
            }
        }, new RequestCallbacks.ErrorCallback() {
            @Override
            public void onError(ApiError error) {
            }
        });
    }

}
