/*
 * Copies the top-level entries of a JSONObject into an Android Bundle. Integer, Double and Boolean
 * values keep their own Bundle types, and every other value is stored as its toString() text. A
 * null object yields an empty Bundle.
 */
package com.melnodex.child.story.data.parser2;

import android.os.Bundle;

import java.util.Iterator;

import org.json.JSONObject;

public class JsonBundles {

    public static Bundle toBundle(JSONObject json) {
        Bundle bundle = new Bundle();
        if (json == null || json.keys() == null)
            return bundle;
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String name = it.next();
            try {
                Object value = json.get(name);
                if (value == null)
                    continue;
                // Long values, nested objects and arrays fall through to the string branch, and
                // JSONObject.NULL is stored as the string "null".
                if (value instanceof Integer)
                    bundle.putInt(name, (int) value);
                else if(value instanceof Double)
                    bundle.putDouble(name, (double) value);
                else if (value instanceof Boolean)
                    bundle.putBoolean(name, (boolean) value);
                else
                    bundle.putString(name, value.toString());
            } catch (Exception e) {
            }
        }
        return bundle;
    }

}
