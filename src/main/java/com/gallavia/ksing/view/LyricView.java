/*
 * Shows karaoke lyrics as a vertical column of text rows that scrolls to the row being sung, fills
 * that row up to the sung width, and draws countdown dots before long gaps. Each playback update
 * goes in through updateLyric, then refreshLyricData, which copies the playback state from
 * LyricData (getCurrentData) and then either rebuilds every row view when the line list changes or
 * moves the highlight and scroll (getRealCurrentData). onDraw only draws the dots, using the
 * timing fields that onDraw itself keeps. A drag goes through onTouchEvent and handleSeekMove,
 * which pick a row from the scroll offset; a delayed handler message then runs scrollToSeek, which
 * reports the row's start time through SeekCallback. The view width must be known from
 * onSizeChanged before updateLyric does anything.
 */
package com.gallavia.ksing.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricLayouter;
import com.gallavia.ksing.lyric.LyricLayouter.LayoutLine;
import com.gallavia.ksing.lyric.LyricLine;
import com.gallavia.ksing.lyric.LyricWord;
import com.gallavia.ksing.utils.DensityUtils;
import com.gallavia.ksing.utils.DpUtil;
import lib.common.base.log.Logger;
import format.TimeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The parent class supplies the vertical scrolling; the animators here move it through the
 * "scrollY" property, and the only child is the LinearLayout that getRealCurrentData rebuilds.
 */
public class LyricView extends SlowScrollView implements com.gallavia.ksing.lyric.LyricView {

    /**
     * These margins are static, so setMargins on any instance changes the layout width and the
     * size check in updateLyric for every LyricView.
     */
    public static class Margins {
        static int marginStart = 30;
        static int marginEnd = 30;
    }

    private LyricData lyricData;
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int pendingCount = 0;
    private boolean hasLyric = false;
    private boolean locked = false;
    private boolean touchEnabled = true;

    /**
     * Fields from currentTime down to wordRatio are copied from LyricData by getCurrentData on
     * each normal update; currentIndex is the source line index, and handleSeekMove overwrites it
     * with a row index while dragging.
     */
    private long currentTime = 0;
    private ArrayList<LyricLine> lyricLines = null;
    private int startIndex = 0;
    private int currentIndex = 0;
    private LyricLine currentLine = null;
    private float progressRatio = 0.0F;
    private String currentText = "";
    private int currentWordIndex = 0;
    private float wordRatio = 0.0F;
    private LyricWord currentWord = null;
    /**
     * Layout rows made by LyricLayouter, where one source line can wrap into several rows; the
     * position of a row in this list is also the child index of its view in lineContainer.
     */
    private List<LayoutLine> sentences = null;
    /**
     * Sentinel that setEmptyLyric stores in displayText in place of real text.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    int lineIndex;

    public String displayText;
    int highlightIndex;
    private int sentenceIndex;
    private int sentenceTotal;
    private int scrollTargetIndex;
    /**
     * -1 means no row currently wears the highlight style, so the next normal update highlights a
     * row and scrolls to it; setSeekRange sets it back to -1.
     */
    private int lastHighlightIndex = -1;
    /**
     * Stays 0 until the first row has been laid out and measured in getRealCurrentData;
     * onTouchEvent ignores drags while it is 0, because handleSeekMove divides by it.
     */
    int lineHeight;
    LyricTextView currentLineView;
    LyricTextView highlightView;
    LinearLayout lineContainer;
    boolean isTouching;
    private Paint measurePaint;
    private Paint layoutPaint;

    /**
     * Pixel width already sung in the current source line, measured with measurePaint;
     * getRealScrollX turns it into a width inside the current row.
     */
    private float scrollX;
    private float scrollXOffset;
    private Bitmap leftIcon;
    private Bitmap rightIcon;
    /**
     * Scale applied to the highlighted row; layoutPaint is enlarged by the same factor so that
     * wrapped rows still fit when they are scaled up.
     */
    private float highlightScale = 1.2F;
    long drawTime = 0;
    float textSize = 0;

    /**
     * nextLineStart and currentEndTime are -1 while no gap longer than 3 s is pending;
     * endLineIndex is -1 until setTotalTime finds the last row that starts within the track.
     */
    private long nextLineStart = -1;
    private long currentEndTime = -1;
    private long totalTime = 0;
    private int endLineIndex  = -1;
    private long firstTime = 0L;

    private static final String TAG = "LyricViewTouch";

