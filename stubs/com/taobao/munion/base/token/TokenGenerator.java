// Stand-in for the Munion ad SDK's token maker (com.taobao.munion.base.token): a fresh random
// token for the slot, as JSON {"token": ...}; no ad server checks it.
package com.taobao.munion.base.token;

import android.content.Context;

import org.json.JSONObject;

import java.util.UUID;

public class TokenGenerator {

    public static String generate(Context context, String slotId) throws Exception {
        return new JSONObject().put("token", UUID.randomUUID().toString()).toString();
    }
}
