/*
 * Holds a parsed value with its message and status code; unset fields stay null and 0.
 */
package com.melnodex.child.story.data.parser;

public class ParseResult<T> {
    public T data;
    public String message;
    public int code;
}
