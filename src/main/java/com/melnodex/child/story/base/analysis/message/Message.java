/*
 * Models one analytics event with a type code, an info string, a creation time and a sequence id.
 * The two-argument constructor stamps the current time and takes the id from a counter kept in
 * preferences, then bumps that counter for the next message.
 */
package com.melnodex.child.story.base.analysis.message;

import com.melnodex.base.utils.PrefUtils;

public class Message {
    public static int EVENT_TYPE_NULL = 0;
    public static int EVENT_TYPE_LIFECYCLE = 1;
    public static int EVENT_TYPE_IAP = 2;
    public static int EVENT_TYPE_CUSTOM = 100;

    private static String KEY_MSG_ID = "key_msg_id";

    private int id;
    private int type;
    private String info;
    private long createTime;

    /**
     * Leaves id, type and createTime at 0 and does not touch the stored counter, so values must
     * come through the setters.
     */
    public Message() {

    }

    public long getCreateTime() {
        return createTime;
    }

    public int getId() {
        return id;
    }

    public String getInfo() {
        return info;
    }

    public int getType() {
        return type;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Message(int type, String info) {
        this.info = info;
        this.type = type;
        this.createTime = System.currentTimeMillis();
        // The counter starts at 1 when nothing is stored, so successive messages get ids 1, 2, 3
        // and so on.
        this.id = PrefUtils.getInt(KEY_MSG_ID, 1);
        PrefUtils.putInt(KEY_MSG_ID, this.id + 1);
    }

}
