package com.gallavia.ksing.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * A live room: its id, as a club or account carries it.
 */
public class Room implements Serializable {
    public String rid = "";

    public void parseRoom(JSONObject root) {
        // A missing rid keeps the current value instead of clearing it.
        rid = root.optString("rid", rid);
    }

    @Override
    public String toString() {
        return "; rid: " + rid;
    }
}
