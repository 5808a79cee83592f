// Stand-in for the MagicIndicator pager indicator library (net.lucode.hackware.magicindicator): a row of titles over a ViewPager with an indicator that follows the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;

/** Gives the navigator its titles and its indicator. */
public abstract class CommonNavigatorAdapter {
    private CommonNavigator navigator;

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    /** May answer null for no indicator. */
    public abstract IPagerIndicator getIndicator(Context context);

    /**
     * One navigator; the library's adapter takes many observers.
     */
    public void setNavigator(CommonNavigator navigator) {
        this.navigator = navigator;
    }

    public void notifyDataSetChanged() {
        if (navigator != null) navigator.notifyDataSetChanged();
    }
}
