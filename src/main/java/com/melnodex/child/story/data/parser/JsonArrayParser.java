/*
 * Singleton parser that turns response bytes into a JSONArray. parseResult first tries
 * CryptoHelper.decode and cuts off any trailing "<script" text, then parses; parse reads the raw
 * bytes as JSON with no decoding, and serialize writes the array's text back out as bytes.
 */
package com.melnodex.child.story.data.parser;

import lib.base.core.crypto.CryptoHelper;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;

public class JsonArrayParser implements Parser<JSONArray> {
    private static JsonArrayParser instance = new JsonArrayParser();

    public static JsonArrayParser getInstance() {
        return instance;
    }

    private JsonArrayParser() {

    }
    
    @Override
    public ParseResult<JSONArray> parseResult(byte[] data) {
        ParseResult<JSONArray> ret = new ParseResult<>();
        // The bytes are decoded with the platform default charset, and a null array throws here.
        String result = new String(data);
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        try {
            // If decode throws, the undecoded text is parsed as it is; the cut at "<script" only
            // happens when the marker is after position 0.
            result = CryptoHelper.decode(result);
            int pos = result.indexOf("<script");
            if (pos > 0) {
                result = result.substring(0, pos);
            }
        }
        catch (Exception e) {
        }
        try {
            JSONArray obj = new JSONArray(result);
            ret.data = obj;
            ret.message = "";
            // A parse failure leaves data null, message null and code at its default 0, so callers
            // can tell the two cases apart.
            ret.code = 200;
        } catch (JSONException e) {
            ret.message = null;
        }
        return ret;
    }

    @Override
    public JSONArray parse(byte[] data) {
        String jsonStr = new String(data);
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return new JSONArray(jsonStr);
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] serialize(JSONArray data) {
        if (data == null)
            return null;
        try {
            // Running out of memory while building the text or bytes returns null instead of
            // throwing.
            return data.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
    }



}
