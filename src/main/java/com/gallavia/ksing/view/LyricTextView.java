/*
 * Text view that repaints a leading part of its own text in the main colour, clipped to
 * highlightWidth pixels after an icon offset, to show sung progress.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatTextView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.lyric.LyricLine;

public class LyricTextView extends AppCompatTextView {

    public float highlightWidth;
    public int iconOffset;
    public LyricLine.LyricSide side = LyricLine.LyricSide.RIGHT;
    public LyricLine.LyricSide position;
    public float progressX;

    public LyricTextView(Context context) {
        super(context);
    }

    /**
     * Text and highlight start at x = padding + width.
     */
    public void setUserIconWidth(int padding, int width) {
        this.iconOffset = padding + width;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing extra is drawn until highlightWidth is positive; the text is redrawn at the same
        // baseline so the coloured copy covers the normal text inside the clip.
        if (this.highlightWidth > 0.0f) {
            getPaint().setColor(getContext().getResources().getColor(R.color.main_color_all));
            canvas.save();
            canvas.clipRect(this.iconOffset, 0.0f, this.iconOffset + this.highlightWidth, (float) getHeight());
            canvas.drawText(getText().toString(), (float) this.iconOffset, (float) getBaseline(), getPaint());
            canvas.restore();
        }
    }

}
