package com.melnodex.child.story.data;

public enum SourceType {
    Melnodex("melnodex", 0),
    Web("web", 3),
    Iqiyi("iqiyi", 1),
    Youku("youku", 2),
    Other("other", 4);
    
    private String mCode = "melnodex";
    private int mCodeInt = 0;

    public String getCode() {
        return this.mCode;
    }

    public int getCodeInt() {
        return this.mCodeInt;
    }

    public static SourceType parse(String val) {
        // Unknown or null codes fall back to Melnodex.
        return Youku.getCode().equals(val) ? Youku : Web.getCode().equals(val) ? Web : Iqiyi.getCode().equals(val) ? Iqiyi : Other.getCode().equals(val) ? Other : Melnodex;
    }

    private SourceType(String code, int codeInt) {
        this.mCode = code;
        // Stored as a bit flag, so Melnodex is 1, Iqiyi 2, Youku 4, Web 8 and Other 16.
        this.mCodeInt = 1 << codeInt;
    }
}
