/*
 * Lists the tag badges, each with left and right drawable ids and a bit flag, plus the design-size
 * constants TagView uses to slice and scale them. Bitmaps are decoded lazily and cached on each
 * enum constant, so every view showing the same tag shares them.
 */
package com.melnodex.child.story.ui.view.tag;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melnodex.child.story.R;

/**
 * VIP，新，付费等标签资源
 */

public enum TagType {
    NEW(R.drawable.ic_tag_new_l, R.drawable.ic_tag_new_r, 1),
    REC(R.drawable.ic_tag_rec_l, R.drawable.ic_tag_rec_r, 2),
    /**
     * PAY and VIP have flag 0, so isFlagSet never reports them; TagBinder adds them from purchase
     * state instead.
     */
    PAY(R.drawable.ic_tag_pay_l, R.drawable.ic_tag_pay_r, 0),
    VIP(R.drawable.ic_tag_vip_l, R.drawable.ic_tag_vip_r, 0);

    private int leftResId;
    private int rightResId;
    private int flag;
    private Bitmap leftBitmap;
    private Bitmap rightBitmap;


    TagType(int leftResId, int rightResId, int flag) {
        this.leftResId = leftResId;
        this.rightResId = rightResId;
        this.flag = flag;
    }

    // 标签常量
    public static final int WIDTH_R = 105;// 右边图片宽度
    public static final int WIDTH_L = 78;// 左边图片宽度
    public static final int WIDTH_EDGE = 12;// 切除图片宽度
    public static final int HEIGHT = 48;// 图片高度


    /**
     * True only for a positive flag set that shares a bit with the tag's flag. For example,
     * tagFlags 3 matches both NEW (1) and REC (2), while zero or any negative value matches
     * nothing.
     */
    public static boolean isFlagSet(int tagFlags, TagType tagType) {
        if (tagFlags > 0 && ((tagFlags & tagType.getFlag()) != 0)) {
            return true;
        }
        return false;
    }

    /**
     * Decodes on the first call only; later calls return the cached bitmap whatever Resources is
     * passed.
     */
    public Bitmap getLeftBitmap(Resources res) {
        if (leftBitmap == null) {
            leftBitmap = BitmapFactory.decodeResource(res, getLeftResId());
        }
        return leftBitmap;
    }

    public Bitmap getRightBitmap(Resources res) {
        if (rightBitmap == null) {
            rightBitmap = BitmapFactory.decodeResource(res, getRightResId());
        }
        return rightBitmap;
    }

    /**
     * Ratio of a decoded bitmap's height to the 48-unit design height, used to map design widths
     * onto source pixels; a 96-pixel-tall bitmap gives 2. Returns 1 until a bitmap has been
     * decoded, so a bitmap getter must be called first.
     */
    public float getScale() {
        if (leftBitmap != null) {
            return leftBitmap.getHeight() * 1.0f / TagType.HEIGHT;
        } else if (rightBitmap != null) {
            return rightBitmap.getHeight() * 1.0f / TagType.HEIGHT;
        }
        return 1;
    }

    public int getLeftResId() {
        return leftResId;
    }

    public int getRightResId() {
        return rightResId;
    }

    public int getFlag() {
        return flag;
    }
}
