/*
 * Singleton parser for plain-text responses. parseResult tries CryptoHelper.decode and reports
 * success whether or not decoding worked; parse returns the raw text unchanged, and serialize
 * turns a string back into bytes with the default charset.
 */
package com.melnodex.child.story.data.parser;

import lib.base.core.crypto.CryptoHelper;
import com.melnodex.base.utils.StringUtils;

public class StringParser implements Parser<String> {
    private static StringParser instance = new StringParser();
    public static StringParser getInstance() {
        return instance;
    }

    private StringParser(){

    }
    @Override
    public ParseResult<String> parseResult(byte[] data) {
        ParseResult<String> ret = new ParseResult<>();
        String result = new String(data);
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        try {
            // If decode throws, the undecoded text becomes the data.
            result = CryptoHelper.decode(result);
        }
        catch (Exception e) {
        }
        ret.data = result;
        ret.message = "";
        // Non-empty input always gets code 200 and an empty message; only empty input returns
        // null.
        ret.code = 200;
        return ret;
    }
    @Override
    public String parse(byte[] data) {
        String result = new String(data);
        if (StringUtils.isEmpty(result)) {
            // Empty text is returned as null, not as an empty string.
            return null;
        }
        return result;
    }

    @Override
    public byte[] serialize(String data) {
        if (data == null)
            return null;
        try {
            return data.getBytes();
        } catch (OutOfMemoryError e) {
            // Running out of memory returns null instead of throwing.
            return null;
        }
    }

}
