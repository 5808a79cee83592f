package com.melnodex.child.story.base.network;

import com.melnodex.child.story.api.BabyApi;

import lib.common.base.util.Prefs;

/**
 * The server host of the older request code and its list requests. DOMAIN starts as the api
 * domain (the story.api.domain setting) and follows the host chosen by DnsDetector.
 */
public class NetworkConfig {
    private static final String KEY_SERVER_HOST = "key_server_host";
    /**
     * The page size of every list here except studyHomeRequest, which takes its own.
     */
    private static final int PAGE_SIZE = 30;

    public static String DOMAIN = BabyApi.DOMAIN_NEW;
    /**
     * BASE_HOST is built once from the initial DOMAIN; after that, saveServerHost keeps the two in
     * step.
     */
    public static String BASE_HOST = "http://" + DOMAIN;

    public static void saveServerHost(String host) {
        // A null or empty host is ignored, so DOMAIN and BASE_HOST keep their last value.
        if (host == null || host.length() == 0) {
            return;
        }
        DOMAIN = host;
        BASE_HOST = "http://" + host;
        // Nothing in this class reads the stored host back; DOMAIN still starts as
        // BabyApi.DOMAIN_NEW.
        Prefs.putString(KEY_SERVER_HOST, host);
    }

    /**
     * The config request on the given host.
     */
    public static RequestUrl forHost(String host) {
        return new NetRequest(BabyApi.configRequest(host));
    }

    /**
     * A url that redirects to a fresh address of the given media url.
     */
    public static String getNewUrl(String url) {
        return BabyApi.redirectUrl(url);
    }

    public static NetRequest getModuleList(int type) {
        // Always the first page, 0.
        return new NetRequest(BabyApi.navList(type, 0, PAGE_SIZE));
    }

    public static NetRequest getSearchModuleList() {
        return new NetRequest(BabyApi.hotKeys());
    }

    public static NetRequest getCartoonModuleList() {
        return getModuleList(7);
    }

    /**
     * type is the tablet's "hotkey" or "input", BabyApi's search types 29 and 32. The tablet reads
     * the results as one list page ("listtype=page").
     */
    public static NetRequest getSearchList(String type, int page, String keyword) {
        // Any type other than "hotkey", null included, is sent as 32.
        NetRequest r = new NetRequest(BabyApi.searchV2(keyword, "hotkey".equals(type) ? 29 : 32, page, PAGE_SIZE));
        // Appended after the request is built, so the url ends with "&listtype=page".
        r.setUrl(r.getUrl() + "&listtype=page");
        return r;
    }

    public static NetRequest getCartoonList(int page, String rid) {
        // rid must be a decimal integer, or parseInt throws NumberFormatException.
        return new NetRequest(BabyApi.listRequest(Integer.parseInt(rid), page, PAGE_SIZE));
    }

    /**
     * categoryId is "grade_subgrade"; its first part selects the category.
     */
    public static NetRequest getStoryList(int page, String rid, String categoryId) {
        // For example, "3_12" selects category 3. A value without "_" is parsed whole, and a
        // non-numeric first part throws.
        return new NetRequest(BabyApi.listWithCategory(Integer.parseInt(rid), page, PAGE_SIZE,
                Integer.parseInt(categoryId.split("_")[0])));
    }

    public static NetRequest studyHomeRequest(int page, int pageSize) {
        // Unlike the other lists, the caller chooses the page and the page size.
        return new NetRequest(BabyApi.navList(5, page, pageSize));
    }
}
