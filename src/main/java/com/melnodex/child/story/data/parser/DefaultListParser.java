package com.melnodex.child.story.data.parser;

/**
 * The list parser the search pages use; it reads pages as HomeListParser does.
 */
public class DefaultListParser<T> extends HomeListParser<T> {
}
