package com.melnodex.child.story.data.parser;

/**
 * How to read beans from a reply: the host that relative addresses are completed against.
 */
public class ParseConfig {
    private final String cdnHost;

    private ParseConfig(String cdnHost) {
        this.cdnHost = cdnHost;
    }

    public static ParseConfig withCdnHost(String cdnHost) {
        return new ParseConfig(cdnHost);
    }

    public static ParseConfig defaultConfig() {
        return new ParseConfig(null);
    }

    public BeanCreator createParser() {
        // Without a host, each call makes a new default BeanCreator rather than returning the
        // shared one.
        return cdnHost == null ? ParserFactory.createDefault() : ParserFactory.create(cdnHost);
    }
}
