// Stand-in for the MagicIndicator pager indicator library (net.lucode.hackware.magicindicator): a row of titles over a ViewPager with an indicator that follows the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.model;

/** Where one title lies, and where its content (e.g. the text) lies within it. */
public class PositionData {
    public int left, top, right, bottom;
    public int contentLeft, contentTop, contentRight, contentBottom;

    public int width() {
        return right - left;
    }

    public int contentWidth() {
        return contentRight - contentLeft;
    }
}
