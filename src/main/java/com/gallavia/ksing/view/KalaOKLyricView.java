/*
 * Draws a two-line karaoke lyric display. updateLyric copies timing values from a LyricData
 * snapshot and re-wraps the sentences into width-limited layout lines only when the sentence list
 * changes. It then works out which layout line is being sung and how many pixels of it are already
 * sung. onDraw paints that line twice under complementary clip rectangles, highlighted before the
 * sung edge and in the side colour after it, and paints the following line on the opposite side
 * and row. An optional index range set by setRange hides lines outside it, and the drawing flag
 * makes updateLyric drop snapshots that arrive while a frame is being drawn.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gallavia.ksing.AppConfig;
import com.gallavia.ksing.R;
import com.gallavia.ksing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricLayouter;
import com.gallavia.ksing.lyric.LyricLine;
import com.gallavia.ksing.lyric.LyricView;
import com.gallavia.ksing.lyric.LyricWord;
import com.gallavia.ksing.utils.DensityUtils;
import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class KalaOKLyricView extends View implements LyricView {

    /**
     * Static style values shared by every instance; each constructor overwrites the font sizes
     * through initFontSizes, so the most recently created view's context sets them for all.
     */
    public static class LyricStyle {
        public static int align_type = AppConfig.manual_lyric_align_type;
        public static int back_font_color = KalaOKLyricView.WHITE;
        public static int back_outer_glow_color = 268370175;
        public static int current_font_color = KalaOKLyricView.CURRENT_COLOR;
        public static int current_outer_glow_color = 268374015;
        public static int fade_font_color = KalaOKLyricView.WHITE;
        public static int fade_outer_glow_color = -1;
        public static int font_size = AppConfig.record_manual_lyrics_font_size;
        public static int current_font_size = AppConfig.record_manual_lyrics_font_size;
        static int fontSizeStep = AppConfig.record_manual_lyrics_font_size;
        /**
         * Computed once at class load from the raw config value; initFontSizes later replaces it
         * with a pixel-based value.
         */
        static int lineHeight = fontSizeStep + font_size;
        static int paddingLeft = 30;
        static int paddingRight = 30;
        public static boolean literal_mode = AppConfig.manual_lyrics_literal_mode;
        static final float SCALE = 1.0f;
        static boolean drawShadow = true;
    }

    /**
     * Largest fixed icon count that setOnstartDrawWordTime accepts.
     */
    private static final int MAX_ONSTART_DRAW_COUNT = 5;
    private static final int MIN_ONSTART_DRAW_COUNT = 2;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    private LyricData lyricData;
    private Paint normalPaint = null;
    private Paint currentPaint = null;
    private Paint fadePaint = null;
    private Paint leftPaint = null;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int visibleLines = 0;
    private boolean lyricReady = false;
    /**
     * True only while drawLyrics runs; updateLyric ignores new data while it is set.
     */
    private boolean drawing = false;
    private long currentTime = 0;
    private ArrayList<LyricLine> sentences = null;
    private int lineCount = 0;
    private int currentGroup = 0;
    private LyricLine currentSentence = null;
    private float progressRatio = 0.0f;
    private String currentSentenceText = "";
    private int currentWordCount = 0;
    private float wordWidthRatio = 0.0f;
    private LyricWord currentWord = null;
    /**
     * Wrapped layout lines; one sentence can yield several, and each line records its source
     * sentence (getSentenceIndex) and its own position (getIndex).
     */
    private List<LyricLayouter.LayoutLine> splitSentences = null;
    /**
     * Index into splitSentences of the line being sung.
     */
    private int currentIndex = 0;
    private int sentenceTotal = 0;
    private boolean locked = false;
    /**
     * Pixel width, measured with normalPaint, of the part of the whole current sentence that has
     * been sung.
     */
    private float lyricScrollX = 0.0f;
    /**
     * The same sung width minus the widths of earlier layout lines of the sentence, giving the
     * highlight edge inside the current layout line; updated only in literal mode while unlocked.
     */
    private float literalScrollX = 0.0f;
    private boolean paused = false;
    /**
     * Last list seen by sentencesChanged, used to skip re-layout when an equal list arrives again.
     */
    private List<LyricLine> lastSentences = null;
    /**
     * Starts at -1 so the first draw always recomputes visibleStart and visibleEnd.
     */
    private int lastIndex = -1;
    int visibleStart = 0;
    int visibleEnd = 0;
    public String errorMessage;
    final int padding = 10;
    static final String TAG = "KalaOKLyricView";
    boolean isLastSentence = false;
    boolean isLeftAligned = true;
    /**
     * Time the countdown icons are measured against; reset to the first sentence's start on each
     * accepted update and moved forward after a long pause between lines.
     */
    long highlightTime = 0;
    /**
     * Field initializers run after the View super constructor, so resources are already available
     * here.
     */
    float iconHeight = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getHeight();
    float iconWidth = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
    private boolean onStartDrawEnabled = false;
    private int onStartDrawCount = 0;
    /**
     * -1 means no range; lines are filtered only when both rangeStart and rangeEnd are set.
     */
    public int rangeStart = -1;
    public int rangeEnd = -1;
    /**
     * Its parity shifts which line index decides left or right alignment in drawLyrics.
     */
    public int rangeBase = 0;
    final float baseFontSize = 25.0f;
    static final int CURRENT_COLOR = -16722978;
    static final int WHITE = Color.WHITE;
    static final int LEFT_COLOR = -15222301;
    static final int SHADOW_COLOR = Color.BLACK;
    static final int GRAY = Color.GRAY;
    static final int RED = Color.RED;
    private SeekCallback seekToCallback = null;
    private float lineHeightFactor = 1.2f;

    @Override // com.gallavia.ksing.lyric.LyricView
    public void setLeftIcon(Bitmap bitmap) {
        this.leftIcon = bitmap;
    }

    @Override // com.gallavia.ksing.lyric.LyricView
    public void setRightIcon(Bitmap bitmap) {
        this.rightIcon = bitmap;
    }

    /**
     * Changes only the paints; layout lines already split keep their old wrapping until the
     * sentence list changes.
     */
    public void setFontSize(float size) {
        this.normalPaint.setTextSize(size);
        this.currentPaint.setTextSize(size);
        this.fadePaint.setTextSize(size);
        this.leftPaint.setTextSize(size);
    }

    public KalaOKLyricView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Must run before stylePaint, which reads LyricStyle.font_size.
        initFontSizes();
        this.normalPaint = new Paint();
        this.currentPaint = new Paint();
        this.fadePaint = new Paint();
        this.leftPaint = new Paint();
        stylePaint(this.normalPaint, WHITE, LyricStyle.font_size);
        stylePaint(this.currentPaint, CURRENT_COLOR, LyricStyle.font_size);
        stylePaint(this.fadePaint, GRAY, LyricStyle.font_size);
        stylePaint(this.leftPaint, LEFT_COLOR, LyricStyle.font_size);
    }


    /**
     * Gives every lyric paint a bold monospace face and a black shadow offset 5 px right and down,
     * so the paints differ only in colour and size.
     */
    private void stylePaint(Paint paint, int color, int textSize) {
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setShadowLayer(5.0f, 5.0f, 5.0f, SHADOW_COLOR);
        paint.setColor(color);
        paint.setTextSize(textSize);
    }


    public void setLyricData(LyricData LyricData) {
        this.lyricData = LyricData;
    }

    public void setError(String message) {
        this.errorMessage = message;
    }

    /**
     * A non-empty error message overrides the lyrics and is centred; for example with a 720 px
     * view and 200 px of text, x = (720 - 200) >> 1 = 260.
     */
    @Override // android.view.View
    protected void onDraw(Canvas canvas) {
        if ("".equals(this.errorMessage) || this.errorMessage == null) {
            // Lyrics are drawn only after an accepted updateLyric has set lyricReady.
            if (this.lyricReady && this.lyricData != null) {
                drawLyrics(canvas);
            } else if (this.lyricData == null) {
                String placeholder = "";
                canvas.drawText(placeholder, ((int) (this.viewWidth - this.fadePaint.measureText(placeholder))) >> 1, this.viewHeight >> 1, this.fadePaint);
            }
        } else {
            canvas.drawText(this.errorMessage, ((int) (this.viewWidth - this.currentPaint.measureText(this.errorMessage))) >> 1, this.viewHeight >> 1, this.currentPaint);
        }
    }

    @Override // android.view.View
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override // android.view.View
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override // android.view.View
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception unused) {
        }
    }

    /**
     * While paused, updateLyric drops incoming data, so the display stays on the last drawn state.
     */
    public boolean pause() {
        this.paused = true;
        return true;
    }

    public boolean resume() {
        this.paused = false;
        return false;
    }

    /**
     * Returns at once when the view is narrower than the 60 px of side padding; for example before
     * onSizeChanged has run the width is 0 and 0 - 60 < 0. A non-null snapshot needs at least one
     * sentence, because iterator().next() on an empty collection throws NoSuchElementException.
     */
    @Override // com.gallavia.ksing.lyric.LyricView
    public void updateLyric(LyricData LyricData) {
        if (this.viewWidth - (LyricStyle.paddingLeft + LyricStyle.paddingRight) < 0) {
            return;
        }
        if (LyricData == null) {
            this.lyricData = null;
            // postInvalidate is used here, so clearing is allowed from any thread; the non-null
            // path calls invalidate and so must run on the UI thread.
            postInvalidate();
        } else if (this.locked || this.drawing || this.paused) {
        } else {
            this.lyricData = LyricData;
            this.highlightTime = this.lyricData.getSentences().iterator().next().getStartTime();
            updateData();
            this.lyricReady = true;
            invalidate();
        }
    }

    /**
     * Order matters: the layout step reads the fields that getCurrentData copies from the
     * snapshot.
     */
    private void updateData() {
        getCurrentData();
        getRealCurrentData();
    }

    private void getCurrentData() {
        // When sentences are null the previous copied values stay in place.
        if (this.lyricData.getSentences() == null) {
            return;
        }
        this.sentences = (ArrayList) this.lyricData.getSentences();
        this.currentTime = this.lyricData.getCurrentTime();
        this.lineCount = this.lyricData.getLineCount();
        this.currentGroup = this.lyricData.getCurrentGroup();
        this.progressRatio = this.lyricData.getProgressRatio();
        this.currentSentence = this.lyricData.getCurrentSentence();
        this.currentWord = this.lyricData.getCurrentWord();
        this.wordWidthRatio = this.lyricData.getWordWidthRatio();
        LyricLine LyricLine = this.currentSentence;
        if (LyricLine != null) {
            this.currentSentenceText = LyricLine.getText();
        }
        this.currentWordCount = this.lyricData.getCurrentWordCount();
    }

    /**
     * Returns true on the first call and whenever the list is not equal element-wise to the last
     * one, then remembers the new list.
     */
    private boolean sentencesChanged(List<LyricLine> list) {
        if (this.lastSentences != null && list.equals(this.lastSentences)) {
            return false;
        }
        this.lastSentences = list;
        return true;
    }

    private void getRealCurrentData() {
        if (sentencesChanged(this.sentences)) {
            List<LyricLayouter.LayoutLine> list = splitLyrics(this.sentences);
            // An empty or null layout result keeps the previous split lines.
            if (list != null && list.size() != 0) {
                this.splitSentences = list;
                this.sentenceTotal = this.splitSentences.size();
            }
        }
        // Must be computed before the index, because getRealCurrentSentenceIndex compares against
        // lyricScrollX.
        this.lyricScrollX = getLyricScrollX();
        if (this.splitSentences == null || this.splitSentences.size() == 0) {
            return;
        }
        this.currentIndex = getRealCurrentSentenceIndex();
        int start = this.rangeStart;
        // With an active range, the current line is never placed before its first line.
        if (start != -1 && this.rangeEnd != -1 && this.currentIndex < start) {
            this.currentIndex = start;
        }
        if (!LyricStyle.literal_mode || this.locked) {
            return;
        }
        this.literalScrollX = getRealScrollX();
    }

    /**
     * Counts from 1 to 5 switch to a fixed number of icons; zero, negative or larger counts switch
     * back to the time-based count.
     */
    public void setOnstartDrawWordTime(int count) {
        if (count <= MAX_ONSTART_DRAW_COUNT && count > 0) {
            this.onStartDrawEnabled = true;
            this.onStartDrawCount = count;
        } else {
            this.onStartDrawEnabled = false;
        }
    }

    /**
     * With a fixed count and a range set, draws that many icons; otherwise it draws one icon per
     * started second from startTime to currentTime, only when that gap is between 0 and 5000 ms,
     * for example 2300 ms gives 2300 / 1000 + 1 = 3 icons. Icons sit on the top edge, starting at
     * x = 10 and spaced 1.5 icon widths apart.
     */
    private void drawWordIcons(Canvas canvas, long currentTime, long startTime) {
        int count;
        if (this.onStartDrawEnabled && this.rangeStart != -1) {
            count = this.onStartDrawCount;
        } else {
            long delta = currentTime - startTime;
            if (delta > 5000 || delta < 0) {
                return;
            }
            count = (int) ((delta / 1000) + 1);
        }
        for (int i = 0; i < count; i++) {
            final Bitmap bitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
            canvas.drawBitmap(bitmap, (int) (bitmap.getWidth() * i * 1.5) + 10, 0.0f, null);
        }
    }

    /**
     * A negative start resets rangeBase to 0, so alignment falls back to plain index parity.
     */
    public void setRange(final int start, final int end) {
        this.rangeStart = start;
        if (start > -1) {
            this.rangeBase = start;
        } else {
            this.rangeBase = 0;
        }
        this.rangeEnd = end;
    }

    private void drawLyrics(Canvas canvas) {
        this.drawing = true;
        // An invalid index draws nothing, and the drawing flag is cleared so later updates are not
        // blocked.
        if (this.splitSentences == null || this.currentIndex < 0 || this.currentIndex > this.sentenceTotal - 1) {
            Logger.debug("lyricdbg", "null  null");
            this.drawing = false;
            return;
        }
        //画当前行歌词
        LyricLayouter.LayoutLine currentSentence = this.splitSentences.get(this.currentIndex);
        LyricLayouter.LayoutLine nextSentence;
        if (this.currentIndex >= this.splitSentences.size() - 1) {
            this.isLastSentence = true;
            nextSentence = null;
        } else {
            this.isLastSentence = false;
            nextSentence = this.splitSentences.get(this.currentIndex + 1);
        }
        // 过滤对唱歌词.判断当前行歌词是否过滤掉
        boolean isDrawCurrentSentence = true;
        if (this.rangeStart != -1 && this.rangeEnd != -1 && (this.currentIndex < this.rangeStart || this.currentIndex > this.rangeEnd)) {
            isDrawCurrentSentence = false;
        }
        boolean isDrawNextSentence = true;
        if (this.rangeStart != -1 && this.rangeEnd != -1 && (this.currentIndex + 1 < this.rangeStart || this.currentIndex + 1 > this.rangeEnd)) {
            isDrawNextSentence = false;
        }
        // With an odd rangeBase, the previous line's index decides alignment and icons; for
        // example rangeBase 3 and currentIndex 4 give index 3, which is right-aligned.
        int index = this.rangeBase % 2 == 1 ? this.currentIndex > 0 ? this.currentIndex - 1 : this.currentIndex : this.currentIndex;
        // The visible window is recomputed only when index changes.
        if (index != this.lastIndex) {
            this.visibleStart = (index - this.visibleLines) - 2;
            this.visibleEnd = index + this.visibleLines + 1;
            this.lastIndex = index;
        }
        if (index - this.currentGroup > this.visibleLines) {
            this.visibleEnd = this.sentenceTotal - 1;
        }

        // When more than 3000 ms separates the end of this line's last word from the next line's
        // start and playback has passed that end, the countdown restarts from the next line's
        // start. For example, an end at 10000 and a next start at 14500 give a gap of 4500.
        if (currentSentence != null && nextSentence != null && nextSentence.getStartTime() - (currentSentence.getStartTime() + currentSentence.getLastWord().getStartOffset() + currentSentence.getLastWord().getDuration()) > 3000 && this.lyricData.getCurrentTime() > (currentSentence.getStartTime() + currentSentence.getLastWord().getStartOffset() + currentSentence.getLastWord().getDuration())) {
            this.highlightTime = nextSentence.getStartTime();
        }

        Bitmap currentIcon = null;
        Bitmap nextIcon = null;
        int currentIconSize = 0, nextIconSize = 0;
        // Side icons appear only when leftIcon is set; the current line shows one only at the
        // first line or where the singer side changes from the line before.
        if (this.leftIcon != null) {
            if (index == 0 || this.splitSentences.get(index - 1).getSide() != currentSentence.getSide()) {
                if (currentSentence.getSide() == LyricLine.LyricSide.LEFT) {
                    currentIcon = this.leftIcon;
                } else {
                    currentIcon = this.rightIcon;
                }
            }
            currentIconSize = currentIcon != null ? DensityUtils.dip2px(getContext(), 30.0f) : 0;
            if (!this.isLastSentence) {
                // The next line gets an icon only where its side differs from the line at index.
                if (this.splitSentences.get(index).getSide() != nextSentence.getSide()) {
                    if (nextSentence.getSide() == LyricLine.LyricSide.LEFT) {
                        nextIcon = this.leftIcon;
                    } else {
                        nextIcon = this.rightIcon;
                    }
                }
                nextIconSize = nextIcon != null ? DensityUtils.dip2px(getContext(), 30.0f) : 0;
            }
        }

        // 绘制提示图标
        canvas.save();
        // Shifts the countdown icons right by the width of the current side icon so they do not
        // overlap it.
        canvas.translate(currentIconSize, 0);
        drawWordIcons(canvas, this.highlightTime, lyricData.getCurrentTime());
        canvas.restore();

        Paint currentSidePaint = this.normalPaint;
        if (currentSentence.getSide() == LyricLine.LyricSide.LEFT) {
            currentSidePaint = this.leftPaint;
        }

        Paint currentPaint = this.currentPaint;
        int currentTextWidth = (int) currentSidePaint.measureText(currentSentence.getText());
        // The upper baseline sits a little above the vertical centre, and the lower one sits
        // font_size plus 10 px below it.
        float currentY = (getHeight() * 1.0f / 2) - 10 - DensityUtils.dip2px(getContext(), 5);
        float nextY = (getHeight() * 1.0f / 2) + 10 + LyricStyle.font_size;
        float currentBmpY = leftIcon == null ? 0 : currentY - LyricStyle.font_size - ((DensityUtils.dip2px(getContext(), 25) - LyricStyle.font_size) / 2);
        float nextBmpY = leftIcon == null ? 0 : (getHeight() * 1.0f / 2) + 10 - ((DensityUtils.dip2px(getContext(), 25) - LyricStyle.font_size) / 2);
        float currentX;
        float currentTextY;
        float nextX;
        // An even index puts the current line upper-left and the next line lower-right; an odd
        // index swaps them, with the current line right-aligned on the lower row.
        this.isLeftAligned = index % 2 == 0;
        if (this.isLeftAligned) {
            currentX = currentIcon == null ? 10 : currentIconSize + 20;
            currentTextY = currentY;
        } else {
            // The right-aligned position is measured from the screen width, not from viewWidth.
            currentX = DensityUtils.getScreenWidth(getContext()) - currentTextWidth - 10;
            currentTextY = nextY;
        }

        if (isDrawCurrentSentence) {
            if (currentIcon != null) {
                RectF currentIconRect = new RectF();
                currentIconRect.left = this.isLeftAligned ? 10 : currentX - currentIconSize - 10;
                currentIconRect.top = this.isLeftAligned ? currentBmpY : nextBmpY;
                currentIconRect.right = currentIconRect.left + currentIconSize;
                currentIconRect.bottom = currentIconRect.top + currentIconSize;
                canvas.drawBitmap(currentIcon, new Rect(0, 0, currentIcon.getWidth(), currentIcon.getHeight()), currentIconRect, null);
            }

            // The first pass paints only up to the sung edge in the highlight paint, and the
            // second paints the rest in the side paint. When literalScrollX is 0 the whole line
            // comes out in the side colour.
            canvas.save();
            canvas.clipRect(currentX, 0, currentX + this.literalScrollX, getHeight());
            canvas.drawText(currentSentence.getText(), currentX, currentTextY, currentPaint);
            canvas.restore();

            canvas.save();
            canvas.clipRect(currentX + this.literalScrollX, 0, this.viewWidth, getHeight());
            canvas.drawText(currentSentence.getText(), currentX, currentTextY, currentSidePaint);
            canvas.restore();

        }
        // Ends the frame after the current line when there is no next line or the next line is
        // outside the range.
        if (this.isLastSentence || !isDrawNextSentence || nextSentence == null) {
            this.drawing = false;
            return;
        }

        Paint nextSidePaint = this.normalPaint;
        if (nextSentence.getSide() == LyricLine.LyricSide.LEFT) {
            nextSidePaint = this.leftPaint;
        }
        int nextTextWidth = (int) nextSidePaint.measureText(nextSentence.getText());
        if (this.isLeftAligned) {
            nextX = DensityUtils.getDisplayWidth(getContext()) - nextTextWidth - 10;
        } else {
            nextX = nextIcon == null ? 10 : nextIconSize + 20;
            nextY = currentY;
        }

        // The next line is drawn only when no range is set or index + 1 falls within it.
        if (this.rangeStart == -1 || this.rangeEnd == -1 || (index + 1 >= this.rangeStart && index + 1 <= this.rangeEnd)) {
            if (nextIcon != null) {
                RectF nextIconRect = new RectF();
                nextIconRect.left = this.isLeftAligned ? nextX - nextIconSize - 10 : 10;
                nextIconRect.top = this.isLeftAligned ? nextBmpY : currentBmpY;
                nextIconRect.right = nextIconRect.left + nextIconSize;
                nextIconRect.bottom = nextIconRect.top + nextIconSize;
                canvas.drawBitmap(nextIcon, new Rect(0, 0, nextIcon.getWidth(), nextIcon.getHeight()), nextIconRect, null);
            }
            canvas.drawText(nextSentence.getText(), nextX, nextY, nextSidePaint);
        }

        this.drawing = false;
    }

    /**
     * Returns the full sentence width within 10 ms of the sentence end. Otherwise it returns the
     * width of the fully sung words plus the sung fraction of the current word; for example 120 px
     * of sung words, a 40 px current word and a ratio of 0.25 give 130.
     */
    private float getLyricScrollX() {
        if (this.currentSentence == null || "".equals(this.currentSentence) || this.currentWord == null || "".equals(this.currentWord.getText())) {
            return 0.0f;
        }
        if (((this.currentSentence.getStartTime() + this.currentSentence.getDuration()) - this.currentTime) < 10) {
            return this.normalPaint.measureText(this.currentSentence.getText());
        }
        return this.normalPaint.measureText(buildText(this.currentSentence, this.currentWordCount)) + (this.normalPaint.measureText(this.currentWord.getText()) * this.wordWidthRatio);
    }

    /**
     * Joins the first count words. When count <= 0 it returns "". When count exceeds the word
     * count it returns all words.
     */
    public String buildText(LyricLine LyricLine, int count) {
        String text = "";
        int taken = 0;
        for (LyricWord LyricWord : LyricLine.getWords()) {
            if (taken >= count) {
                break;
            }
            // Words are concatenated with no separator, so widths measured from this text match
            // the sentence only when the words carry their own spacing.
            text = text + LyricWord.getText();
            taken++;
        }
        return text;
    }

    private float getRealScrollX() {
        float offset = this.lyricScrollX;
        int realStartIndex = getRealStartIndex();
        for (int i = realStartIndex; i < this.currentIndex; i++) {
            if (i < this.sentenceTotal - 1) {
                offset -= this.normalPaint.measureText(this.splitSentences.get(i).getText());
            }
        }
        return offset;
    }

    /**
     * Counts the layout lines that come from the given sentence, stopping at the first later
     * sentence, so it relies on lines being in ascending sentence order.
     */
    private int countSentencesAt(List<LyricLayouter.LayoutLine> list, int currentGroup) {
        int sum = 0;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSentenceIndex() == currentGroup) {
                sum++;
            }
            if (list.get(i).getSentenceIndex() > currentGroup) {
                break;
            }
        }
        return sum;
    }

    /**
     * Returns getIndex of the first layout line of the current sentence, or 0 when no line belongs
     * to it.
     */
    private int getRealStartIndex() {
        Iterator<LyricLayouter.LayoutLine> it = this.splitSentences.iterator();
        int startIndex = 0;
        while (true) {
            if (!it.hasNext()) {
                break;
            }
            LyricLayouter.LayoutLine next = it.next();
            if (next.getSentenceIndex() == this.currentGroup) {
                startIndex = next.getIndex();
                break;
            }
        }
        return startIndex;
    }

    @Override // com.gallavia.ksing.lyric.LyricView
    public void setSeekToCallback(SeekCallback seekCallback) {
        this.seekToCallback = seekCallback;
    }

    /**
     * Converts the configured sp size to pixels; fontSizeStep equals font_size, so lineHeight
     * becomes twice the font size.
     */
    private void initFontSizes() {
        LyricStyle.font_size = DensityUtils.sp2px(getContext(), (float) AppConfig.record_manual_lyrics_font_size);
        LyricStyle.fontSizeStep = LyricStyle.font_size * 1;
        LyricStyle.current_font_size = DensityUtils.sp2px(getContext(), (float) AppConfig.record_manual_lyrics_font_size);
        LyricStyle.lineHeight = LyricStyle.font_size + LyricStyle.fontSizeStep;
    }

    /**
     * Wraps to the view width minus the 60 px of padding, measuring with normalPaint.
     */
    private List<LyricLayouter.LayoutLine> splitLyrics(Collection<LyricLine> collection) {
        LyricLayouter layouter = new LyricLayouter();
        int width = this.viewWidth - LyricStyle.paddingLeft - LyricStyle.paddingRight;
        new Paint().setTextSize(getContext().getResources().getDimension(R.dimen.lyric_size) * lineHeightFactor);
        return layouter.layout(collection, width, this.normalPaint);
    }



    /**
     * A single-line sentence maps straight to its start line. A fully sung sentence maps to the
     * line after it, clamped to the last line. Otherwise line widths are summed until they reach
     * the sung width; for example lines of 200, 200 and 100 px with 250 px sung stop at the second
     * line, returning start + 1.
     */
    private int getRealCurrentSentenceIndex() {

        int realStartIndex = getRealStartIndex();
        int countSentencesAt = countSentencesAt(this.splitSentences, this.currentGroup);
        if (countSentencesAt == 1) {
            return realStartIndex;
        }
        if (this.lyricScrollX > this.normalPaint.measureText(this.currentSentenceText)) {
            return Math.min(realStartIndex + countSentencesAt, this.sentenceTotal - 1);
        }
        float widthSum = 0.0f;
        int i;
        for (i = 0; i < countSentencesAt; i++) {
            int lineIndex = i + realStartIndex;
            if (lineIndex > this.sentenceTotal - 1) {
                return this.sentenceTotal - 1;
            }
            widthSum += this.normalPaint.measureText(this.splitSentences.get(lineIndex).getText());
            if (widthSum >= this.lyricScrollX) {
                break;
            }
        }
        return realStartIndex + i;
    }

    /**
     * Returns the internal list itself, which is null until the first successful layout.
     */
    @Override // com.gallavia.ksing.lyric.LyricView
    public List<LyricLayouter.LayoutLine> getAllRealSentences() {
        return this.splitSentences;
    }

}
