/*
 * Draws the playing track's lyric lines centered in the view, highlighting the current line and
 * coloring it left to right by progress. A CountdownTimer calls onTick, which fades the alpha
 * field and lets refreshLyric invalidate only when the controller state, the current line, the
 * slide animation or the percent changed. onDraw reads the controller state again and draws either
 * a status text or the lyric list, placed so the current line slides up into place above baseY.
 * isRunning, set by resume, pause and setLyricVisible, gates refreshing, and release stops and
 * drops the timer when the view detaches.
 */
package com.melnodex.child.story.lyric;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.lyric.LyricTypes.LyricProgress;
import com.melnodex.child.story.lyric.LyricTypes.LyricState;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.util.DensityUtil;

import common.core.base.util.CountdownTimer;

import java.util.List;

public class DrawLyricView extends View implements CountdownTimer.TickListener {
    private static String CLASS_NAME = DrawLyricView.class.getSimpleName();

    public interface LyricViewListener {
        void onNoLyric();

        void onLyricShown();
    }

    final static String TAG = "DrawLyricView";

    final int MODE_LEFT = 0;
    final int MODE_CENTER = 1;
    final int MODE_RIGHT = 2;

    /**
     * Defaults kept when the layout sets no lrcTextColorNormal or lrcTextColorHighlight attribute.
     */
    private int normalColor = Color.parseColor("#717882");
    private int highlightColor = Color.parseColor("#00d3de");

    private int normalTextSize = DensityUtil.sp2px(15);
    private int highlightTextSize = DensityUtil.sp2px(15);
    private String placeholderText = AppConfig.getStringById(R.string.sologan);

    /**
     * Pixels the list has slid toward its settled place: onDraw sets it to 0 when the current line
     * changes and adds 10 per draw until it reaches lineHeight, so with lineHeight 75 it runs 0,
     * 10, ..., 70, 80 and is then clamped to 75.
     */
    private int lineOffset;

    final int SMALL_TEXT_SIZE = 10;
    private int currentIndex;

    /**
     * Line index the scroll position was last computed for; -1 until onDraw or resume sees a line.
     */
    private int lastPosition = -1;

    private boolean isScrolling = false;

    final int REFRESH_DELAY = 50;

    CountdownTimer ticker;
    int lastTime = -1;

    private boolean isRunning = false;

    private boolean hasLyric;

    LyricController controller = LyricsManagerImpl.getInstance();

    LyricState state = LyricState.INITIALIZATION;

    private int lineHeight;
    /**
     * -1 means no pending scroll; any other value makes onDraw keep lineOffset on a line change,
     * and onDraw clears it after one draw.
     */
    private float pendingScroll = -1f;

    private Paint textPaint;
    private Paint hintPaint;

    private LyricViewListener listener;

    /**
     * When true the current line is drawn whole in the highlight color, and refreshLyric ignores
     * percent changes.
     */
    boolean plainDraw = false;
    /**
     * Reused out-parameter that Lyric.updateProgress fills with the current line and percent.
     */
    LyricProgress progress = new LyricProgress();
    private Rect lineRect = new Rect();
    Rect clipRect = new Rect();

    public DrawLyricView(Context context) {
        super(context);
        initAttrs(context, null);
    }

