/*
 * Pulls pieces out of URL strings with plain string splitting. parseQuery, through extractQuery,
 * turns the text after the first '?' into a map with lowercased keys. parseItem checks that map
 * against the ITEM_KEY table to fill a GuangChang.Item, decoding text fields and rejecting URLs
 * that lack a required key. The other methods strip the query, split off the last path segment or
 * swap the host.
 */
package com.gallavia.ksing.utils;

import lib.common.base.log.Logger;
import android.text.TextUtils;

import com.gallavia.ksing.bean.GuangChang;

import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class URLUtils {

    private static final String TAG = "URLUtils";

    public static GuangChang.Item parseItem(String url){
        if (TextUtils.isEmpty(url)){
            return null;
        }
        try {
            // parseQuery lowercases every key but keeps values as they appear in the URL.
            Map<String, String> params=parseQuery(url);
            GuangChang.Item item = new GuangChang.Item();
            // close_view=1 returns at once with only isClose set; required keys are not checked in
            // this case.
            String close=params.get(ITEM_KEY.CLOSE_VIEW.value);
            if(!TextUtils.isEmpty(close)&&close.equalsIgnoreCase("1")){
                item.isClose=true;
                return item;
            }
            // Keys are visited in declaration order, so IMG comes after IMAGE: with image=a&img=b
            // the image ends as "b". An absent or empty required key (url, data_type, access_type)
            // makes the result null.
            for(ITEM_KEY key:ITEM_KEY.values()){
               if(key==null||TextUtils.isEmpty(key.value)){
                   return null;
               }
                String value = params.get(key.value);
                if(!TextUtils.isEmpty(value)){
                    Logger.log(TAG, value);
                    switch (key){
                        case TITLE:{
                            // Text fields are percent-decoded as UTF-8; a malformed escape throws,
                            // which the catch below turns into null.
                            item.title=URLDecoder.decode(value,"UTF-8");
                        }
                        break;
                        case IMAGE:{
                            item.image=URLDecoder.decode(value,"UTF-8");
                        }
                        break;
                        case DATA_TYPE: {
                            // Type fields are lowercased but not decoded.
                            item.datatype=value.toLowerCase();
                        }
                        break;
                        case ACCESS_TYPE:{
                            item.access_type=value.toLowerCase();
                        }
                        break;
                        case KEYWORDS:{
                            item.keywords=URLDecoder.decode(value,"UTF-8");
                        }
                        break;
                        case URL:{
                            item.url=URLDecoder.decode(value,"UTF-8");
                        }
                        break;
                        case VIEW_TYPE:{
                            item.view_type=value.toLowerCase();
                        }
                        break;
                        case IMG:{
                            item.image=URLDecoder.decode(value,"UTF-8");
                        }
                        break;
                        case CONTENTS:{
                            item.mContents=URLDecoder.decode(value,"UTF-8");
                        }
                        break;
                        case CLOSE_VIEW:{
                            if("1".equalsIgnoreCase(value)){
                                item.isClose=true;
                            }
                        }
                        break;
                        case AUTOFOCUS:{
                            item.autoFocus=value;
                        }

                    }
                }else if(!key.canEmpty){
                    return null;
                }
            }
            // An item that passes every key check is still returned only if isSupport accepts it.
            if(item.isSupport()){
                return item;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Each constant holds the lowercased query key it reads and whether that key may be absent or
     * empty.
     */
    enum ITEM_KEY{
        TITLE("title",true),
        IMAGE("image",true),
        IMG("img",true),
        URL("url",false),
        DATA_TYPE("data_type",false),
        ACCESS_TYPE("access_type",false),
        KEYWORDS("keywords",true),
        VIEW_TYPE("view_type",true),
        CLOSE_VIEW("close_view",true),
        CONTENTS("contents",true),
        AUTOFOCUS("autofocus",true);
        private String value="title";
        private boolean canEmpty=false;
        private  ITEM_KEY(String value,boolean canEmpty){
            this.value=value;
            this.canEmpty=canEmpty;
        }
    }



    /**
     * url带?的转小写并去掉?号及其后面字符串
     */
    public static String stripQuery(String url) {
        // The whole URL is lowercased, and null input throws. "A/B?x=1" gives "a/b"; with no '?'
        // or nothing after it ("a?" splits to one piece, as trailing empties are dropped) the
        // result is null.
        String ret = url.trim().toLowerCase();

        String[] strs = ret.split("[?]");
        if (ret.length() > 0 && strs.length > 1 && strs[0] != null)
            return strs[0];

        return null;
    }

    public static String[] splitLastSegment(String str) {
        // Needs at least 4 characters and a '/' that is neither first nor last: "ab/cd" gives
        // {"ab","cd"}, while "abc/" and "/abc" give null.
        if (str == null || str.length() < 4)
            return null;

        int len = str.length();

        int k = str.lastIndexOf("/");

        String[] ret = new String[2];

        if (k <= 0 || k > len - 2)
            return null;

          ret[0] = str.substring(0, k);
          ret[1] = str.substring(k + 1);

          System.out.println("ret_0: "+ ret[0]);
          System.out.println("ret_1: "+ ret[1]);
          return ret;
    }

    public static String validateUrl(String url) {
        try {
            int index = url.indexOf("://");
            String protocol = url.substring(0, index);
            url = url.replaceFirst(protocol, "http");

            URL u = new URL(url);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    public static String replaceHost(String url, String newHost) {
        try {
            int index = url.indexOf("://");
            String protocol = url.substring(0, index);
            String httpUrl = url.replaceFirst(protocol, "http");

            URL u = new URL(httpUrl);
            System.out.println("URL is " + u.toString());
            System.out.println("protocol is " + u.getProtocol());
            System.out.println("authority is " + u.getAuthority());
            System.out.println("file name is " + u.getFile());
            System.out.println("host is " + u.getHost());
            System.out.println("path is " + u.getPath());
            System.out.println("port is " + u.getPort());
            System.out.println("default port is " + u.getDefaultPort());
            System.out.println("query is " + u.getQuery());
            System.out.println("ref is " + u.getRef());

            url = protocol + "://" + newHost + u.getFile();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return url;

    }

    /**
     * 取url中?号后面的参数串
     */
    private static String extractQuery(String url) {
        // Returns only the piece between the first and second '?': "x?a=1" gives "a=1"; no '?' or
        // nothing after it gives null.
        String ret = url.trim();

        String[] strs = ret.split("[?]");
        if (ret.length() > 1 && strs.length > 1 && strs[1] != null)
            return strs[1];

        return null;
    }

    /**
     * 取得url参数
     */
    public static Map<String, String> parseQuery(String url) {
        Map<String, String> params = new HashMap<String, String>();
        String query = extractQuery(url);
        if (query != null) {
            // "A=1&b&c=2=3" gives {a:"1", b:"", c:"2"}; a later duplicate key overwrites an
            // earlier one, and empty pieces from "&&" are skipped.
            String[] strs = query.split("[&]");
            for (String str : strs) {
                String[] item = str.split("[=]");
                if (item.length > 1)
                    params.put(item[0].toLowerCase(), item[1]);
                else if (!"".equals(item[0]))
                    params.put(item[0].toLowerCase(), "");
            }
        }
        return params;
    }
}
