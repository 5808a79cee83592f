/*
 * Converts raw bytes to a T and back; parseResult also gives a message and a code.
 */
package com.melnodex.child.story.data.parser;

public interface Parser<T> {
    /**
     * 转化data为obj
     */
    public T parse(byte[] data);

    /**
     * 将obj序列化为字节数组
     */
    public byte[] serialize(T obj);
    
    public ParseResult<T> parseResult(byte[] data);
}