    public DrawLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttrs(context, attrs);
    }

    /**
     * Reads the styleable values of R.styleable.DrawLyricView.
     */
    private void initAttrs(Context context, AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.DrawLyricView);
        normalColor = attributes.getColor(R.styleable.DrawLyricView_lrcTextColorNormal, normalColor);
        highlightColor = attributes.getColor(R.styleable.DrawLyricView_lrcTextColorHighlight, highlightColor);
        // Line pitch defaults to 25dp; it also seeds lineOffset and sets the collapsed height in
        // setFullLyric.
        lineHeight = attributes.getDimensionPixelSize(R.styleable.DrawLyricView_lrcLineHeight,
                DensityUtil.dip2px(25));

        if (attributes.hasValue(R.styleable.DrawLyricView_lrcEmptyText)) {
            placeholderText = attributes.getString(R.styleable.DrawLyricView_lrcEmptyText);
        }

        if (attributes.hasValue(R.styleable.DrawLyricView_lrcTextSizeNormal)) {
            // Sizes are given as integers in sp and converted to pixels here; onDraw interpolates
            // between the two for each line.
            normalTextSize = DensityUtil
                    .sp2px(attributes.getInteger(R.styleable.DrawLyricView_lrcTextSizeNormal, 15));
        }

        if (attributes.hasValue(R.styleable.DrawLyricView_lrcSizeHighlight)) {
            highlightTextSize = DensityUtil
                    .sp2px(attributes.getInteger(R.styleable.DrawLyricView_lrcSizeHighlight, 15));
        }
        // Each view construction calls init on the shared controller before its state is read at
        // the end of this method.
        controller.init();

        ticker = new CountdownTimer(this);
        // The timer already runs from construction, so onTick and updateAlpha fire before resume,
        // while refreshLyric stays idle until isRunning is set.
        ticker.start(16);
        // Starting at lineHeight makes the first draw show the list settled instead of sliding.
        lineOffset = lineHeight;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(normalColor);
        textPaint.setStrokeWidth(1);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Only a starting size; onDraw sets the size again for each line.
        textPaint.setTextSize(DensityUtil.sp2pxByContext(getContext(), 15));

        hintPaint = new Paint();
        hintPaint.setAntiAlias(true);
        hintPaint.setColor(Color.WHITE);
        hintPaint.setStrokeWidth(1);
        hintPaint.setTextAlign(Paint.Align.LEFT);
        hintPaint.setTextSize(DensityUtil.sp2pxByContext(getContext(), SMALL_TEXT_SIZE));
        state = controller.getState();
    }

    private int getCurrentTime() {
        return MainPlayController.getInstance().getPosition();
    }

    float alpha = 1.0f;

    /**
     * Steps alpha by 0.2 per tick: up toward 1 while playing and not FAIL, otherwise down while it
     * is at least 0.6, passing setViewAlpha no less than 0.6. From 1.0 after playback stops it
     * goes 0.8, about 0.6, then one step below 0.6, where it stays; onDraw puts the field itself
     * on the paint.
     */
    private void updateAlpha() {
        // While searching, an alpha already under 0.6 is left unchanged.
        if (state == LyricState.SEARCHING && alpha < 0.6f) {
            return;
        }
        boolean isPlay = MainPlayController.getInstance().isPlaying();
        if (state != LyricState.FAIL && isPlay) {
            if (alpha < 1) {
                alpha = (float) (alpha + 0.2);
            }
            setViewAlpha(alpha);
        } else {
            if (alpha >= 0.6f) {
                alpha = (float) (alpha - 0.2);
                if (alpha < 0.6f) {
                    setViewAlpha(0.6f);
                } else {
                    setViewAlpha(alpha);
                }
            }
        }
    }

    private void setViewAlpha(float alpha) {
    }

    @Override
    public void onTick() {
        updateAlpha();
        refreshLyric();
    }

    /**
     * Redraws only on a change: a new controller state, or in SUCCESS a new line, an unfinished
     * slide (lineOffset not yet equal to lineHeight) or, unless plainDraw, a percent different
     * from what onDraw last drew.
     */
    public void refreshLyric() {
        if (!isRunning) {
            return;
        }
        if (!isScrolling) {
            LyricState newState = controller.getState();
            if (state != newState) {
                state = newState;
                // Returns at once so the new state gets its own frame before any progress check.
                invalidate();

                return;
            }
            if (state == LyricState.SUCCESS) {
                // While currentIndex is 0 every tick redraws without asking for progress.
                if (currentIndex == 0) {
                    invalidate();
                } else {
                    Lyric lyric = controller.getLyric();
                    if (lyric == null) {
                        return;
                    }
                    int time = getCurrentTime();
                    // false means no timed line yet or a null progress, so there is nothing new to
                    // show.
                    if (!lyric.updateProgress(time, progress)) {
                        return;
                    }
                    if (progress.line != currentIndex || lineOffset != lineHeight
                            || !plainDraw && progress.percent != lastPercent) {
                        currentIndex = progress.line;
                        invalidate();
                    }
                }
            }
        }
    }

    public boolean hasLyric() {
        return hasLyric;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    /**
     * Stops refreshing and the timer; resume can restart both only while release has not cleared
     * ticker.
     */
    void pause() {
        isRunning = false;
        ticker.stop();
    }

    public void release() {
        if (ticker != null) {
            ticker.stop();
        }
        ticker = null;
    }

    /**
     * Restarts ticking and snaps lastPosition to the current line with lineOffset at lineHeight,
     * so the next draw shows that line settled with no slide. ticker is used unchecked here, so
     * this must run before release.
     */
    void resume() {
        isRunning = true;
        ticker.start(REFRESH_DELAY);

        Lyric lyric = controller.getLyric();
        if (lyric != null) {
            if (lyric.updateProgress(getCurrentTime(), progress)) {
                lastPosition = progress.line;
                lineOffset = lineHeight;
            }
        }
        invalidate();
    }

    /**
     * Shows or hides the parent, which must be a View, instead of this view; showing also asks the
     * controller to load the lyric of the playing item. ticker is null-checked because release may
     * already have cleared it.
     */
    public void setLyricVisible(boolean visible) {
        if (visible) {
            ((View) getParent()).setVisibility(View.VISIBLE);
            isRunning = true;
            controller.loadLyric(PlayListManager.getPlayingBean());
            if (ticker != null) {
                ticker.start(REFRESH_DELAY);
            }
        } else {
            ((View) getParent()).setVisibility(View.INVISIBLE);
            isRunning = false;
            if (ticker != null) {
                ticker.stop();
            }
        }
    }

    public void toggleVisible() {
        // isRunning doubles as the visibility flag.
        setLyricVisible(!isRunning);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops and drops the timer so its ticks no longer reach a detached view.
        release();
    }

    int baseY;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = super.getWidth();
        int height = super.getHeight();

        // baseY sits one lineHeight below where the current line settles: with height 225 and
        // lineHeight 75 it is 112 + 93 = 205, and the current line and the status texts are drawn
        // at 130.
        baseY = height / 2 + 5 * lineHeight / 4;
        canvas.drawText(getCurrentTime() + "", 0, 0, textPaint);
        textPaint.setAlpha((int) (alpha * 255));

        // Read again instead of the field, so each draw matches the controller's state at that
        // moment.
        LyricState state = controller.getState();
        // 搜索中
        if (state == LyricState.SEARCHING) {
            // Status text for SEARCHING; hasLyric counts searching as having a lyric.
            canvas.drawText("\u6b63\u5728\u641c\u7d22\u6b4c\u8bcd...", width / 2, baseY - lineHeight, textPaint);// 绘制正在搜索歌词
            hasLyric = true;
        }
        // 初始化和失败
        else if ((state == LyricState.INITIALIZATION || state == LyricState.FAIL
                || state == LyricState.CANCEL)) {
            canvas.drawText(placeholderText, width / 2, baseY - lineHeight, textPaint);// 绘制无歌词
            hasLyric = false;
            // The listener gets onNoLyric or onLyricShown on every draw in these states, not only
            // when the state changes.
            if (listener != null) {
                listener.onNoLyric();
            }
        }
        // 加载成功
        else {
            if (listener != null) {
                listener.onLyricShown();
            }
            hasLyric = true;

            Lyric lyric = controller.getLyric();
            if (lyric == null) {
                return;
            }

            List<String> lines = lyric.getLines();

            int line;
            if (isScrolling) {
                line = 0;
            } else {
                lyric.updateProgress(getCurrentTime(), progress);
                line = progress.line;

                // A new line restarts the slide at lineOffset 0 unless a scroll is pending.
                if (line != lastPosition) {
                    lastPosition = line;
                    if (pendingScroll == -1) {
                        lineOffset = 0;
                    }
                }
                // line -1 skips the slide.
                if (line == -1) {
                    lineOffset = lineHeight;
                }
                if (pendingScroll != -1) {
                    pendingScroll = -1;
                }
                if (lineOffset < lineHeight) {
                    lineOffset += 10;
                } else {
                    lineOffset = lineHeight;
                }
                int from = -lastPosition * lineHeight - lineOffset + baseY;
                lineRect.set(0, from, width, from + lineHeight);
            }

            int i = -1;
            for (String text : lines) {
                i++;
                // Lines above the view only advance the rectangle; the loop stops at the first
                // line whose top is below the view.
                if (lineRect.bottom < 0) {
                    lineRect.offset(0, lineHeight);
                    continue;
                }
                if (lineRect.top > height) {
                    break;
                }

                if (i == line) {
                    textPaint.setColor(highlightColor);// 绘制歌词
                } else {
                    textPaint.setColor(normalColor);
                }
                // setColor replaces the paint's alpha, so the fade is applied again after each
                // color change.
                textPaint.setAlpha((int) (alpha * 255));

                // Lines more than nearLines from the current one are skipped: with height 225 and
                // lineHeight 75, nearLines is 2, so a distance of 2 is drawn and 3 is not.
                int nearLines = height / lineHeight / 2 + 1;
                if (Math.abs(line - i) / (float) nearLines > 1) {
                    lineRect.offset(0, lineHeight);
                    continue;
                }
                // Text size falls linearly from highlightTextSize at the vertical middle to
                // normalTextSize half a height away, measured at the line's top; with both sizes
                // at the 15sp default it stays the same.
                int center = height / 2;
                int lineCenter = (lineRect.top + lineRect.top) / 2;
                float per = Math.abs(center - lineCenter) / (float) center;
                float size = highlightTextSize - (highlightTextSize - normalTextSize) * per;
                textPaint.setTextSize(size);
                if (i == line) {
                    if (plainDraw) {
                        canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
                                lineRect.top, textPaint);
                    } else {
                        // Recorded so refreshLyric can tell whether the percent moved since this
                        // draw.
                        lastPercent = progress.percent;
                        canvas.save();
                        textPaint.getTextBounds(text, 0, text.length(),
                                clipRect);
                        int textWidth = clipRect.width();
                        // The text is centered, so its left edge is sx / 2, and right is that edge
                        // plus percent of the text width. With a 600 px row, 200 px of text and 25
                        // percent, sx is 400 and right is 50 + 200 = 250, so the first 50 px get
                        // the highlight color.
                        int sx = lineRect.right + lineRect.left - textWidth;
                        int right = progress.percent * textWidth / 100 + sx / 2;
                        // The clip spans one lineHeight above and below the baseline at
                        // lineRect.top, so the glyphs are not cut vertically.
                        clipRect.set(lineRect.left, lineRect.top - lineHeight, right,
                                lineRect.top + lineHeight);
                        canvas.clipRect(clipRect);
                        canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
                                lineRect.top, textPaint);
                        canvas.restore();
                        // The rest of the same text is drawn again in normalColor, clipped from
                        // right to the row's end.
                        textPaint.setColor(normalColor);
                        textPaint.setAlpha((int) (alpha * 255));
                        canvas.save();
                        clipRect.set(right, lineRect.top - lineHeight, lineRect.right,
                                lineRect.top + lineHeight);
                        canvas.clipRect(clipRect);
                        canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
                                lineRect.top, textPaint);
                        canvas.restore();
                    }

                } else {
                    canvas.drawText(text, (lineRect.left + lineRect.right) / 2,
                            lineRect.top, textPaint);
                }
                lineRect.offset(0, lineHeight);
            }
        }
    }

    boolean fullLyric = false;

    public void setFullLyric(boolean full) {
        this.fullLyric = full;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (full) {
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            // The collapsed height is three line pitches; getLayoutParams must return params here,
            // so call this once the view has layout params.
            params.height = 3 * lineHeight;
        }
        this.setLayoutParams(params);
        invalidate();
    }

    public void setListener(LyricViewListener listener) {
        this.listener = listener;
    }

    /**
     * Percent of the current line at the last progress-split draw.
     */
    int lastPercent = 0;
}
