package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.data.parser2.JsonCodec;

/**
 * Turns one JSON object into an item and back (the codec of data.parser2 under its older name).
 */
public interface JsonParser<T> extends JsonCodec<T> {
}
