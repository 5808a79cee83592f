// Stand-in for the MagicIndicator pager indicator library (net.lucode.hackware.magicindicator): a row of titles over a ViewPager with an indicator that follows the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** The place between two titles while the pages scroll. */
final class Positions {
    static PositionData at(List<PositionData> list, int position, float offset) {
        PositionData cur = get(list, position), next = get(list, position + 1), d = new PositionData();
        d.left = lerp(cur.left, next.left, offset);
        d.top = lerp(cur.top, next.top, offset);
        d.right = lerp(cur.right, next.right, offset);
        d.bottom = lerp(cur.bottom, next.bottom, offset);
        d.contentLeft = lerp(cur.contentLeft, next.contentLeft, offset);
        d.contentTop = lerp(cur.contentTop, next.contentTop, offset);
        d.contentRight = lerp(cur.contentRight, next.contentRight, offset);
        d.contentBottom = lerp(cur.contentBottom, next.contentBottom, offset);
        return d;
    }

    private static PositionData get(List<PositionData> list, int i) {
        return list.get(Math.max(0, Math.min(list.size() - 1, i)));
    }

    private static int lerp(int a, int b, float f) {
        return (int) (a + (b - a) * f);
    }
}
