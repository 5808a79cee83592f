package com.melnodex.child.story.gson;

import java.util.ArrayList;

/**
 * The reply to buying single audios: {"retCode":200,"data":[{"id":12,"url":"..."}]}, the play
 * address of each audio bought.
 */
public class SingleAudioListBean {
    /**
     * Null when the reply has no data field, because Gson leaves absent fields unset; check before
     * iterating.
     */
    private ArrayList<SingleAudioBean> data;

    public ArrayList<SingleAudioBean> getData() {
        return data;
    }

    public static class SingleAudioBean {
        private int id;
        private String url;

        public int getId() {
            return id;
        }

        public String getUrl() {
            return url;
        }
    }
}
