/*
 * getInstance returns the shared BeanCreator; create (which createForCdn just calls) and
 * createDefault build a new one per call, create setting its base URL to the host.
 */
package com.melnodex.child.story.data.parser;

/**
 * Bean parsers, each completing relative addresses against its own host.
 */
public class ParserFactory {

    public static BeanCreator getInstance() {
        return BeanCreator.getInstance();
    }

    public static BeanCreator create(String cdnHost) {
        BeanCreator creator = new BeanCreator();
        creator.setBaseUrl(cdnHost);
        return creator;
    }

    public static BeanCreator createForCdn(String cdnHost) {
        return create(cdnHost);
    }

    public static BeanCreator createDefault() {
        return new BeanCreator();
    }
}
