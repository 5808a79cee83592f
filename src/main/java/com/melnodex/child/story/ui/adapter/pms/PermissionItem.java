/*
 * Row model for PermissionAdapter; itemType tells the adapter which layout and binder to use.
 */
package com.melnodex.child.story.ui.adapter.pms;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class PermissionItem implements MultiItemEntity {
    public static final int PMS_TYPE_NORMAL = 1;
    public static final int PMS_TYPE_BOTTOM = 2;

    private String title;
    private String description;
    private String extra;
    private int itemType;

    /**
     * Used by createBottom; the bottom row carries no text, so title, description and extra stay
     * null.
     */
    private PermissionItem(int type) {
        this.itemType = type;
    }

    public static PermissionItem createBottom() {
        return new PermissionItem(PMS_TYPE_BOTTOM);
    }

    public static PermissionItem createNormal(String title, String description, String extra) {
        return new PermissionItem(PMS_TYPE_NORMAL, title, description, extra);
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getExtra() {
        return extra;
    }

    @Override
    public int getItemType() {
        return itemType;
    }

    /**
     * Accepts any itemType, but PermissionAdapter.convert binds only PMS_TYPE_NORMAL and
     * PMS_TYPE_BOTTOM.
     */
    public PermissionItem(int itemType, String title, String description, String extra) {
        this.itemType = itemType;
        this.title = title;
        this.description = description;
        this.extra = extra;
    }
}