    /**
     * Both paints start from the same color and size, but layoutPaint is scaled by highlightScale
     * for wrapping, while measurePaint keeps the plain size for measuring the sung width.
     */
    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.measurePaint = new Paint();
        this.initPaint(this.measurePaint, R.color.main_color_all, R.dimen.lyric_size);
        this.layoutPaint = new Paint();
        this.initPaint(this.layoutPaint, R.color.main_color_all, R.dimen.lyric_size);
        this.layoutPaint.setTextSize(this.layoutPaint.getTextSize() * this.highlightScale);
    }

    /**
     * Also stores the dimension in textSize, which each row view later gets through setTextSize.
     */
    private void initPaint(final Paint p, final int color, final int lyric_size) {
        p.setColor(this.getContext().getResources().getColor(color));
        textSize = this.getContext().getResources().getDimension(lyric_size);
        p.setTextSize(this.getContext().getResources().getDimension(lyric_size));
    }

    public void setLyricData(final LyricData data) {
        lyricData = data;
    }

    public void setEmptyLyric() {
        this.displayText = EMPTY_ERROR;
        this.postInvalidate();
    }

    public void setError(String msg) {
        this.displayText = msg;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until updateLyric has set hasLyric and getRealCurrentData has built the
        // rows.
        if (!hasLyric || lyricData == null || this.sentences == null) {
            return ;
        }
        final LayoutLine layoutLine = this.sentences.get(this.sentenceIndex);
        LayoutLine nextLine = null;
        // Back on the first row, the gap tracking is cleared and the dot countdown aims at the
        // first line's start again.
        if (this.sentenceIndex == 0) {
            this.nextLineStart = -1L;
            this.currentEndTime = -1L;
            this.drawTime = this.firstTime;
        }
        // While a seek is settling, the countdown aims at the start of the current row.
        if (isSeeking) {
            this.drawTime = layoutLine.getTimeStart();
        } else {
            if (this.sentenceIndex < this.sentences.size() - 1) {
                nextLine = this.sentences.get(this.sentenceIndex + 1);
            }
            if (layoutLine != null && nextLine != null) {
                final long lineEnd = layoutLine.getTimeStart() + layoutLine.getLastWord().getOffset() + layoutLine.getLastWord().getDuration();//当前句子的结束时间 ； layoutline 是当前行
                final long gap = nextLine.getTimeStart() - lineEnd;  //当前的间隔时间
                // A gap is recorded only when the next row starts more than 3000 ms after the last
                // word of this row ends. Example: a row ending at 10000 ms and a next row at 15000
                // ms gives a gap of 5000 ms, so currentEndTime is 10000 and nextLineStart is
                // 15000.
                if (this.currentEndTime < 0L && gap > 3000L) {
                        this.currentEndTime = lineEnd;
                        this.nextLineStart = nextLine.getTimeStart();
                }
                // Once playback passes the end of the recorded row, the countdown switches to the
                // next row's start and the fixed dot count set from outside is dropped; in the
                // example, at 11000 ms the dots count down to 15000.
                if (this.lyricData.getCurrentTime() > this.currentEndTime && this.nextLineStart > 0L) {
                    this.drawTime = this.nextLineStart;
                    this.startDrawing = false;
                        if (gap > 3000L) {
                            this.currentEndTime = lineEnd;
                            this.nextLineStart = nextLine.getTimeStart();
                        }
                }
            }
        }
        // drawTime is the start time being counted down to and the second argument is the playback
        // time.
        drawSeekDots(canvas, drawTime, lyricData.getCurrentTime()); //绘制5个点点
    }

    /**
     * startDrawing makes drawSeekDots draw a fixed count of dots, startDrawCount, in place of the
     * time countdown.
     */
    private boolean startDrawing = false;
    private int startDrawCount = 0;
    private boolean seeking = false;

    /**
     * Only counts from 1 to 5 switch the fixed dots on, matching the five dot slots; any other
     * count switches them off.
     */
    public void setOnstartDrawWordTime(int count) {
        if (count <= 5 && count > 0) {
            this.startDrawing = true;
            this.startDrawCount = count;
        } else {
            this.startDrawing = false;
        }
    }

    /**
     * Ignores totalTime values that are not positive or that equal the stored one; totalTime
     * itself is stored only when at least two rows fit within it.
     */
    public void setTotalTime(long totalTime) {
        if (totalTime <= 0 || this.totalTime == totalTime) {
            return;
        }
        // endl starts at -1 and goes up once per row that starts at or before totalTime, so it
        // ends as the index of the last such row. Example: rows at 0, 4000 and 9000 ms with
        // totalTime 8000 give endl 1.
        int endl = -1;
        if(sentences != null){
            for (LyricLine sentence : sentences) {
                Logger.debug(TAG, "sentence.getTimeStart: " + sentence.getTimeStart());
                if (sentence != null && sentence.getTimeStart() > totalTime) {
                    break;
                }
                endl ++;
            }
        }
        Logger.debug(TAG, "totalTime: " + totalTime + "; endl: " + endl);
        this.endLineIndex = endl;
        if(this.endLineIndex > 0){
            this.totalTime = totalTime;
        }
    }

    /**
     * Dots are drawn just above highlightView in a strip centred for five dots, each placed 1.5
     * dot widths after the one before, so nothing is drawn before a row has been highlighted.
     */
    private void drawSeekDots(Canvas canvas, long curTime, long lowTime) {
        int fixedCount;
        if (this.startDrawing) {
            fixedCount = this.startDrawCount;
            if (this.highlightView == null) {
                return;
            }
            for (int i = 0; i < fixedCount; ++i) {
                final Bitmap bitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();               //绘制小圆点
                final int dotWidth = bitmap.getWidth();
                final int totalWidth = this.getWidth();
                // Example: a 1080 px wide view and a 40 px dot give a strip of 300 px, so it
                // starts at 390 and the dots sit at 390, 450, 510 and so on.
                final float stripLeft = (float) ((totalWidth - (int) (bitmap.getWidth() * 5 * 1.5D)) / 2);
                final float dotOffset = (float) (int) (dotWidth * 1.5 * i);
                canvas.drawBitmap(bitmap, stripLeft + dotOffset, (float) (this.highlightView.getTop() - (int) (bitmap.getHeight() * 1.5D)), (Paint) null);
            }

        } else {
            // curTime is the target start and lowTime the playback time, so timeLeft is what remains.
            // Dots show only in the last 5 s, one per started second. Example: 2300 ms left gives
            // 2/1 + 1 = 3 dots.
            final long timeLeft = curTime - lowTime;
            if (timeLeft <= 5000L && timeLeft >= 0L && this.highlightView != null) {
                final int dotCount = (int) (timeLeft / 1000L) + 1;
                for (int j = 0; j < dotCount; ++j) {
                    final Bitmap bitmap = ((BitmapDrawable) this.getResources().getDrawable(R.drawable.record_img_stop)).getBitmap();
                    final int dotWidth = bitmap.getWidth();
                    final int totalWidth = this.getWidth();
                    final float stripLeft = (float) ((totalWidth - (int) (bitmap.getWidth() * 5 * 1.5D)) / 2);
                    final float dotOffset = (float) (int) (dotWidth * 1.5 * j);
                    canvas.drawBitmap(bitmap, stripLeft + dotOffset, (float) (this.highlightView.getTop() - (int) (bitmap.getHeight() * 1.5D)), null);
                }
            }
        }
    }
    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * While this flag is set, updateLyric drops every update, which freezes the rows and the
     * highlight.
     */
    public boolean enableSeek() {
        return this.seeking = true;
    }

    public boolean disableSeek() {
        this.seeking = false;
        return seeking;
    }

    @Override
    public void updateLyric(LyricData data) {
        // A view narrower than the two margins would give a negative layout width, so updates wait
        // until onSizeChanged has reported a large enough width.
        if (viewWidth - (Margins.marginStart + Margins.marginEnd) < 0) {
            return ;
        }
        if (data == null) {
           lyricData = null;
            this.postInvalidate();
            return;
        }
        // During a drag, a lock or an outside seek, playback updates are dropped so that they do
        // not move the scroll under the user.
        if (this.isTouching || this.locked || this.seeking) {
            return;
        }
        this.lyricData = data;
        // The first update seeds the dot countdown with the start of the first line; this needs
        // getLines to be non-empty.
        if (this.drawTime == 0L || this.firstTime == 0L) {
            this.drawTime = lyricData.getLines().iterator().next().getTimeStart();
            this.firstTime = this.drawTime;
        }
        refreshLyricData();
        hasLyric = true;
        this.invalidate();
    }

    public boolean isTouching() {
        return isTouching;
    }

    /**
     * In seek or touch mode only the lines and the time are refreshed, so the row picked by the
     * drag keeps its highlight.
     */
    private void refreshLyricData() {
        if (isSeeking || this.isTouching) {
            if(this.lyricData != null && this.lyricData.getLines() != null) {
                lyricLines = (ArrayList)this.lyricData.getLines();
                currentTime = this.lyricData.getCurrentTime();
                // Seek mode ends once playback is within 50 ms of the target start, and the next
                // update then goes through the full highlight path again.
                if(isSeeking && currentTime >= seekTargetTime - 50){// 歌词Seek时, 提前50毫秒结束Seek状态
                    isSeeking = false;
                }
            }
        } else {
            getCurrentData();
            getRealCurrentData();
        }
    }

    /**
     * Every field copied here comes from the same LyricData snapshot, so the index, word and
     * progress values match one another.
     */
    private void getCurrentData() {
        if(this.lyricData != null && this.lyricData.getLines() != null){
            this.lyricLines = (ArrayList)this.lyricData.getLines();
            this.currentTime = this.lyricData.getCurrentTime();
            this.startIndex = this.lyricData.getStartIndex();
            this.currentIndex = this.lyricData.getCurrentIndex();
            this.progressRatio = this.lyricData.getProgress();
            this.currentLine = this.lyricData.getCurrentLine();
            this.currentWord = this.lyricData.getCurrentWord();
            this.wordRatio = this.lyricData.getWordProgress();
            if (this.currentLine != null) {
                this.currentText = this.currentLine.getText();
            }
            this.currentWordIndex = this.lyricData.getCurrentWordIndex();
        }
    }

    /**
     * Compares with List.equals; the first call always counts as a change and stores the list for
     * the next comparison, so an equal list later skips the rebuild.
     */
    private boolean isLyricChanged(List<LyricLine> list) {
        if(this.lastLyricLines != null && list.equals(this.lastLyricLines)){
            return false;
        }
        this.lastLyricLines = list;
        return true;
    }

    private List<LyricLine> lastLyricLines = null;
    private long lastUpdateTime = 0L;
    public int seekStart = -1;
    public int seekEnd = -1;

    /**
     * A bound of -1 clears the range, which makes every row visible again; otherwise rows outside
     * start..end are hidden. The views are only touched when the container holds more children
     * than end.
     */
    public void setSeekRange(int start, int end) {
        this.seekStart = start;
        this.seekEnd = end;
        if(lineContainer != null && lineContainer.getChildCount() > end){
            for (int i = 0; i < lineContainer.getChildCount(); i++) {
                LyricTextView lyric = (LyricTextView)lineContainer.getChildAt(i);
                if(start == -1 || end == -1){
                    lyric.highlightWidth = 0;
                    lyric.setVisibility(View.VISIBLE);
                    continue;
                }
                if(i < start || i > end){
                    ((LyricTextView)lineContainer.getChildAt(i)).setVisibility(View.INVISIBLE);
                }else{
                    scrollX = 0;
                    scrollXOffset = 0;
                    lyric.highlightWidth = 0;
                    lyric.setVisibility(View.VISIBLE);
                    lyric.invalidate();
                }
            }
        }
        // Clears the gap tracking and the seek target, and sets lastHighlightIndex to -1 so that
        // the next normal update highlights a row and scrolls to it again.
        startDrawing = true;
        this.nextLineStart = -1;
        this.currentEndTime = -1;
        seekTargetTime = 0;
        this.lastHighlightIndex = -1;
    }

    int pendingIndex = -1;
    /**
     * topMargin is the space above the first row and the offset left above the highlighted row
     * when scrolling; bottomMargin is the space above each later row.
     */
    int topMargin = DpUtil.dpToPx(20);
    int bottomMargin = DpUtil.dpToPx(20);
    View seekToolBar = null;

    public void setSeekToolBar(View seekToolBar) {
        this.seekToolBar = seekToolBar;
    }

    /**
     * Shows the given time in the seek toolbar's text, formatted by TimeFormatter; does nothing
     * until setSeekToolBar has been called.
     */
    private void updateSeekText(long curTime) {
        if(seekToolBar == null){
            return;
        }
        TextView text = (TextView)seekToolBar.findViewById(R.id.seekbar_text);
        text.setText(TimeFormatter.format(curTime));
    }

    @Override
    public void setLeftIcon(Bitmap bitmap) {
        this.leftIcon = bitmap;
    }

    @Override
    public void setRightIcon(Bitmap bitmap) {
        this.rightIcon = bitmap;
    }

    /**
     * On a changed line list this rebuilds all the rows, and on an unchanged list it moves the
     * highlight; the rebuild pass does no highlighting, so the highlight appears on the next
     * update.
     */
    private void getRealCurrentData() {
        if(this.isLyricChanged(this.lyricLines)){
            Logger.log("ccc");
            final List<LayoutLine> sentencesList = this.buildSentences(this.lyricLines);
            if (sentencesList == null || sentencesList.size() == 0) {
                return;
            }
            this.sentences = sentencesList;
            this.sentenceTotal = this.sentences.size();
            // Old rows are removed before the new container is added, so the child index always
            // matches the index in sentences.
            this.removeAllViews();

            lineContainer = new LinearLayout(this.getContext());
            lineContainer.setOrientation(LinearLayout.VERTICAL);
            this.addView(lineContainer, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

            Logger.debug(TAG, "init all lyric textview");
            for (int i = 0; i < this.sentences.size(); i++){
                LyricTextView v = new LyricTextView(this.getContext());
                v.setGravity(Gravity.CENTER);
                LayoutLine sentence = this.sentences.get(i);
                Logger.log("sentence" + i + ":" + sentence.getText() +"; starttime: "+sentence.getTimeStart() + "; endTime: " + sentence.getTimeEnd());
                Logger.debug(TAG, "sentence" + i + ":" + sentence.getText() +"; starttime: "+sentence.getTimeStart() + "; endTime: " + sentence.getTimeEnd());
                v.setText(sentence.getText());
                v.setTextSize(this.textSize);
                v.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                v.setShadowLayer(1.2F, 0.0F, 1.0F, Color.BLACK);
                //设置icon
                Drawable icon = null;
                // Icons are used only when a left icon is set. The first row gets the icon for its
                // side, and a later row gets one only where the side changes from the row above
                // it. A right-side row stays without an icon when rightIcon is null.
                if(this.leftIcon != null){
                    if(i == 0){
                        icon = null;
                        if(sentence.getSide() == LyricLine.LyricSide.LEFT){
                            icon = new BitmapDrawable(this.leftIcon);
                        }else if(this.rightIcon != null){
                            icon = new BitmapDrawable(this.rightIcon);
                        }
                    }else{
                        LayoutLine preSentence = this.sentences.get(i - 1);
                        if(preSentence.getSide() != sentence.getSide()){
                            icon = null;
                            if(sentence.getSide() == LyricLine.LyricSide.LEFT){
                                icon = new BitmapDrawable(this.leftIcon);
                            }else if(this.rightIcon != null){
                                icon = new BitmapDrawable(this.rightIcon);
                            }
                        }
                    }
                    if(icon != null){
                        final int width = DensityUtils.dipToPx(this.getContext(), 30.0F);
                        final int padding = DensityUtils.dipToPx(this.getContext(), 5.0F);
                        icon.setBounds(0, 0, width, width);
                        v.setCompoundDrawablePadding(padding);
                        v.setCompoundDrawables(icon, null, null, null);
                        v.setUserIconWidth(width, padding);
                    }else{
                        // Rows without an icon get the icon's 30 dp height so that every row has
                        // the same height, which the row-index arithmetic in handleSeekMove
                        // depends on.
                        v.setHeight(DensityUtils
                            .dipToPx(this.getContext(), 30.0F));
                    }
                }
                v.side = sentence.getSide();
                Logger.log("mPosition:" + i + "-----" + (v.side == LyricLine.LyricSide.LEFT ? "LEFT" : "RIGHT"));
                if(v.side  == LyricLine.LyricSide.LEFT) {
                    v.setTextAppearance(this.getContext(), R.style.lyric_left_text);
                }  else {
                    v.setTextAppearance(this.getContext(), R.style.lyric_text);
                }
                // Rows fade by 0.2 per index and never go below 0.2. Example: row 0 has alpha 1.0,
                // row 2 has 0.6, and row 4 and later have 0.2.
                float alpha = 1.0f - (float) i * 0.2F;
                if (alpha < 0.2F) {
                    alpha = 0.2F;
                }
                int color = v.getCurrentTextColor();
                v.setTextColor(Color.argb((int) (alpha * 255.0f), Color.red(color), Color.green(color), Color.blue(color)));
                if(seekStart != -1 && seekEnd != -1){
                    if(i < seekStart || i > seekEnd){
                        v.setVisibility(View.INVISIBLE);
                    }
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                // The large bottom margin on the last row lets even that row scroll up to the top
                // position; it uses lineHeight as it is at the time of the rebuild.
                params.topMargin = (i == 0) ? topMargin : bottomMargin;
                params.bottomMargin = i == sentences.size() - 1 ?(getHeight() - lineHeight - bottomMargin) : 0;
                lineContainer.addView(v, params);
            }
        }else {
            // scrollX has to be set first, because getRealCurrentSentenceIndex and getRealScrollX
            // both read it.
            this.scrollX = this.getLyricScrollX();
            if (this.sentences == null || this.sentences.size() == 0) {
                return; //没有句子
            }
            this.sentenceIndex = this.getRealCurrentSentenceIndex();
            this.currentLineView = (LyricTextView) lineContainer.getChildAt(sentenceIndex);
            // The row height is taken once from the first row, after layout has given it a height.
            if (this.lineHeight == 0 && lineContainer != null && lineContainer.getChildAt(0) != null) {
                this.lineHeight = lineContainer.getChildAt(0).getHeight();
            }
            final LayoutLine sentence = this.getAllRealSentences().get(sentenceIndex);
            if (sentenceIndex == 0) {
                this.scrollTargetIndex = 0;
                this.highlightView = (LyricTextView) lineContainer.getChildAt(this.scrollTargetIndex);
            }
            highlightIndex = sentenceIndex;
            if (sentence != null) {
                long lead;
                // The highlight moves to the next row early, by the last word's duration but by no
                // more than 800 ms. Example: start 10000, last word offset 2000 and duration 1000
                // give an end of 13000, so the switch comes after 12200 ms.
                if (sentence.getLastWord().getDuration() < 800L) {
                    lead = sentence.getLastWord().getDuration();
                } else {
                    lead = 800L;
                }
                final long lineEnd = sentence.getTimeStart() + sentence.getLastWord().getOffset() + sentence.getLastWord().getDuration();//结束时间
                //currentTime: 当前的播放的时间
                if (lyricData.getCurrentTime() > lineEnd - lead && this.scrollTargetIndex < this.getAllRealSentences().size()) {
                    this.scrollTargetIndex = sentenceIndex + 1;
                    highlightIndex = sentenceIndex + 1;
                    // On the last row there is no next row, so the target falls back to the
                    // current one.
                    if (this.scrollTargetIndex == this.getAllRealSentences().size()) {
                        this.scrollTargetIndex = sentenceIndex;
                        highlightIndex = sentenceIndex;
                    }
                }
            }
            // Styles, scale and scroll change only when the highlighted row changes, so repeated
            // updates on the same row do not restart the animations.
            if (lastHighlightIndex != highlightIndex && this.lineContainer != null) {
                if (lastHighlightIndex >= 0) {
                    final LyricTextView lastLyricView = (LyricTextView) this.lineContainer.getChildAt(lastHighlightIndex);
                    if (lastLyricView != null) {
                        if (lastLyricView.side == LyricLine.LyricSide.LEFT) {
                           lastLyricView.setTextAppearance(this.getContext(), R.style.lyric_left_text);
                        } else {
                            lastLyricView.setTextAppearance(this.getContext(), R.style.lyric_text);
                        }
                        ObjectAnimator.ofFloat(lastLyricView, "scaleX", new float[] { lastLyricView.getScaleX(), 1.0F }).setDuration(400L).start();
                        ObjectAnimator.ofFloat(lastLyricView, "scaleY", new float[] { lastLyricView.getScaleY(), 1.0F }).setDuration(400L).start();
                        lastLyricView.highlightWidth = 0.0F;
                        lastLyricView.invalidate();
                    }
                }
                this.highlightView = (LyricTextView) this.lineContainer.getChildAt(this.highlightIndex);
                if (this.highlightView != null) {
                    if (highlightView.side == LyricLine.LyricSide.LEFT) {
                        this.highlightView.setTextAppearance(this.getContext(), R.style.lyric_left_highlight_text);
                    } else {
                        this.highlightView.setTextAppearance(this.getContext(), R.style.lyric_highlight_text);
                    }
                    ObjectAnimator.ofFloat(this.highlightView, "scaleX", new float[] { this.highlightView.getScaleX(), this.highlightScale }).setDuration(400L).start();
                    ObjectAnimator.ofFloat(this.highlightView, "scaleY", new float[] { this.highlightView.getScaleY(), this.highlightScale }).setDuration(400L).start();
                    final int top = this.highlightView.getTop(); //返回此视图边缘的上边缘（以像素为单位）。
                    this.highlightView.invalidate();
                    // Scrolls so that the highlighted row's top sits topMargin below the top of
                    // the view.
                    final ObjectAnimator scroll = ObjectAnimator.ofInt(this, "scrollY", new int[] { top - this.topMargin }).setDuration(500L);
                    scroll.addListener(new Animator.AnimatorListener() {
                        public void onAnimationStart(final Animator animator) {

                        }

                        public void onAnimationEnd(final Animator animator) {
                        }

                        public void onAnimationCancel(final Animator animator) {
                        }

                        public void onAnimationRepeat(final Animator animator) {
                        }
                    });
                    scroll.start();
                    lastHighlightIndex = highlightIndex;
                }
            }
            // Only the current row gets a fill width; every other row is cleared on each update,
            // so a row that was left shows no leftover fill.
            if (this.currentLineView != null) {
                for (int i = 0; i < this.lineContainer.getChildCount(); ++i) {
                    final LyricTextView child = (LyricTextView) this.lineContainer.getChildAt(i);
                    if (child == this.currentLineView) {
                        this.currentLineView.highlightWidth = this.getRealScrollX();
                    } else {
                        child.highlightWidth = 0.0F;
                    }
                    child.invalidate();//重画视图
                }
            }
        }
    }

    /**
     * Fades rows from startIndex down, using the same 0.2 steps as the rebuild; a seekRange of 0
     * or less runs to the last row. Only alpha changes, because each row's own red, green and blue
     * are kept. Example: startIndex 3 with seekRange 6 sets rows 3 to 8 from 1.0 down to the 0.2
     * floor.
     */
    public void updateLineAlpha(int startIndex, int seekRange) {
        int endIndex = (seekRange <= 0) ? lineContainer.getChildCount() : (startIndex + seekRange);
        for (int i = startIndex; (i < lineContainer.getChildCount()) && (i < endIndex); i++) {
            LyricTextView lyric = (LyricTextView)this.lineContainer.getChildAt(i);

            float alpha = 1f - 0.2f * (i - startIndex);
            if (alpha < 0.2f) {
                alpha = 0.2f;
            }
            int color = lyric.getCurrentTextColor();
            lyric.setTextColor(Color.argb((int) (alpha * 0xff), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Needs lineContainer to exist, because the loop reads it without a check; it reapplies the
     * stored seek range and restores the first-row fade.
     */
    public void resetLyricView() {
        smoothScrollTo(0, 0);//滚动至0，0。
        setSeekRange(this.seekStart, this.seekEnd);
        for (int i = 0; i < lineContainer.getChildCount(); i++) {
            LyricTextView lyric = (LyricTextView)lineContainer.getChildAt(i);
            lyric.highlightWidth = 0;

            float alpha = 1f - 0.2f * i;
            if (alpha < 0.2f) {
                alpha = 0.2f;
            }
            int color = lyric.getCurrentTextColor();
            lyric.setTextColor(Color.argb((int) (alpha * 0xff), Color.red(color), Color.green(color), Color.blue(color)));
        }
    }

    /**
     * Sung width is the width of the words before the current word plus the sung fraction of the
     * current word. Example: 120 px before it, a 40 px word and a wordRatio of 0.5 give 140.
     */
    private float getLyricScrollX() {
        if (currentLine != null && !"".equals(currentLine)) {
            if (this.currentWord == null || "".equals(this.currentWord.getText())) {
                return 0.0f;
            }
            String front = getPartialText(currentLine, currentWordIndex);
            String current = currentWord.getText();
            Paint pt = measurePaint;
            float sf = pt.measureText(front);
            float scf = pt.measureText(current);
            return (sf + scf * wordRatio);
        } else {
            return 0f;
        }
    }

    /**
     * Joins the text of the first endIndex words, or of all of them if the line is shorter.
     */
    public String getPartialText(LyricLine line, int endIndex) {
        List<LyricWord> words = line.getWords();
        int count = 0;
        String tmp = "";
        for (LyricWord word : words) {
            if (count >= endIndex) {
                break;
            } else {
                tmp += word.getText();
            }
            count++;
        }
        return tmp;
    }

    /**
     * Takes the widths of the earlier rows of the same source line away from the sung width, which
     * leaves the fill width inside the current row. Example: a sung width of 500 with a first row
     * 300 wide gives 200 on the second row.
     */
    private float getRealScrollX() {
        float v = scrollX;
        int realStartIndex = getRealStartIndex();
        int realCurrentIndex = sentenceIndex - realStartIndex;
        for (int i = 0; i < realCurrentIndex; i++) {
            int idx = i + realStartIndex;
            if (idx < this.sentenceTotal - 1) {
                v -= measurePaint.measureText(sentences.get(idx).getText());
            }
        }
        return v;
    }

    /**
     * Counts the rows that came from the given source line and stops at the first row from a later
     * line, so the rows must be ordered by source index.
     */
    private int countSentencesAt(List<LayoutLine> sentences, int sentenceIndex) {
        int count = 0;
        for (int i = 0; i < sentences.size(); i ++) {
            if (sentences.get(i).getSourceIndex() == sentenceIndex) {
                count ++;
            }
            if (sentences.get(i).getSourceIndex() > sentenceIndex) {
                break;
            }
        }
        return count;
    }

    /**
     * Finds the first row from the current source line and returns its layout index, or 0 when no
     * row matches.
     */
    private int getRealStartIndex() {
        int i = 0;
        for (LayoutLine sentence : sentences) {
            if (sentence.getSourceIndex() == currentIndex) {
                i = sentence.getLayoutIndex();
                break;
            }
        }
        return i;
    }

    private SeekCallback seekCallback = null;

    @Override
    public void setSeekToCallback(SeekCallback callback) {
        seekCallback = callback;
    }

    // 抬手后延时触发Seek
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message is sent 300 ms after the finger lifts from a drag, and a new drag
            // removes it, so the seek runs only once the scroll has settled.
            if (msg.what == MESSAGE_START_SEEK) {
                scrollToSeek();
                isTouching = false;
            }
        }
    };
    private float touchDownY = 0;
    private boolean isMoving = false;
    boolean isSeeking = false;
    long seekTargetTime = 0;
    ObjectAnimator scrollAnimator = null;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!hasLyric) {
            return super.onTouchEvent(event);
        }
        if(!isTouchEnabled()){
            return super.onTouchEvent(event);
        }
        // Drag-to-seek needs at least two rows and a measured row height; otherwise the touch goes
        // only to the scrolling parent.
        if (sentences == null || sentences.size() < 2 || lineHeight == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                touchDownScrollY = getScrollY();
                isMoving = false;
                Logger.debug(TAG, "ACTION_DOWN: " + touchDownScrollY + "; rawY: " + event.getRawY());
                Logger.debug(TAG, "ACTION_DOWN: " + touchDownScrollY + "; issmoll: " + isSmoothScrollingEnabled());
                touchDownY = event.getRawY();
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_MOVE:
                // A drag counts as a seek only after it has moved more than 5 px; then the scroll
                // animation stops, the toolbar shows, the playing row loses its highlight and any
                // pending seek is cancelled.
                if(!isMoving && Math.abs(event.getRawY() - touchDownY) > 5){
                    Logger.debug(TAG, "begin show");
                    if (scrollAnimator != null && scrollAnimator.isRunning()) {
                        scrollAnimator.cancel();
                    }
                    if(seekToolBar != null) {
                        seekToolBar.setVisibility(View.VISIBLE);
                    }
                    if(currentLineView != null){
                        if(currentLineView.side == LyricLine.LyricSide.LEFT) {
                            currentLineView.setTextAppearance(getContext(), R.style.lyric_left_text);
                        }  else {
                            currentLineView.setTextAppearance(getContext(), R.style.lyric_text);
                        }
                        currentLineView.highlightWidth = 0;
                        currentLineView.invalidate();
                    }

                    isMoving = true;
                    if(handler != null) {
                        handler.removeMessages(MESSAGE_START_SEEK);
                    }
                }
                // Runs on every move, even below the threshold, so the picked row follows the
                // scroll while the parent scrolls.
                handleSeekMove(event);
                Logger.debug(TAG, "ACTION_MOVE: " + touchDownScrollY + "; rawY: " + event.getRawY());
                return super.onTouchEvent(event);

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // After a real drag, the seek runs through the delayed message and isTouching is
                // cleared there, so updates stay blocked until the seek starts.
                if (isMoving) {
                    handleSeekMove(event);
                    if(handler != null) {
                        handler.sendEmptyMessageDelayed(MESSAGE_START_SEEK, 300);
                    } else {
                        scrollToSeek();
                        isTouching = false;
                    }
                } else {
                        // A tap without a drag ends touch mode at once and puts the fade back from
                        // currentIndex.
                        isTouching = false;
                        this.updateLineAlpha(currentIndex, -1);
                }
                Logger.debug(TAG, "ACTION_UP: " + touchDownScrollY + "; scrollY: " + getScrollY());
                return true;
        }
        return super.onTouchEvent(event);
    }
    private static final int MESSAGE_START_SEEK = 600;

    /**
     * Uses the row that handleSeekMove left in currentIndex: it highlights and scrolls to that
     * row, reports its start time and sets isSeeking until playback reaches that time.
     */
    final void scrollToSeek() {
        if (lineContainer != null) {
            sentenceIndex = currentIndex;
            this.updateLineAlpha(sentenceIndex, -1);
            highlightView = (LyricTextView) lineContainer
                    .getChildAt(currentIndex);
            int top = highlightView.getTop();
            highlightView.invalidate();
            LyricLine line = this.sentences.get(currentIndex);
            if(seekCallback != null) {
                long lineTime = line.getTimeStart();
                // On the first row, a start later than 2000 ms is reported 1000 ms early. Example:
                // 5000 becomes 4000. seekTargetTime still gets the row's own start.
                if(currentIndex == 0 && lineTime > 2000) {
                    lineTime = lineTime - 1000;
                }
                seekCallback.onSeekTo(lineTime);
            }
            isSeeking = true;
            seekTargetTime = line.getTimeStart();
            ObjectAnimator.ofFloat(highlightView, "scaleX", new float[] {
                    highlightView.getScaleX(), highlightScale
            }).setDuration(300).start();
            ObjectAnimator.ofFloat(highlightView, "scaleY", new float[] {
                    highlightView.getScaleY(), highlightScale
            }).setDuration(300).start();
            // A running seek scroll is cancelled before a new one starts, so the two animators do
            // not fight over scrollY.
            if (scrollAnimator != null) {
                scrollAnimator.cancel();
                scrollAnimator = null;
            }
            scrollAnimator = ObjectAnimator.ofInt(this, "scrollY", new int[] {
                    top - topMargin
            }).setDuration(300);
            scrollAnimator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(final Animator animator) {
                }

                public void onAnimationEnd(final Animator animator) {
                }

                public void onAnimationCancel(final Animator animator) {
                }

                public void onAnimationRepeat(final Animator animator) {
                }
            });
            scrollAnimator.start();
        }
        invalidate();
        Logger.debug(TAG, "scrollToSeek: mCurrentSentenceIndex: "
                + currentIndex);
    }

    /**
     * Scrolls over 500 ms so that the row at scrollTargetIndex sits topMargin below the top; it
     * needs lineContainer to hold that child.
     */
    private void scrollToCurrent() {
        if (lineContainer != null) {
            highlightView = (LyricTextView) lineContainer.getChildAt(scrollTargetIndex);
            int top = highlightView.getTop();
            highlightView.invalidate();
            Logger.debug(TAG, "scrollToCurrent: " + scrollTargetIndex);
            ObjectAnimator animator = ObjectAnimator.ofInt(this, "scrollY", new int[] {
                    top - topMargin
            }).setDuration(500);
            animator.addListener(new Animator.AnimatorListener() {
                public void onAnimationStart(final Animator animator) {
                }

                public void onAnimationEnd(final Animator animator) {
                }

                public void onAnimationCancel(final Animator animator) {
                }

                public void onAnimationRepeat(final Animator animator) {
                }
            });
            animator.start();
        }
        invalidate();
    }

    private int touchDownScrollY = 0;
    private LyricTextView lastHighlightView = null;

    /**
     * Applies the highlight or plain style for the row's side. A highlighted row's scale then
     * follows its distance from the focus position.
     */
    private void updateHighlight(LyricTextView lyricTextView, boolean highlight) {
        if(lyricTextView == null){
            return ;
        }
        int style = R.style.lyric_text;
        if (lyricTextView.side == LyricLine.LyricSide.LEFT) {
            style = highlight ? R.style.lyric_left_highlight_text
                    : R.style.lyric_left_text;
        }else {
            style = highlight ? R.style.lyric_highlight_text
                    : R.style.lyric_text;
        }
        lyricTextView.setTextAppearance(this.getContext(),
                style);

        // Distance of the row from the focus position, measured in row pitches. The scale goes
        // from highlightScale at 0 down to 1.0 at a distance of 1. Example: a distance of 0.5
        // gives 1.2 - 0.2 * 0.5 = 1.1.
        float offsetScroll = (lyricTextView.getTop() - bottomMargin - getScrollY())
                / (float) (lineHeight *1.0 + bottomMargin);
        if(highlight && Math.abs(offsetScroll) < 1){
            lyricTextView.setScaleX((float)(highlightScale - (highlightScale - 1.0)
                    * Math.abs(offsetScroll)));
            lyricTextView.setScaleY((float)(highlightScale - (highlightScale -1.0)
                    * Math.abs(offsetScroll)));
        }else{
            lyricTextView.setScaleX(1.0f);
            lyricTextView.setScaleY(1.0f);
        }
    }

    /**
     * Picks the row under the focus position from the scroll offset, shows its start time,
     * highlights it, resets the earlier pick and its neighbours, and fades the following six rows.
     */
    private void handleSeekMove(MotionEvent event) {
        if(lineContainer == null || lineContainer.getChildCount() < 2){
            return;
        }

        final int scrollY = getScrollY();
        final int touchDownScroll = touchDownScrollY;
        // The saved scroll is moved forward on every call, and onTouchEvent logs the latest value.
        touchDownScrollY = scrollY;
        // Each row takes lineHeight plus bottomMargin, and integer division gives the row.
        // Example: a lineHeight of 100, a bottomMargin of 60 and a scrollY of 250 give 350 / 160 =
        // 2.
        currentIndex = (lineHeight + scrollY) / (lineHeight + bottomMargin);
        int startSeek = seekStart > 0 ? seekStart : 0;
        currentIndex = Math.max(startSeek, currentIndex);
        int endSeek = seekEnd > 0 ? seekEnd : sentences.size() - 1;
        currentIndex = Math.min(currentIndex, endSeek);

        Logger.debug(TAG, "mCurrentSentenceIndex: " + currentIndex
                + "; scrollY: " + scrollY
                + "; textViewHeight: " + (lineHeight + bottomMargin)
                + "; dip40: " + (DensityUtils.dipToPx(getContext(), 30.0F) + bottomMargin));
        // Rows that start after the total time set by setTotalTime cannot be picked.
        if(this.endLineIndex > 0){
            currentIndex = Math.min(currentIndex, this.endLineIndex);
            Logger.debug(TAG, "totalEndLine: "+ this.endLineIndex + "; currentSentenceIndex: " + currentIndex);
        }

        LyricTextView lyricTextView = (LyricTextView) lineContainer.getChildAt(currentIndex);
        LayoutLine currentLine = sentences.get(currentIndex);
        updateSeekText(currentLine.getTimeStart());

        this.updateHighlight(lyricTextView, true);
        if(lastHighlightView != lyricTextView){
            this.updateHighlight(lastHighlightView, false);
        }
        lastHighlightView = lyricTextView;

        // The row above is reset only from index 2 on, and the row below only when one exists.
        if(currentIndex > 1) {
            this.updateHighlight((LyricTextView) this.lineContainer.getChildAt(currentIndex - 1), false);
        }
        if(currentIndex < sentences.size() - 1){
            this.updateHighlight((LyricTextView) this.lineContainer.getChildAt(currentIndex + 1), false);
        }
        // Fades the six rows from the picked one down, so rows further below keep the alpha they
        // had.
        this.updateLineAlpha(currentIndex, 6);
    }

    /**
     * The new margins take effect at the next layout rebuild, which happens only when the line
     * list changes.
     */
    public void setMargins(int start, int end) {
        Margins.marginStart = start;
        Margins.marginEnd = end;
    }

    /**
     * Wraps lines to the width between the margins, measured with the enlarged layoutPaint.
     */
    private List<LayoutLine> buildSentences(final Collection<LyricLine> collection) {
        LyricLayouter lyricLayouter = new LyricLayouter();
        return lyricLayouter.layout(collection, this.viewWidth - Margins.marginStart - Margins.marginEnd, layoutPaint);
    }

    @Override
    public List<LayoutLine> getAllRealSentences() {
        return this.sentences;
    }

    /**
     * Finds the row that holds the current sung position. It returns the first row when the source
     * line has only one row, and the row after the line's rows when scrollX is past the whole
     * line's width.
     */
    private int getRealCurrentSentenceIndex() {
        if (this.sentences == null || this.sentences.size() == 0) {
            return this.currentIndex;
        }
        final int realStartIndex = this.getRealStartIndex();
        final int countSentencesAt = this.countSentencesAt(this.sentences, this.currentIndex);
        if (countSentencesAt == 1) {
            return realStartIndex;
        }
        if (this.scrollX > this.measurePaint.measureText(this.currentText)) {
            return realStartIndex + countSentencesAt;
        }
        float width = 0.0f;
        int i;
        // Adds up row widths until they reach scrollX. Example: rows 300 and 250 px wide with a
        // scrollX of 400 stop at the second row. Any index past the end is held at the last row.
        for (i = 0; i < countSentencesAt; ++i) {
            final int row = i + realStartIndex;
            if (row > this.sentenceTotal - 1) {
                return this.sentenceTotal - 1;
            }
            width += this.measurePaint.measureText(this.sentences.get(row).getText());
            if (width >= this.scrollX) {
                break;
            }
        }
        return i + realStartIndex;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    /**
     * true lets drags seek, and false hands every touch to the scrolling parent.
     */
    public void setCanTouch(boolean lockLyric) {
        this.touchEnabled = lockLyric;
    }
}
