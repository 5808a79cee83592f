package com.gallavia.ksing.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The face effects offered while recording video, as the server lists them: pages of faces, each
 * with its effect zips.
 */
public class ChangeFaceList implements Serializable {
    public Content content;

    public static class Content implements Serializable {
        public Result result;

        public static class Result implements Serializable {
            /**
             * Starts as an empty list, so code walking faces needs no null check unless the field
             * is replaced with null.
             */
            public List<Face> faces = new ArrayList<>();

            public static class Face implements Serializable {
                public List<Zip> zips = new ArrayList<>();

                /** One face effect: its package (zip) and its state on the page. */
                public static class Zip implements Serializable {
                    public String id;
                    public String icon;
                    public String md5;
                    public long tokenId;
                    public int type;
                    public int status;
                    public boolean isSelect;
                }
            }
        }
    }
}
