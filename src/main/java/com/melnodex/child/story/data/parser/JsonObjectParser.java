/*
 * Singleton parser that turns encoded response bytes into a JSONObject along with a status.
 * parseResult first cuts off trailing "<script" text, then runs CryptoHelper.decode and
 * AesCipher.decryptWithFallback in turn before parsing. It takes the message from "sign" and the
 * code from "retCode". parse and serialize work on plain JSON text with no decoding.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.access.AesCipher;

import lib.base.core.crypto.CryptoHelper;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectParser implements Parser<JSONObject> {
    private static JsonObjectParser instance = new JsonObjectParser();
    public static JsonObjectParser getInstance() {
        return instance;
    }

    private JsonObjectParser(){

    }
    @Override
    public ParseResult<JSONObject> parseResult(byte[] data) {
        ParseResult<JSONObject> ret = new ParseResult<>();
        String result = new String(data);
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        try {
            // The order here is the reverse of JsonArrayParser, which decodes first and then cuts
            // the script text.
            int pos = result.indexOf("<script");
            if (pos > 0) {
                result = result.substring(0, pos);
            }
            // If either decoding step throws, the later steps are skipped and the text from the
            // last step that worked is parsed.
            result = CryptoHelper.decode(result);
            result = AesCipher.decryptWithFallback(result);
        }
        catch (Exception e) {
        }
        try {
            JSONObject obj = new JSONObject(result);
            ret.data = obj;
            ret.message = JsonUtil.getString(obj, "sign", "");
            // A missing "sign" gives "", and a missing "retCode" gives 200.
            ret.code = JsonUtil.getInt(obj, "retCode", 200);
        } catch (JSONException e) {
            // Invalid JSON leaves data null, message null and code 0.
            ret.message = null;
        }
        catch (Exception e) {
        }
        return ret;
    }

    @Override
    public JSONObject parse(byte[] data) {
        String result = new String(data);
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        try {
            return new JSONObject(result);
        }
        catch (Exception e) {
            return null;
        }
    }

    @Override
    public byte[] serialize(JSONObject data) {
        if (data == null)
            return null;
        try {
            return data.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
