package com.melnodex.child.story.mvcache;

import android.net.Uri;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.App;
import com.melnodex.child.story.base.analysis.AnalysisMgr;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.messagemgr.MessageID;
import com.melnodex.child.story.messagemgr.MessageManager;
import com.melnodex.child.story.util.NetworkStateUtil;
import com.melnodex.base.utils.StringUtils;

import java.net.HttpURLConnection;
import java.net.URL;

class MVCacheMgrImpl$4 implements Runnable {
    final MVCacheMgrImpl outer;
    final String ori_url;
    final long rid;

    MVCacheMgrImpl$4(MVCacheMgrImpl outer, String ori_url, long rid) {
        this.outer = outer;
        this.ori_url = ori_url;
        this.rid = rid;
    }

    /**
     * May block on a network connection, then reports its outcome to observers through
     * MessageManager.
     */
    @Override
    public void run() {
        String url = this.ori_url;
        if (!NetworkStateUtil.isConnected2()) {
            MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$1(this));
        } else if (this.outer.retryCount <= 5 && this.outer.errorCount <= 10) {
            // From the second retry on, or after 7 errors, this asks NetworkConfig for an
            // alternate url and reports the switch. An empty answer keeps the current url.
            if (this.outer.retryCount > 1 || this.outer.errorCount > 7) {
                if (App.getGlobalParams().get("play_from") != null) {
                    AnalysisMgr.reportEvent("play_get_new_url", (String)App.getGlobalParams().get("play_from"), "&rid=" + this.rid);
                }

                String newUrl = NetworkConfig.getNewUrl(url);
                if (!StringUtils.isEmpty(newUrl)) {
                    AppLog.d("Video_mvcachemgr", "切换新的下载地址，：" + newUrl);
                    url = newUrl;
                }
            }

            if (!TextUtils.isEmpty(url) && this.outer.urlResolver != null) {
                AppLog.d("Video_mvcachemgr", "4.threadRequestMVUrl, online url:" + url);
                String host = null;

                try {
                    int cdnMode = AppConfig.SERVER_CONF.getDeal302();
                    // cdnMode 0 skips probing. Otherwise the redirect is read by hand because
                    // automatic following is turned off, and mode 2 sends HEAD instead of GET.
                    if (cdnMode != 0) {
                        HttpURLConnection connection = (HttpURLConnection)(new URL(url)).openConnection();
                        connection.setInstanceFollowRedirects(false);
                        if (cdnMode == 2) {
                            connection.setRequestMethod("HEAD");
                        }

                        // Only 301 and 302 rewrite the url. A missing Location header leaves the
                        // url null.
                        if (connection.getResponseCode() == 302 || connection.getResponseCode() == 301) {
                            url = connection.getHeaderField("Location");
                            AppLog.i("Video_mvcachemgr", "cdn url 302跳转，location:" + url);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    host = Uri.parse(url).getHost();
                    AppLog.i("Video_mvcachemgr", "local host:" + host);
                } catch (Exception e) {
                    // a url whose host cannot be parsed is reported without a host
                }

                String localMvUrl;
                if (this.outer.urlResolver == null) {
                    localMvUrl = null;
                } else {
                    localMvUrl = this.outer.urlResolver.resolve(url);
                }

                // The result is reported through $4$3 whether or not resolution succeeded.
                MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$3(this, localMvUrl, host));
            } else {
                MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$4(this));
            }
        } else {
            MessageManager.getInstance().post(MessageID.OBSERVER_MVCACHE, new MVCacheMgrImpl$4$2(this));
        }

    }
}
