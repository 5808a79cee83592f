package com.melnodex.child.story.data;

/**
 * Each flag is 1 shifted by flagBit, so the sources can be combined into a bitmask: Melnodex=1,
 * Iqiyi=2, Youku=4, Web=8, Other=16.
 */
public enum VideoSource {
    Melnodex("melnodex", 0), Web("web", 3), Iqiyi("iqiyi", 1), Youku("youku", 2), Other("other", 4);

    private int flag = 0;
    private String key = "melnodex";

    private VideoSource(String key, int flagBit) {
        this.key = key;
        this.flag = 1 << flagBit;
    }

    public String getKey() {
        return key;
    }

    public int getFlag() {
        return this.flag;
    }

    /**
     * Unknown or null keys map to Melnodex.
     */
    public static VideoSource fromKey(String key){
        if("youku".equals(key))
            return Youku;
        else if("web".equals(key))
            return Web;
        else if("iqiyi".equals(key))
            return Iqiyi;
        else if("other".equals(key))
            return Other;
        else
            return Melnodex;
    }
}
