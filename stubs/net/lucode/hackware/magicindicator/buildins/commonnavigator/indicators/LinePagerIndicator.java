// Stand-in for the MagicIndicator pager indicator library (net.lucode.hackware.magicindicator): a row of titles over a ViewPager with an indicator that follows the page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.model.PositionData;

import java.util.List;

/** A line under the current title: as wide as the title, or as its content in MODE_WRAP_CONTENT. */
public class LinePagerIndicator extends View implements IPagerIndicator {
    public static final int MODE_MATCH_EDGE = 0;
    public static final int MODE_WRAP_CONTENT = 1;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF line = new RectF();
    private final float lineHeight;
    private int mode = MODE_MATCH_EDGE;
    private List<PositionData> positions;

    public LinePagerIndicator(Context context) {
        super(context);
        lineHeight = 3 * context.getResources().getDisplayMetrics().density;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void setColors(Integer... colors) {
        // Only the first colour is used here, whereas the library goes through the list by page
        // and blends neighbouring colours while scrolling.
        if (colors.length > 0) paint.setColor(colors[0]);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The ends are rounded by half the line height here, whereas the library's corner radius
        // stays 0 unless set.
        canvas.drawRoundRect(line, lineHeight / 2, lineHeight / 2, paint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positions == null || positions.isEmpty()) return;
        PositionData d = Positions.at(positions, position, positionOffset);
        if (mode == MODE_WRAP_CONTENT) line.set(d.contentLeft, 0, d.contentRight, 0);
        else line.set(d.left, 0, d.right, 0);
        line.top = getHeight() - lineHeight;
        line.bottom = getHeight();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPositionDataProvide(List<PositionData> dataList) {
        positions = dataList;
    }
}
