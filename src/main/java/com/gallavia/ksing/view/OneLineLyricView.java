/*
 * Renders one line of karaoke lyrics. setLyric copies a snapshot of LyricData into fields, wraps
 * the sentences into width-limited LayoutLines, and finds which layout line holds the sung
 * position; onDraw then draws only that line. A non-empty text field takes priority over lyrics in
 * onDraw. The locked, drawing and paused flags make setLyric drop updates. Layout is cached and
 * redone only when the sentence list is no longer equal to the one last laid out.
 */
package com.gallavia.ksing.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.gallavia.ksing.AppConfig;
import com.gallavia.ksing.R;
import com.gallavia.ksing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricLayouter;
import com.gallavia.ksing.lyric.LyricLayouter.LayoutLine;
import com.gallavia.ksing.lyric.LyricLine;
import com.gallavia.ksing.lyric.LyricView;
import com.gallavia.ksing.lyric.LyricWord;
import com.gallavia.ksing.utils.DensityUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

public class OneLineLyricView extends View implements LyricView {
    /**
     * Marker stored in text to mean that there are no lyrics. onDraw matches it case-insensitively
     * and draws an empty string in its place, which still skips the lyric path.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    private ArrayList<LyricLine> sentences = null;
    private int sentenceCount = 0;
    private int currentSentenceIndex = 0;
    private LyricLine currentSentence = null;
    private float scrollSpeed = 0.0F;
    private String currentText = "";
    private int wordLimit = 0;
    private float wordSpacing = 0.0F;
    private LyricWord currentWord = null;
    private List<LayoutLine> layoutLines = null;
    /**
     * Index into layoutLines, not into sentences, because one sentence can wrap into several
     * layout lines.
     */
    private int realSentenceIndex = 0;
    private int lineCount = 0;

    private LyricData lyricData;
    private int viewWidth = 0;
    private int viewHeight = 0;
    /**
     * Stays 0 in this class, so the startLine/endLine window in drawCurrentLine is not widened.
     */
    private int offset = 0;
    private boolean dataReady = false;
    /**
     * Set for the length of drawCurrentLine; setLyric ignores new data while it is true.
     */
    private boolean drawing = false;
    private long currentTime = 0L;

    private static final int borderWidth = 2;
    static final int whiteColor = Color.WHITE;
    static final int frontColor = Color.WHITE;
    static final int shadowColor = Color.BLACK;
    static final int grayColor = Color.GRAY;
    static final int redColor = Color.RED;

    private Paint paint;
    private Paint textPaint;
    private Paint hintPaint;
    private Paint shadowPaint;
    private boolean locked = false;
    /**
     * Pixel width of the part of the current sentence sung so far, measured with paint.
     */
    private float lyricScrollX = 0.0F;
    /**
     * lyricScrollX minus the widths of earlier layout lines of the same sentence, giving the sung
     * width within the current layout line.
     */
    private float realScrollX = 0.0F;
    private boolean paused = false;
    /**
     * The list last laid out, compared with equals so an equal list does not trigger another
     * layout.
     */
    private List<LyricLine> lastSentences = null;

    /**
     * Starts at -1 so the first draw always sets startLine and endLine.
     */
    private int lastIndex = -1;
    int startLine = 0;
    int endLine = 0;
    final int spacing = 10;
    boolean isLastLine = false;
    boolean enabled = true;

    long firstSentenceTime = 0L;
    /**
     * When both positionStart and positionEnd are above zero, drawCurrentLine only draws a line
     * whose start time lies in [positionStart, positionEnd).
     */
    public long positionStart;
    public long positionEnd;
    float bitmapHeight;
    float bitmapWidth;
    final float textMargin = 25;
    public long startTime, endTime;
    /**
     * When not null or empty, onDraw shows this text instead of lyrics; setLyric clears it back to
     * "".
     */
    public String text;

