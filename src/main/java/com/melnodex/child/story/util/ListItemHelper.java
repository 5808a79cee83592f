/*
 * Sets horizontal padding on a list item by its position, converting dp to pixels: the first item
 * gets edge padding on the left and inner padding on the right, the last gets edge padding on the
 * right, and the rest get inner padding on the right.
 */
package com.melnodex.child.story.util;

import android.view.View;

public class ListItemHelper {

    /**
     * edge_padding item左侧和最右侧的padding(单位dp)
     * inner_padding item之间的padding(单位dp)
     */
    public static void applyItemPadding(int cur_pos, View view, int size, int edge_padding,
                                        int inner_padding) {
        // With size 1 this first branch wins, so a single item gets no right-edge padding.
        if (cur_pos == 0) {
            view.setPadding(DensityUtil.dip2px(edge_padding), 0,
                    DensityUtil.dip2px(inner_padding), 0);
        } else if (cur_pos == (size - 1)) {
            view.setPadding(0, 0, DensityUtil.dip2px(edge_padding), 0);
        } else {
            view.setPadding(0, 0, DensityUtil.dip2px(inner_padding), 0);
        }
    }

}
