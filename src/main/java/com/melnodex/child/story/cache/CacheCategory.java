/*
 * Holds two string constants that name cache categories.
 */
package com.melnodex.child.story.cache;

public interface CacheCategory {
    String CATEGORY_HTTP = "HTTP_CACHE";
    String CATEGORY_SMALLPIC = "SMALLPIC_CACHE";
}
