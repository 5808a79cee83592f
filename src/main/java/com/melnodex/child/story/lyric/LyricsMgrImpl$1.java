/*
 * Background thread that loads the lyrics for one resource in two HTTP GET steps. It asks the
 * server which file holds the lyrics for the bean's resourceId, downloads that file, and parses it
 * with the outer manager's LRC or LRCX parser. Results go straight into the outer manager's
 * lyrics, search status and lyricsRid fields, so the caller starts the thread and reads those
 * fields afterwards.
 */
package com.melnodex.child.story.lyric;

import android.net.ParseException;
import android.text.TextUtils;

import com.melnodex.base.log.AppLog;
import com.melnodex.child.story.base.network.NetworkConfig;
import com.melnodex.child.story.data.CommonBean;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

class LyricsMgrImpl$1 extends Thread
    {
        final LyricsMgrImpl outer;
        final CommonBean bean;

        LyricsMgrImpl$1(LyricsMgrImpl lyricsMgr, CommonBean sourceBean)
        {
            super();
            outer = lyricsMgr;
            bean = sourceBean;
        }

        /**
         * Returns the UTF-8 body only on status 200. Any other status, or a parse or I/O failure
         * while reading the body, yields null, while a failure inside execute is thrown up to run,
         * which marks the search FAIL.
         */
        private String requestByHttpGet(String url)
                throws Exception
        {
            String body = null;
            HttpResponse response = new DefaultHttpClient().execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200)
            {
                try
                {
                    body = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
                catch (ParseException parseException)
                {
                }
                catch (IOException ioException)
                {
                }
            }
            return body;
        }

        @Override
        public void run()
        {
            try
            {
                String requestUrl = NetworkConfig.BASE_HOST + "/baby/v1/bb.php?type=lyric&rid=" + bean.resourceId;
                AppLog.info("LyricsMgrImpl", "歌词url：" + requestUrl);
                // The first response body is treated as the URL of the lyrics file, not as the
                // lyrics themselves.
                String downloadUrl = requestByHttpGet(requestUrl);
                AppLog.info("LyricsMgrImpl", "歌词下载url：" + downloadUrl);
                String content;
                // With no download URL the content becomes an empty string rather than null, and
                // it still goes to the LRC parser below.
                if (TextUtils.isEmpty(downloadUrl))
                {
                    content = "";
                }
                else
                {
                    content = requestByHttpGet(downloadUrl);
                }
                String suffix = ".lrc";
                // The format comes from the URL ending: ".../123.lrcx" uses the LRCX parser and
                // suffix ".lrcx", while anything else, including a null URL, uses the LRC parser.
                if (downloadUrl != null && downloadUrl.endsWith("lrcx"))
                {
                    outer.lyrics = outer.lrcxParser.parse(content);
                    suffix = ".lrcx";
                }
                else
                {
                    outer.lyrics = outer.lrcParser.parse(content);
                }
                // A null parse result counts as failure. On success the lyrics are assigned before
                // the status changes, so a reader that sees SUCCESS also finds them, and lyricsRid
                // changes only on success.
                if (outer.lyrics == null){
                    outer.setSearchStatus(LyricsDefine.LyricsSearchStatus.FAIL);
                }
                else
                {
                    LyricsMgrImpl.access$5600(outer, bean, content, suffix);
                    outer.setSearchStatus(LyricsDefine.LyricsSearchStatus.SUCCESS);
                    outer.lyricsRid = bean.resourceId;
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                outer.setSearchStatus(LyricsDefine.LyricsSearchStatus.FAIL);
            }
        }
    }
