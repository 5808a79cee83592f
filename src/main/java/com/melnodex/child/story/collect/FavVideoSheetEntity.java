package com.melnodex.child.story.collect;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser2.CommonBeanParser;

import org.json.JSONObject;

/**
 * One video sheet a user marked as favourite (table USER_FAV_VIDEO_SHEET, see
 * UserFavVideoSheetDao). The sheet itself is kept as the JSON that CommonBeanParser writes.
 */
public class FavVideoSheetEntity {
    private long uid;
    private long vid;
    /**
     * Boxed, so a NULL createAt column stays null after reading.
     */
    private Long createAt;
    private String json;

    public FavVideoSheetEntity() {
    }

    /**
     * Null when there is no bean to store.
     */
    public static FavVideoSheetEntity fromBean(long uid, CommonBean bean) {
        if (bean == null) {
            return null;
        }
        FavVideoSheetEntity entity = new FavVideoSheetEntity();
        entity.uid = uid;
        // The sheet's id is the bean's resourceId.
        entity.vid = bean.resourceId;
        // Wall-clock milliseconds at the moment the entity is made.
        entity.createAt = System.currentTimeMillis();
        JSONObject json = CommonBeanParser.getInstance().serialize(bean);
        // A bean the parser cannot serialize still gives an entity, with null json; toBean on it
        // returns null.
        entity.json = json == null ? null : json.toString();
        return entity;
    }

    /**
     * Null when the stored JSON is missing or cannot be read.
     */
    public CommonBean toBean() {
        if (json == null) {
            return null;
        }
        try {
            // Malformed JSON or a parser failure gives null instead of an exception.
            return CommonBeanParser.getInstance().parse(new JSONObject(json));
        } catch (Exception e) {
            return null;
        }
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getVid() {
        return vid;
    }

    public void setVid(long vid) {
        this.vid = vid;
    }

    public Long getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Long createAt) {
        this.createAt = createAt;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
