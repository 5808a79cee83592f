/*
 * Singleton parser for responses whose root is a JSON object. parseResult decodes with
 * CryptoHelper, cuts off trailing "<script" text, parses, and passes the object to
 * AdTimeManager.parseTimestamp before reading the message from "sign" and the code from "ret".
 * parse and serialize work on plain JSON text with no decoding.
 */
package com.melnodex.child.story.data.parser;

import com.melnodex.child.story.ui.util.AdTimeManager;

import lib.base.core.crypto.CryptoHelper;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对根节点为json对象的数据进行解析
 */
public class JsonResultParser implements Parser<JSONObject> {
    private static JsonResultParser instance = new JsonResultParser();

    public static JsonResultParser getInstance() {
        return instance;
    }

    private JsonResultParser() {

    }

    @Override
    public ParseResult<JSONObject> parseResult(byte[] data) {
        ParseResult<JSONObject> ret = new ParseResult<>();
        String result = new String(data);
        if (StringUtils.isEmpty(result)) {
            return null;
        }
        try {
            // If decode throws, the raw text is parsed; the script cut only applies when the
            // marker is after position 0.
            result = CryptoHelper.decode(result);
            int pos = result.indexOf("<script");
            if (pos > 0) {
                result = result.substring(0, pos);
            }
        }
        catch (Exception e) {
        }
        try {
            JSONObject obj = new JSONObject(result);
            // Runs before ret is filled, so a JSONException thrown here leaves data null and
            // message null, just as invalid JSON does.
            AdTimeManager.parseTimestamp(obj);

            ret.data = obj;
            ret.message = JsonUtil.getString(obj, "sign", "");
            // The status key here is "ret", not "retCode" as in JsonObjectParser; a missing key
            // gives 200.
            ret.code = JsonUtil.getInt(obj, "ret", 200);
        } catch (JSONException e) {
            ret.message = null;
        }
        return ret;
    }

    @Override
    public JSONObject parse(byte[] data) {
        String jsonStr = new String(data);
        if (StringUtils.isEmpty(jsonStr)) {
            return null;
        }
        try {
            return new JSONObject(jsonStr);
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
            // The platform default charset is used, and running out of memory returns null.
            return data.toString().getBytes();
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

}