    public OneLineLyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        bitmapHeight = ((BitmapDrawable)getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getHeight();
        bitmapWidth = ((BitmapDrawable)getResources().getDrawable(R.drawable.record_img_stop)).getBitmap().getWidth();
        // Must run before the paints are set up, because setupPaint reads LyricStyle.font_size and
        // initFontSizes overwrites it with the pixel size.
        initFontSizes();
        paint = new Paint();
        textPaint = new Paint();
        hintPaint = new Paint();
        shadowPaint = new Paint();
        setupPaint(paint, whiteColor, LyricStyle.font_size);
        setupPaint(textPaint, frontColor, LyricStyle.font_size);
        setupPaint(hintPaint, grayColor, LyricStyle.font_size);
        setupPaint(shadowPaint, shadowColor, LyricStyle.font_size);

    }

    private void setupPaint(Paint paint, int color, int size) {
        // The bold style together with setFakeBoldText makes every lyric paint render heavily
        // weighted.
        paint.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
        paint.setFakeBoldText(true);
        paint.setAntiAlias(true);
        paint.setShadowLayer(1.2F, 0.0F, 1.0F, R.color.translucent);
        paint.setColor(color);
        paint.setTextSize((float)size);
    }

    public void setLyricData(LyricData lyricData) {
        this.lyricData = lyricData;
    }

    public void setSeekToCallback(SeekCallback callback) {
        this.seekToCallback = callback;
    }

    @Override
    public void setCoverBitmap(Bitmap coverBitmap) {

    }

    @Override
    public void setThumbBitmap(Bitmap thumbBitmap) {

    }

    public void setEmptyLyric() {
        // Uses postInvalidate, so it may be called from a thread other than the UI thread.
        text = EMPTY_ERROR;
        postInvalidate();
    }

    public void setError(String error) {
        // Only stores the text; nothing is shown until the view is redrawn.
        text = error;
    }

    private SeekCallback seekToCallback = null;

