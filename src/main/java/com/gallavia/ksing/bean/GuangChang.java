package com.gallavia.ksing.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * The karaoke square ("guangchang"): the header of a list page and its entries.
 */
public class GuangChang implements Serializable {

    /** One entry of the square, as parsed from a link by URLUtils.parseItem. */
    public static class Item implements Serializable {
        public String title;
        public String image;
        public String url;
        public String datatype;
        public String access_type;
        public String keywords;
        public String view_type;
        public String mContents;
        public String autoFocus;
        public boolean isClose;

        /** An entry can be opened when it points somewhere. */
        public boolean isSupport() {
            // Only url counts: a null or empty url means the entry can't be opened.
            return !TextUtils.isEmpty(url);
        }
    }
}