    @Override
    protected void onDraw(Canvas canvas) {
        // A null or empty text falls through to the lyric path; any other text is drawn and the
        // draw ends.
        if("".equals(text) || text == null) {
        }else{
            String errorText = text;
            if(errorText.equalsIgnoreCase(EMPTY_ERROR)){
                errorText = "";
            }
            float width = textPaint.measureText(errorText);
            // posX is the width left over after the text and is halved in drawText to center it,
            // for example view 400 and text 100 give x = 150; the baseline sits at half the view
            // height.
            int posX = (int)((float)this.viewWidth - width);
            int posY = this.viewHeight >> 1;
            canvas.drawText(errorText, posX >> 1, (float)posY, textPaint);
            return;
        }
        if(this.dataReady && this.lyricData != null) {
            this.drawCurrentLine(canvas);
        }

        // With no data an empty hint string is drawn, which puts nothing visible on screen.
        if(this.lyricData == null) {
            float hintWidth = hintPaint.measureText("");
            int hintX = (int)((float)this.viewWidth - hintWidth);
            int hintY = this.viewHeight >> 1;
            canvas.drawText("", hintX >> 1, (float)hintY, hintPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // setLyric and layoutSentences read these sizes, so no layout happens before the first
        // size change.
        this.viewWidth = w;
        this.viewHeight = h;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Any exception from the default measuring is caught and ignored.
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (Exception ignore) {
        }

    }

    public boolean pause() {
        this.paused = true;
        return true;
    }

    public boolean resume() {
        this.paused = false;
        // Returns false, while pause returns true.
        return false;
    }

    @Override
    public void setLyric(LyricData data) {
        int width = this.viewWidth;
        // Before onSizeChanged viewWidth is 0, so 0 - 80 of padding is negative and the call is
        // dropped; a 300 px view leaves 220 px.
        int paddingWidth = LyricStyle.paddingLeft + LyricStyle.paddingRight;
        width -= paddingWidth;
        if(width < 0) {
            return;
        }

        // Clearing lyricData makes onDraw skip the lyric path and take the hint branch.
        if(data == null) {
            this.lyricData = null;
            this.postInvalidate();
        } else if(!this.locked && !this.drawing && !this.paused) {
            this.lyricData = data;
            // Clearing text lets onDraw reach drawCurrentLine instead of the message branch.
            this.text = "";
            // The first sentence's start time is read only when there is at least one sentence.
            Iterator sentenceIterator = this.lyricData.getSentences().iterator();
            // firstSentenceTime keeps its previous value when there are no sentences.
            if(sentenceIterator.hasNext()) {
                this.firstSentenceTime = ((LyricLine)sentenceIterator.next()).getStartTime();
            }

            // The fields must be filled before dataReady is set, because onDraw uses them as soon
            // as dataReady is true.
            this.refreshData();
            this.dataReady = true;
            this.invalidate();

        }
    }
    /**
     * getCurrentData must run first: getRealCurrentData reads sentences, currentSentence,
     * currentWord and wordLimit from it.
     */
    private void refreshData() {
        this.getCurrentData();
        this.getRealCurrentData();
    }
    private void getCurrentData() {
        // With no sentence list the earlier snapshot, if any, is kept unchanged.
        if(this.lyricData.getSentences() == null) {
            return;
        }

            // The cast requires getSentences to return an ArrayList.
            this.sentences = (ArrayList)this.lyricData.getSentences();
            this.currentTime = this.lyricData.getCurrentTime();
            this.sentenceCount = this.lyricData.getSentenceCount();
            this.currentSentenceIndex = this.lyricData.getCurrentSentenceIndex();
            this.scrollSpeed = this.lyricData.getScrollSpeed();
            this.currentSentence = this.lyricData.getCurrentSentence();
            this.currentWord = this.lyricData.getCurrentWord();
            this.wordSpacing = this.lyricData.getWordSpacing();
            if(this.currentSentence != null) {
                this.currentText = this.currentSentence.getText();
            }

            this.wordLimit = this.lyricData.getWordLimit();


    }
    /**
     * Returns true and remembers the list when there is no earlier list or it differs by equals;
     * returns false for an equal list so layout is skipped.
     */
    private boolean updateSentences(List<LyricLine> newSentences) {
        if (this.lastSentences != null && newSentences.equals(this.lastSentences)) {
            return false;
        }else{
            this.lastSentences = newSentences;
            return true;
        }
    }
    private void getRealCurrentData() {
        if(updateSentences(this.sentences)) {
            List<LayoutLine> lines = layoutSentences(this.sentences);
            // An empty or null layout result keeps the previous layoutLines and lineCount.
            if(lines != null && lines.size() != 0) {
                this.layoutLines = lines;
                this.lineCount = this.layoutLines.size();
            }
        }

        // Computed before the index, because getRealCurrentSentenceIndex compares line widths
        // against lyricScrollX.
        this.lyricScrollX = getLyricScrollX();
        if(this.layoutLines == null || this.layoutLines.size() == 0) {
            return;
        }
        this.realSentenceIndex = getRealCurrentSentenceIndex();
        // realScrollX is only recalculated in literal mode and while not locked; otherwise it
        // keeps its last value.
        if(LyricStyle.literal_mode && !this.locked) {
            this.realScrollX = getRealScrollX();
        }

    }

    // Draws one stop icon per remaining second when the start is at most five seconds away.
    private void drawProgressBitmaps(Canvas canvas, long position, long start) {
        long remaining = position - start;
        if (remaining <= 5000L && remaining >= 0L) {
            // remaining 3200 ms gives 3 + 1 = 4 icons at x = 0, 1.5, 3 and 4.5 icon widths;
            // exactly 5000 ms gives 6.
            int count = (int)(remaining / 1000L) + 1;
            for (int i = 0; i < count; i++) {
                Bitmap bitmap = ((BitmapDrawable)getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                canvas.drawBitmap(bitmap, (int)(bitmap.getWidth() * i * 1.5), 0.0F, null);
            }
        }
    }

    /**
     * Passing 0 for either value turns off the time filter in drawCurrentLine.
     */
    public void setPlayPosition(long positionStart, long positionEnd){
        this.positionStart = positionStart;
        this.positionEnd = positionEnd;
    }
    private void drawCurrentLine(Canvas canvas) {
        // The drawing flag blocks setLyric while a draw is under way. It is cleared on every
        // path out of the method.
        this.drawing = true;

            if(layoutLines != null){

                // getRealCurrentSentenceIndex can return startIndex plus the sentence's line
                // count, which is past the last line at the end of the song; nothing is drawn
                // then.
                if(realSentenceIndex < 0 || realSentenceIndex > lineCount-1) {
                    this.drawing = false;
                    return;
                }
                // The window is recomputed only when the index changes; with offset 0 it runs from
                // two lines before the current line to one line after it.
                if(realSentenceIndex != lastIndex){
                    this.startLine = this.realSentenceIndex - this.offset - 2;
                    this.endLine = this.realSentenceIndex + this.offset + 1;
                    this.lastIndex = this.realSentenceIndex;
                }
                // When the layout index runs ahead of the sentence index by more than offset, the
                // window is stretched to the last layout line.
                if(realSentenceIndex - currentSentenceIndex > offset) {
                    endLine = lineCount - 1;
                }
                if(realSentenceIndex == layoutLines.size() - 1) {
                    isLastLine = true;
                }else{
                    isLastLine = false;
                }
                LayoutLine line = layoutLines.get(realSentenceIndex);
                String lineText = line.getText();
                int textWidth = (int)this.paint.measureText(lineText);
                int translateY;

                translateY = LyricStyle.font_size + LyricStyle.lineGap;

                // Centers against the full screen width, not viewWidth, so the text is centered in
                // the view only when the view spans the screen.
                int textX = (DensityUtils.getScreenWidth(getContext()))/2 - textWidth/2;
                // For example font_size 48 and lineGap 48 at density 3 give a baseline at 96 + 15
                // + 18 = 129 px.
                float textY = translateY + 15 + DensityUtils.getDensity(getContext()) * 6.0F;
                if(positionStart > 0 && positionEnd > 0) {
                    // A line is drawn only if it starts inside the play range, for example start
                    // 10000, end 20000 draws a line starting at 15000 but not one at 20000.
                    if (positionStart <= line.getStartTime() && positionEnd > line.getStartTime()) {
                        canvas.drawText(lineText, textX, textY, textPaint);
                    }

                } else {
                    canvas.drawText(lineText, (float)textX, textY, this.textPaint);
                }

                this.drawing = false;
            }
            this.drawing = false;

        }




    /**
     * Returns 0 when there is no sentence or word. Otherwise the width is measured with paint, the
     * same paint the layout used, so it can be compared with layout line widths.
     */
    private float getLyricScrollX() {
        if(this.currentSentence == null || "".equals(this.currentSentence) || this.currentWord == null || "".equals(this.currentWord.getText())) {
            return 0.0F;
        }
        else {
            // With under 10 ms of the sentence left, the whole sentence counts as sung.
            if ((currentSentence.getStartTime() + currentSentence.getDuration() - currentTime) < 10) {
                return paint.measureText(currentSentence.getText());
            } else {
                float currentWordTimeRealWidth = paint.measureText(currentWord.getText());
                String sentence = getSentenceText(currentSentence,wordLimit);
                // wordSpacing scales the current word's width as the part of it already sung, for
                // example 120 px of finished words plus a 40 px word at 0.5 gives 140 px.
                return paint.measureText(sentence) + currentWordTimeRealWidth * this.wordSpacing;
            }
        }

    }

    /**
     * Joins the texts of the first wordLimit words without separators; words "he", "llo", "you"
     * with limit 2 give "hello", and a limit of 0 or less gives "".
     */
    public  String getSentenceText(LyricLine lineLyric,int wordLimit){
        String sentence = "";
        int index = 0;
        for (LyricWord word : lineLyric.getWords()) {
            if (index < wordLimit) {
                sentence += word.getText();
            } else {
                break;
            }
            index++;
        }
        return sentence;
    }
    private float getRealScrollX() {
        float realLyricScroll = this.lyricScrollX;
        int startIndex = this.getRealStartIndex();

        for(int i = 0; i < this.realSentenceIndex - startIndex; ++i) {
            int realIndex = startIndex + i;
            // The last layout line is never subtracted.
            if(realIndex < this.lineCount - 1) {
                realLyricScroll -= this.paint.measureText(this.layoutLines.get(realIndex).getText());
            }
        }

        return realLyricScroll;
    }
    /**
     * Counts the layout lines of one sentence and stops at the first line of a later sentence, so
     * it relies on layoutLines being in sentence order.
     */
    private int countLinesOf(List<LayoutLine> layoutLines, int sentenceIndex) {
        int lineCount = 0;

        for(int i = 0; i < layoutLines.size(); ++i) {
            if(layoutLines.get(i).getSentenceIndex() == sentenceIndex) {
                ++lineCount;
            }

            if(layoutLines.get(i).getSentenceIndex() > sentenceIndex) {
                break;
            }
        }

        return lineCount;
    }
    /**
     * Returns the getIndex value of the first layout line of currentSentenceIndex, or 0 when no
     * line matches.
     */
    private int getRealStartIndex() {
        int startIndex = 0;
        Iterator layoutLineIterator = this.layoutLines.iterator();

        while(layoutLineIterator.hasNext()) {
            LayoutLine line = (LayoutLine)layoutLineIterator.next();
            if(line.getSentenceIndex() == this.currentSentenceIndex) {
                startIndex = line.getIndex();
                break;
            }
        }

        return startIndex;
    }

    @Override
    public void setSeekToCallback(LyricView.SeekCallback seekCallback) {

    }

    /**
     * Static style shared by every instance; each constructor rewrites font_size, lineGap,
     * baseFontSize and lineHeight through initFontSizes.
     */
    public static class LyricStyle {
        static final float ratio = 1.0F;
        public static int align_type = AppConfig.manual_lyric_align_type;
        public static int font_size = AppConfig.record_manual_lyrics_font_size;
        static int baseFontSize = AppConfig.record_manual_lyrics_font_size;
        public static boolean literal_mode = AppConfig.manual_lyrics_literal_mode;
        public static int back_font_color = OneLineLyricView.frontColor;
        public static int back_outer_glow_color = 268370175;
        public static int current_font_color = OneLineLyricView.frontColor;
        public static int current_outer_glow_color = 268374015;
        public static int fade_font_color = OneLineLyricView.frontColor;
        public static int fade_outer_glow_color = -1;
        static boolean scrollEnabled = true;
        static int lineGap = AppConfig.record_manual_lyrics_font_size;
        static int lineHeight;
        static int paddingLeft;
        static int paddingRight;

        public LyricStyle() {
        }

        static {
            // These start from the raw AppConfig size; initFontSizes later replaces them with
            // pixel values.
            lineHeight = font_size + lineGap;
            paddingLeft = 40;
            paddingRight = 40;
        }
    }

    public interface SeekCallback {
        void onSeek(int position);
    }
    /**
     * If spToPx turns the configured size into 48 px, font_size and lineGap both become 48 and
     * lineHeight 96.
     */
    private void initFontSizes() {
        float baseFontSize = AppConfig.record_manual_lyrics_font_size;
        float density = DensityUtils.spToPx(getContext(), baseFontSize);
        LyricStyle.font_size = (int)density;
        LyricStyle.lineGap = (int)(density * 1.0F);
        LyricStyle.baseFontSize = (int)density;
        LyricStyle.lineHeight = LyricStyle.font_size + LyricStyle.lineGap;
    }
    private List<LayoutLine> layoutSentences(Collection<LyricLine> sentences) {
        // Wraps sentences to the view width minus the same 80 px of padding that setLyric checks,
        // measuring with paint.
        return (new LyricLayouter()).layout(sentences, this.viewWidth - LyricStyle.paddingLeft - LyricStyle.paddingRight, this.paint);
    }
    private int getRealCurrentSentenceIndex() {
        int startIndex = this.getRealStartIndex();
        int realLineCount = this.countLinesOf(this.layoutLines, this.currentSentenceIndex);
        if(realLineCount == 1) {
            return startIndex;
        } else if(this.lyricScrollX > this.paint.measureText(this.currentText)) {
            return startIndex + realLineCount;
        } else {
            int realIndex = 0;
            float realPosX = 0.0F;
            int i = 0;

            for(i = 0; i < realLineCount; ++i) {
                realIndex = i + startIndex;
                if(realIndex >= this.lineCount) {
                    break;
                }

                if(realIndex > this.lineCount - 1) {
                    return this.lineCount - 1;
                }

                float lineLength = this.paint.measureText(this.layoutLines.get(realIndex).getText());
                realPosX += lineLength;
                if(realPosX >= this.lyricScrollX) {
                    break;
                }
            }

            return i + startIndex;
        }
    }

    @Override
    public List<LayoutLine> getAllRealSentences() {
        // Returns the cached list itself, which is null until the first successful layout.
        return this.layoutLines;
    }

}
