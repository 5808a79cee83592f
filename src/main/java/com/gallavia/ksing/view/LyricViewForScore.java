/*
 * Shows karaoke lyrics as a vertical column of wrapped rows that scrolls with playback, with a
 * score column laid over it and drag-to-seek on top. updateLyric takes each LyricData snapshot and
 * runs refreshLyric. When the sentence list changes, getRealCurrentData rebuilds one LyricTextView
 * per wrapped row and one score row per original line; otherwise it finds the wrapped row being
 * sung, enlarges it, scrolls to it and sets its progressX. A drag picks a row from scrollY in
 * handleDrag, and 300 ms after release the handler runs scrollToSeek, which calls the SeekCallback
 * and sets seekPending so that snapshots only store time until playback reaches the seek point.
 * currentSentenceIndex holds an original line index during playback but a wrapped row index during
 * and after a drag.
 */
package com.gallavia.ksing.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gallavia.ksing.R;
import com.gallavia.ksing.lyric.LyricData;
import com.gallavia.ksing.lyric.LyricLayouter;
import com.gallavia.ksing.lyric.LyricLayouter.LayoutLine;
import com.gallavia.ksing.lyric.LyricLine;
import com.gallavia.ksing.lyric.LyricLine.LyricSide;
import com.gallavia.ksing.lyric.LyricView;
import com.gallavia.ksing.lyric.LyricView.SeekCallback;
import com.gallavia.ksing.lyric.LyricWord;
import com.gallavia.ksing.utils.DensityUtils;
import com.gallavia.ksing.utils.DpUtil;
import lib.common.base.log.Logger;
import format.TimeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Scrolling comes from the SlowScrollView base: every row move here animates or sets its "scrollY"
 * property, so a row's getTop() minus firstTopMargin is the scroll value that puts that row at the
 * reading position.
 */
public class LyricViewForScore extends SlowScrollView implements LyricView{



    private static final String TAG = "LyricViewForScore";
    /**
     * 拖动结束后延迟定位的消息
     */


    private static final int scrollDelayMessage = 600;
    /**
     * Marker value that setEmptyLyric writes into errorText; nothing in this class reads errorText
     * back.
     */
    public static final String EMPTY_ERROR = "___xxx___";
    /**
     * Set in onSizeChanged. updateLyric and wrapSentences subtract both margins from viewWidth, so
     * nothing is laid out until the view has a width wider than the margins.
     */
    private int viewWidth = 0;
    private int viewHeight = 0;
    private int offset = 0;
    //左右边距
    public static class Margins {
        /**
         * Static, so the margins are shared by every instance, and setMargins on one view changes
         * the wrap width of all of them from their next rebuild.
         */
        static int leftPadding = 30;
        static int rightPadding = 30;
    }

    /**
     * Becomes true after the first accepted updateLyric; onDraw and onTouchEvent do nothing of
     * their own until then.
     */
    private boolean hasLyric = false;
    private boolean seeking = false;
    private LyricData lyricData;
    private long lyricTime = 0;
    private ArrayList<LyricLine> originalSentences = null; //没有折行的歌词
    private int firstLine = 0;
    /**
     * Filled from LyricData.getCurrentSentenceIndex() during playback, then overwritten by
     * handleDrag with a clamped wrapped row index that scrollToSeek later uses to pick the row
     * view and the seek time.
     */
    private int currentSentenceIndex = 0;
    private LyricLine currentSentence = null;
    private float scrollOffset = 0;
    private String currentText = "";
    /**
     * Word index from LyricData; getPrefixText joins this many words to measure how far along the
     * sentence the singing is.
     */
    private int charCount = 0;
    /**
     * Fraction of the current word already sung, which scales that word's measured width in
     * getLyricScrollX.
     */
    private float charRatio = 0f;
    private LyricWord currentWord = null;
    /**
     * Child i of lyricLayout is the LyricTextView for element i, so row indexes into this list and
     * into the layout are interchangeable.
     */
    private List<LayoutLine> wrappedLyrics = null; //折行过的歌词
    /**
     * Wrapped row that holds the sung position, chosen by getRealCurrentSentenceIndex on each
     * playback refresh.
     */
    private int currentWrapIndex = 0;
    public String errorText;

    /**
     * Row to be shown enlarged; it runs one ahead of currentWrapIndex in the last moments of a
     * row.
     */
    int highlightIndex = 0;
    private int wrappedCount = 0;
    private int nextHighlightIndex = 0;
    /**
     * -1 means no row has been highlighted yet, so the next playback refresh always restyles and
     * scrolls; setVisibleRange puts it back to -1 to force that.
     */
    private int lastHighlightIndex = -1;
    LyricTextView currentView; //原生意义上的当前行
    private FrameLayout contentLayout;
    LinearLayout lyricLayout;
    boolean dragging = false;
    private float lyricScrollX = 0f;
    private float scrollXOffset = 0;
    /**
     * Scale of the highlighted row; the constructor also enlarges highlightPaint by this factor,
     * and wrapping is measured with that paint.
     */
    private float largeSize = 1.2f;
    private Paint textPaint = new Paint();
    private Paint highlightPaint;
    LyricTextView highlightView;  //高亮行
    /**
     * nextSentenceTime and gapStartTime are kept by onDraw to notice a pause of more than 3000 ms
     * between rows; -1 means no pause is being tracked.
     */
    private long nextSentenceTime = -1;
    private long gapStartTime = -1;
    long playTime = 0;
    int pendingIndex;
    float textSize = 0;
    private long totalTime = 0;
    /**
     * Last wrapped row a drag may select, set by setTotalTime; values of 0 or below leave drags
     * uncapped.
     */
    private int endLineIndex = -1;

    /**
     * Start time of the first sentence, captured on the first accepted updateLyric and used by
     * onDraw as playTime for row 0.
     */
    private long startTime=0;

    public LyricViewForScore(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Both paints take the same color and size; only highlightPaint is then scaled by
        // largeSize.
        initPaint(textPaint, R.color.main_color_all, R.dimen.lyric_size);
        highlightPaint = new Paint();
        initPaint(highlightPaint, R.color.main_color_all, R.dimen.lyric_size);
        highlightPaint.setTextSize(highlightPaint.getTextSize() * largeSize);
    }
    /**
     * Besides styling the paint, this overwrites the textSize field with the raw dimension value,
     * which getRealCurrentData later hands to every row view.
     */
    private void initPaint(Paint textPaint, int colorId, int sizeId) {
        Context c = getContext();
        textPaint.setColor(c.getResources().getColor(colorId));
        textSize = c.getResources().getDimension(sizeId);
        textPaint.setTextSize(c.getResources().getDimension(sizeId));
    }

    /**
     * Only stores the data; rows are built and highlighted by updateLyric.
     */
    public void setLyricData(LyricData data) {
        lyricData = data;
    }

    /**
     * Requests a redraw from any thread through postInvalidate.
     */
    public void setEmptyLyric() {
        errorText = EMPTY_ERROR;
        postInvalidate();
    }

    /**
     * Stores the text without requesting a redraw.
     */
    public void setError(String error) {
        errorText = error;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }


    /**
     * Touches no canvas here; the pass only keeps playTime and the pause fields in step with the
     * row being sung.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        if (hasLyric&&lyricData!=null&&wrappedLyrics!=null){
            LayoutLine currentLine=wrappedLyrics.get(currentWrapIndex);
            LayoutLine preview=null;
            // Back on the first row the pause tracking is cleared and playTime returns to the
            // captured start time.
            if (currentWrapIndex==0){
                nextSentenceTime=-1;
                gapStartTime=-1;
                playTime= startTime;
            }
            // While a seek is waiting for playback to catch up, playTime is pinned to the current
            // row's start and nothing else is updated.
            if (seekPending){
                playTime=currentLine.getTimeStart();
                return;
            }
            if (currentWrapIndex < wrappedLyrics.size() - 1)
                preview = wrappedLyrics.get(currentWrapIndex + 1);
            if (currentLine!=null&&preview!=null){
                // End of the current row is its start plus the last word's offset and duration,
                // e.g. start 10000, offset 2500, duration 500 gives 13000; a next row at 17000
                // leaves a 4000 ms pause, which passes the 3000 ms test, so gapStartTime becomes
                // 13000 and nextSentenceTime 17000.
                long currentLineEndTime=currentLine.getTimeStart()+currentLine.getLastWord().getOffset()+currentLine.getLastWord().getDuration();
                long timeGap=preview.getTimeStart()-currentLineEndTime;
                if (gapStartTime<0&&timeGap>3000){
                    gapStartTime=currentLineEndTime;
                    nextSentenceTime=preview.getTimeStart();
                }
                // Once playback passes the pause start, playTime jumps to the next row's start and
                // the count-based countdown mode is turned off.
                if (lyricData.getTime()>gapStartTime&&nextSentenceTime>0){
                    playTime=nextSentenceTime;
                    showStartAnim=false;
                    if (timeGap>3000){
                        gapStartTime=currentLineEndTime;
                        nextSentenceTime=preview.getTimeStart();
                    }
                }
            }
        }
    }

    private boolean showStartAnim=false;
    private int startAnimCount=0;
    /**
     * Counts 1 to 5 switch drawCountdown to a fixed number of icons, e.g. 3 draws three; 0,
     * negative values or anything above 5 switch back to the time-based mode.
     */
    public void setOnstartDrawWordTime(int count){
        if (count<=5&&count>0){
            showStartAnim=true;
            startAnimCount=count;
        }else {
            showStartAnim=false;
        }
    }

    /**
     * 到歌曲某个时间点结束,设置结束唱的时间点
     */
    public void setTotalTime(long time){
        // Only runs for a positive time that differs from the stored one. endl starts at -1 and
        // rises once per row until a row starts after the time, so it ends as the last row
        // starting at or before it, e.g. starts 0, 5000, 9000 with time 6000 give endl 1.
        // endLineIndex is always replaced, but totalTime is kept only when endl is above 0, so a
        // call that yields 0 or -1 is repeated in full next time. With no wrapped rows, endl stays
        // -1 and drags are uncapped.
        if (time>0&&totalTime!=time){
            int endl=-1;
            if (wrappedLyrics!=null){
                for (LayoutLine sentence:wrappedLyrics){
                    Logger.log(TAG, "sentence.getTimeStart: "+sentence.getTimeStart());
                    if (sentence!=null){
                        if (sentence.getTimeStart()>time){
                            break;
                        }
                    }
                    endl++;
                }
            }
            Logger.log(TAG, "totalTime: "+time+"; endl: "+endl);
            endLineIndex=endl;
            if (endLineIndex>0){
                totalTime=time;
            }
        }
    }

    /**
     * The icons sit on a row centred for five slots, each 1.5 bitmap widths apart, placed 1.5
     * bitmap heights above the highlighted row, e.g. view width 1080 and a 40 px icon give a 300
     * px row starting at x 390 with a 60 px step.
     */
    private void drawCountdown(Canvas canvas, long currentTime, long timeStar) {
        if (showStartAnim){
            int time=startAnimCount;
            if (highlightView==null)return;
            for (int index = 0; index < time; index++) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                int x = (getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2 + (int) (bitmap.getWidth() * index * 1.5);
                int y = highlightView.getTop() - (int) (1.5 * bitmap.getHeight());
                canvas.drawBitmap(bitmap, x, y, null);
            }
        }
        else {
            // In the time-based mode one icon is added per started second inside the first 5000
            // ms, e.g. 2300 ms elapsed gives (2300 / 1000) + 1 = 3 icons; negative or later times
            // draw nothing.
            long time = currentTime - timeStar;
            if (time > 5000 || time < 0)
                return;
            if (highlightView == null)
                return;
            int t = (int) (time / 1000) + 1;
            for (int index = 0; index < t; index++) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) getResources().getDrawable(R.drawable.record_img_stop);
                Bitmap bitmap = bitmapDrawable.getBitmap();
                int x = (getWidth() - (int) (bitmap.getWidth() * 5 * 1.5)) / 2 + (int) (bitmap.getWidth() * index * 1.5);
                int y = highlightView.getTop() - (int) (1.5 * bitmap.getHeight());
                canvas.drawBitmap(bitmap, x, y, null);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }

    /**
     * Always returns true; while locked, updateLyric drops every snapshot except a null one.
     */
    public boolean lockScroll() {
        lockedScroll = true;
        return true;
    }

    /**
     * Always returns false and lets updateLyric accept snapshots again.
     */
    public boolean unlockScroll() {
        lockedScroll = false;
        return false;
    }

    @Override
    public void updateLyric(LyricData data) {

        // The guards run in this order: no usable width ignores everything, null clears the data
        // and redraws, and a drag, seek or lock ignores the snapshot while keeping the old data.
        int width = viewWidth - (Margins.leftPadding + Margins.rightPadding);
        if (width < 0)return;
        if (data == null) {
            lyricData = null;
            postInvalidate();
            return;
        }
        if (dragging || seeking) return;
        if (lockedScroll) return;
        lyricData = data;
        // On the first accepted snapshot, playTime and startTime are taken from the first
        // sentence's start, so getSentences() must hold at least one sentence here.
        if (playTime==0||startTime==0){
            playTime=lyricData.getSentences().iterator().next().getTimeStart();
            startTime = playTime;
        }
        refreshLyric();
        hasLyric = true;
        invalidate();
    }

    /**
     * Set by scrollToSeek and cleared by refreshLyric once reported time reaches 50 ms before
     * seekTime; while set, highlighting and scrolling are frozen.
     */
    boolean seekPending = false;

    public boolean isDragging() {
        return dragging;
    }

    /**
     * During a pending seek or a drag only the sentence list and time are copied, so row styles
     * and scroll stay where the user left them, e.g. with seekTime 42000 the seek clears once time
     * is 41950 or more.
     */
    private void refreshLyric() {

        if (seekPending || dragging) {
            if (lyricData == null)
                return;
            if (lyricData.getSentences() == null)
                return;
            originalSentences = (ArrayList<LyricLine>) lyricData.getSentences();
            lyricTime = lyricData.getTime();
            if (seekPending && lyricTime >= seekTime - 50) {
                seekPending = false;
            }
        } else {
            getCurrentData();
            getRealCurrentData();
        }
        // setSliceTime only applies when rows exist and the time is not 0, so the stored slice
        // time is retried on each refresh until it takes effect.
        if (!sliceTimeSet){
            setSliceTime(sliceTime);
        }
    }

    /**
     * Copies the playback snapshot into fields; when the current sentence is null, currentText
     * keeps the previous sentence's text.
     */
    private void getCurrentData() {

        if (this.lyricData != null && lyricData.getSentences() != null) {
            originalSentences = (ArrayList<LyricLine>) lyricData.getSentences();
            lyricTime = lyricData.getTime();
            firstLine = lyricData.getFirstLine();
            currentSentenceIndex = lyricData.getCurrentSentenceIndex();
            scrollOffset = lyricData.getScrollOffset();
            currentSentence = lyricData.getCurrentSentence();
            currentWord = lyricData.getCurrentWord();
            charRatio = lyricData.getWordProgress();
            if (currentSentence != null) {
                currentText = currentSentence.getText();
            }
            charCount = lyricData.getWordIndex();
        }

    }

    private List<LyricLine> lastSentences = null;

    /**
     * Compares by List.equals and keeps the new list as the reference; the first call always
     * reports a change, and an equal list means no rebuild.
     */
    private boolean sentencesChanged(List<LyricLine> sentences) {
        if (lastSentences != null && sentences.equals(lastSentences))
            return false;
        lastSentences = sentences;
        return true;
    }


    /**
     * Rows are only touched when the layout has more children than end. Either bound at -1 shows
     * every row; otherwise rows inside the range are shown with progress cleared and rows outside
     * become INVISIBLE, which keeps their space so scroll positions do not move.
     */
    public void setVisibleRange(int start, int end) {
        this.startIndex = start;
        this.endIndex = end;
        if(lyricLayout!=null&&lyricLayout.getChildCount()>end) {
            for (int i = 0; i < lyricLayout.getChildCount(); i++) {
                LyricTextView childView = (LyricTextView) lyricLayout.getChildAt(i);
                if (start == -1 || end == -1) {
                    childView.progressX = 0;
                    childView.setVisibility(View.VISIBLE);
                } else if (i >= start && i <= end) {
                    lyricScrollX = 0f;
                    scrollXOffset = 0;
                    childView.progressX = 0;
                    childView.setVisibility(View.VISIBLE);
                    childView.invalidate();
                } else {
                    lyricLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }
        }
        // Clearing the pause tracking, seekTime and lastHighlightIndex makes the next playback
        // refresh restyle and scroll to the sung row afresh.
        showStartAnim=true;
        nextSentenceTime=-1;
        gapStartTime=-1;
        seekTime=0;
        lastHighlightIndex=-1;
    }

    private boolean lockedScroll = false;

    private long spareTime = 0;

    public int startIndex = -1;
    public int endIndex = -1;
    int lastSelectedIndex = -1;
    private int lastLineIndex = -1;
    /**
     * Top margin of the first row, and also the distance from the view's top at which the
     * highlighted or sought row is parked when scrolling.
     */
    int firstTopMargin = DpUtil.dpToPx(65);
    /**
     * Gap above each row after the first; row pitch in handleDrag and score row heights both add
     * it to the row height.
     */
    int lineSpacing = DpUtil.dpToPx(20);
    private View seekToolBar = null;

    private int lastScrollY = 0;
    /**
     * Any message runs the seek and ends the drag. onTouchEvent posts one 300 ms after a moving
     * release and removes it on the next touch, so touching again within that delay cancels the
     * seek.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            scrollToSeek();
            dragging = false;
        }
    };

    private SeekCallback seekCallback = null;

    @Override
    public void setSeekToCallback(SeekCallback callBack) {
        seekCallback = callBack;
    }

    private DragListener dragListener;

    public DragListener getDragListener() {
        return dragListener;
    }

    public void setDragListener(DragListener dragListener) {
        this.dragListener = dragListener;
    }

    /**
     * Touch is disabled outright by setCanTouch(false), which consumes the event; drags also need
     * lyrics, at least two rows and a measured textHeight, otherwise the base class handles the
     * event.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if(!touchEnabled)
            return true;
        if (!hasLyric) {
            return super.onTouchEvent(event);
        }
        if (!isTouchEnabled()) {
            return super.onTouchEvent(event);
        }
        if (wrappedLyrics == null || wrappedLyrics.size() < 2) {
            return super.onTouchEvent(event);
        }
        if (textHeight == 0) {
            return super.onTouchEvent(event);
        }
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                // dragging stays true during the 300 ms wait after release, so a touch in that
                // window does not report a second drag start.
                if (!dragging) {
                    if (dragListener != null) {
                        dragListener.onDragStart();
                    }
                }
                if (handler != null)
                    handler.removeMessages(LyricViewForScore.scrollDelayMessage);

                // The playback scroll animation is stopped so it does not pull the view away from
                // the finger.
                if (scrollAnimator!=null){
                    scrollAnimator.cancel();
                }
                dragging = true;

                lastScrollY = getScrollY();
                moved = false;
                Logger.log(TAG, "ACTION_DOWN: " + lastScrollY + "; rawY: " + event.getRawY());
                Logger.log(TAG, "ACTION_DOWN: " + lastScrollY + "; issmoll: " + isSmoothScrollingEnabled());
                downRawY = event.getRawY();
                break;
            }
            case MotionEvent.ACTION_MOVE:

                float moveY = event.getRawY();
                if (!moved) {

                    // A move counts as a drag only after the finger travels more than 5 raw pixels
                    // from the down point.
                    float distance = Math.abs(moveY - downRawY);
                    if (distance > 5) {
                        Logger.log(TAG, "begin show");
                        if (seekAnimator != null && seekAnimator.isRunning()) {
                            seekAnimator.cancel();
                        }

                        if (seekToolBar != null)
                            seekToolBar.setVisibility(View.VISIBLE);

                        // The row that was playing loses its highlight style and sung progress
                        // while the user picks another row.
                        if (currentView != null) {
                            if (currentView.position == LyricSide.LEFT)
                                currentView.setTextAppearance(getContext(), R.style.lyric_left_text);
                            else currentView.setTextAppearance(getContext(), R.style.lyric_text);
                            currentView.progressX = 0;
                            currentView.invalidate();
                        }
                        moved = true;
                        if (handler != null)
                            handler.removeMessages(LyricViewForScore.scrollDelayMessage);

                        if (scrollAnimator!=null){
                            scrollAnimator.cancel();
                        }
                    }
                }
                handleDrag(event);
                Logger.log(TAG, "ACTION_MOVE: " + lastScrollY + "; rawY: " + event.getRawY());

                break;
            case MotionEvent.ACTION_CANCEL:
            // A release after movement selects once more and schedules the seek 300 ms later; a
            // release without movement ends the drag and fades rows downward from
            // currentSentenceIndex. The event is consumed in both cases.
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    if (dragListener != null) {
                        dragListener.onDragEnd();
                    }
                }
                if (moved) {
                    handleDrag(event);
                    if (handler != null)
                        handler.sendEmptyMessageDelayed(LyricViewForScore.scrollDelayMessage, 300);
                    else {
                        scrollToSeek();
                        dragging=false;
                    }
                } else {
                    dragging = false;
                    dimLines( currentSentenceIndex , -1);
                }
                Logger.log(TAG, "ACTION_UP: " + lastScrollY + "; scrollY: " + getScrollY());
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Relies on handleDrag having left a wrapped row index in currentSentenceIndex; the playback
     * row is set to it so later refreshes start from the sought row.
     */
    final void scrollToSeek() {
        if (lyricLayout != null) {
            {
                currentWrapIndex = currentSentenceIndex;
            }
            dimLines(currentWrapIndex, -1);
            highlightView = (LyricTextView) lyricLayout.getChildAt(currentSentenceIndex);
            int top = highlightView.getTop();
            highlightView.invalidate();
            LayoutLine sentence= wrappedLyrics.get(currentSentenceIndex);
            if (seekCallback != null) {
                long time = sentence.getTimeStart();
                // A first row starting after 2000 ms is sought 1000 ms early, e.g. 8000 becomes
                // 7000, while seekTime keeps 8000, so the pending seek clears once time reaches
                // 7950.
                if (currentSentenceIndex==0&&time>2000){
                    time=time-1000;
                }
                seekCallback.onSeekTo(time);
            }
            seekPending=true;
            seekTime=sentence.getTimeStart();
            ObjectAnimator.ofFloat(highlightView, "scaleX", highlightView.getScaleX(), largeSize).setDuration(300).start();
            ObjectAnimator.ofFloat(highlightView, "scaleY", highlightView.getScaleY(), largeSize).setDuration(300).start();

            if (seekAnimator!=null) {
                seekAnimator.cancel();
                seekAnimator=null;
            }
            // Scrolls the sought row to firstTopMargin below the view's top over 300 ms; if
            // cancelled, smoothScrollTo the current scrollY stops the view where it is.
            seekAnimator = ObjectAnimator.ofInt(this, "scrollY", top - firstTopMargin).setDuration(300);
            seekAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    smoothScrollTo(0, getScrollY());
                }
            });
            seekAnimator.start();
        }
        invalidate();
        Logger.log(TAG, "scrollToSeek: mCurrentSentenceIndex: " + currentSentenceIndex);
    }

    /**
     * Moves the row at nextHighlightIndex to the reading position over 500 ms, stopping in place
     * if cancelled.
     */
    private void scrollToCurrent() {
        if (lyricLayout!=null){
            highlightView = (LyricTextView) lyricLayout.getChildAt(nextHighlightIndex);
            int top = highlightView.getTop();
            highlightView.invalidate();
            Logger.log(TAG, "scrollToCurrent: " + nextHighlightIndex);
            Animator animator = ObjectAnimator.ofInt(this,
                    "scrollY", top - firstTopMargin).setDuration(500);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    smoothScrollTo(0, getScrollY());
                }
            });
            animator.start();
        }
        invalidate();
    }

    /**
     * Picks the normal or highlight style by the row's side, then scales the highlighted row by
     * its distance from the reading position.
     */
    private void updateLineStyle(LyricTextView lineView, boolean isLarge) {
        if (lineView == null)
            return;
        int style = 0;
        if (lineView.position == LyricSide.LEFT) {
            if (isLarge)
                style = R.style.lyric_left_highlight_text;
            else style = R.style.lyric_left_text;
        } else {
            if (isLarge)
                style = R.style.lyric_highlight_text;
            else style = R.style.lyric_text;
        }
        lineView.setTextAppearance(getContext(), style);
        float scrolldelta = lineView.getTop() - lineSpacing - getScrollY();
        // 行离滚动位置越近放大越多
        float factor = scrolldelta / (float) ((textHeight + lineSpacing) * 1.0);
        if (isLarge && Math.abs(factor) < 1) {
            lineView.setScaleX((float) (largeSize - (largeSize - 1.0) * Math.abs(factor)));
            lineView.setScaleY((float) (largeSize - (largeSize - 1.0) * Math.abs(factor)));
        } else {
            lineView.setScaleX(1);
            lineView.setScaleY(1);
        }
    }


    private LyricTextView lastHighlightView = null;

    /**
     * Chooses the row under the reading position from scrollY, clamps it to the visible range and
     * setTotalTime's cap, then styles it and its neighbours, fades rows below it and reports the
     * line change.
     */
    private void handleDrag(MotionEvent event) {
        if (lyricLayout == null || lyricLayout.getChildCount() < 2)
            return;
        int scrollY = getScrollY();
        int lastY = lastScrollY;
        lastScrollY = scrollY;
        // Row pitch is textHeight plus lineSpacing, e.g. with 90 and 60, scrollY 400 gives (400 +
        // 90) / 150 = 3.
        currentSentenceIndex = (scrollY + textHeight) / (textHeight + lineSpacing);
        currentSentenceIndex = Math.max(startIndex>0?startIndex:0, currentSentenceIndex);
        // startIndex and endIndex only clamp when above 0; otherwise the full range 0 to the last
        // row applies.
        currentSentenceIndex = Math.min(currentSentenceIndex, endIndex>0?endIndex:wrappedLyrics.size()-1);
        Logger.log(TAG, "mCurrentSentenceIndex: " + currentSentenceIndex + "; scrollY: " + scrollY + "; textViewHeight: " + (textHeight+ lineSpacing) + "; dip40: " + (lineSpacing + DensityUtils.dip2px(getContext(), 30f)));
        if (endLineIndex>0){
            currentSentenceIndex=Math.min(currentSentenceIndex, endLineIndex);
            Logger.log(TAG, "totalEndLine: "+endLineIndex+"; currentSentenceIndex: "+currentSentenceIndex);
        }
        LyricTextView currentLineView = (LyricTextView) lyricLayout.getChildAt(currentSentenceIndex);
        // The seek toolbar shows the start time of the row that would be sought.
        updateSeekText(wrappedLyrics.get(currentSentenceIndex).getTimeStart());
        updateLineStyle(currentLineView, true);
        // The previously chosen row is returned to its normal size when the selection moves away
        // from it.
        if (lastHighlightView != currentLineView) {
            updateLineStyle(lastHighlightView, false);
        }
        lastHighlightView = currentLineView;
        if (currentSentenceIndex > 1) {
            LyricTextView lyricTextView = (LyricTextView) lyricLayout.getChildAt(currentSentenceIndex - 1);
            updateLineStyle(lyricTextView, false);
        }
        if (currentSentenceIndex < wrappedLyrics.size() - 1) {
            LyricTextView textView = (LyricTextView) lyricLayout.getChildAt(currentSentenceIndex + 1);
            updateLineStyle(textView, false);
        }
        // Fades six rows starting at the chosen one and sets the row above it to alpha 204.
        dimLines( currentSentenceIndex , 6);
        notifyLineChange(currentSentenceIndex);

    }

    /**
     * Applies to every instance through the static Margins fields, and only from the next rebuild
     * of the rows.
     */
    public void setMargins(int left, int right) {
        Margins.leftPadding = left;
        Margins.rightPadding = right;
    }

    private List<LayoutLine> wrapSentences(Collection<LyricLine> sentences) {

        // Rows are broken at widths measured with the enlarged highlight paint, the size a row has
        // while highlighted.
        Paint p = highlightPaint;
        int width = viewWidth - Margins.leftPadding - Margins.rightPadding;
        return new LyricLayouter().layout(sentences, width, p);
    }

    @Override
    public List<LayoutLine> getAllRealSentences(){
        return wrappedLyrics;
    }

    /**
     * Stays 0 until a playback refresh after layout reads row 0's measured height; touch dragging
     * is refused until then.
     */
    int textHeight = 0;

    private void getRealCurrentData() {
        boolean changedSentences = sentencesChanged(originalSentences);
        // A changed sentence list rebuilds the whole tree: a FrameLayout holding the lyric column
        // and the score column on top of each other, both filling the view.
        if (changedSentences) {
            List<LayoutLine> sentences = wrapSentences(originalSentences);
            // On an empty layout result the old rows stay, but sentencesChanged has already stored
            // the new list, so the rebuild is not retried until the list changes again.
            if (sentences == null || sentences.size() == 0)
                return;
            wrappedLyrics = sentences;
            wrappedCount = wrappedLyrics.size();
            Logger.log("原始歌词:"+originalSentences);
            Logger.log("折行歌词:"+wrappedLyrics);

            Logger.log("原始歌词行数:"+originalSentences.size());
            Logger.log("折行歌词行数:"+wrappedLyrics.size());
            removeAllViews();
            contentLayout = new FrameLayout(getContext());
            addView(contentLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lyricLayout = new LinearLayout(getContext());
            lyricLayout.setOrientation(LinearLayout.VERTICAL);
            scoreLayout = new LinearLayout(getContext());
            scoreLayout.setOrientation(LinearLayout.VERTICAL);
            contentLayout.addView(lyricLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            contentLayout.addView(scoreLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Score rows are built first, one per original line, each sized from the wrapped row
            // count it covers so it lines up with its lyric rows.
            for (int i=0;i<originalSentences.size();i++){
                addScoreView(i);
            }
            Logger.log(TAG, "init all lyric textview");
            for (int si = 0; si < wrappedLyrics.size(); si++) {

                LyricTextView tv = new LyricTextView(getContext());
                tv.setGravity(Gravity.CENTER);
                LayoutLine sentence = wrappedLyrics.get(si);
                Logger.log(TAG, "sentence" + si + ":" + sentence.getText() + "; starttime: " + sentence.getTimeStart() + "; endTime: " + sentence.getTimeEnd() + "; position: " + sentence.getPosition());
                tv.setText(sentence.getText());
                tv.setTextSize(textSize);
                tv.setTypeface(Typeface.create(Typeface.MONOSPACE, Typeface.BOLD));
                tv.setShadowLayer(1.2f, 0, 1, Color.BLACK);
                if (leftIcon != null) {
                    Drawable drawable = null;
                    // The speaker icon appears only on the first row and where the side changes
                    // from the row above; the icon block runs only when leftIcon is set, and a
                    // right-side row shows no icon without rightIcon.
                    if (si == 0 || wrappedLyrics.get(si - 1).getPosition() != sentence.getPosition()) {
                        if (sentence.getPosition() == LyricSide.LEFT) {
                            drawable = new BitmapDrawable(leftIcon);
                        } else {
                            if (rightIcon != null)
                                drawable = new BitmapDrawable(rightIcon);
                        }
                    }
                    if (drawable != null) {
                        int temp = DensityUtils.dip2px(getContext(), 30f);
                        int universalPadding = DensityUtils.dip2px(getContext(), 5f);
                        drawable.setBounds(0, 0, temp, temp);
                        tv.setCompoundDrawablePadding(universalPadding);
                        tv.setCompoundDrawables(drawable, null, null, null);
                        tv.setUserIconWidth(temp, universalPadding);
                    } else {
                        tv.setHeight(DensityUtils.dip2px(getContext(), 30f));
                    }
                }
                tv.position = sentence.getPosition();
                if (tv.position == LyricSide.LEFT) {
                    tv.setTextAppearance(getContext(), R.style.lyric_left_text);
                } else {
                    tv.setTextAppearance(getContext(), R.style.lyric_text);
                }

                // Starting fade: row 0 is opaque and each later row 20% fainter down to 0.2, e.g.
                // row 2 gets alpha 0.6, or 153 out of 255.
                float alpha = 1 - si * 0.2f;
                if (alpha < 0.2f) alpha = 0.2f;
                int currentColor = tv.getCurrentTextColor();
                tv.setTextColor(Color.argb((int) (alpha * 255), Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));

                if (startIndex != -1 && endIndex != -1) {
                    if (si >= startIndex && si <= endIndex) {
                    } else
                        tv.setVisibility(View.INVISIBLE);
                }
                // Rows are a fixed 90 px high, the same figure addScoreView uses for score rows.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 90);
                lp.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                lp.topMargin = si == 0 ? firstTopMargin : lineSpacing;
                // The last row's bottom margin lets it scroll up to the reading position; it uses
                // textHeight as it stands at build time, which is 0 on the first build.
                lp.bottomMargin = si == wrappedLyrics.size() - 1 ? getHeight() - textHeight - lineSpacing : 0;
                lyricLayout.addView(tv, lp);
            }
        } else {

            lyricScrollX = getLyricScrollX();

            if (wrappedLyrics == null || wrappedLyrics.size() == 0)
                return;
            // Playback branch: finds the sung wrapped row from the original line index and the
            // measured sung width.
            currentWrapIndex = getRealCurrentSentenceIndex();
            currentView = (LyricTextView) lyricLayout.getChildAt(currentWrapIndex);
            if (textHeight == 0) {
                if (lyricLayout != null && lyricLayout.getChildAt(0) != null) {
                    textHeight = lyricLayout.getChildAt(0).getHeight();
                }
            }
            LayoutLine currentLine = getAllRealSentences().get(currentWrapIndex);
            // On the first row the highlight pointer is brought back to row 0.
            if (currentWrapIndex == 0) {
                nextHighlightIndex = 0;
                highlightView = (LyricTextView) lyricLayout.getChildAt(nextHighlightIndex);
            }

            highlightIndex = currentWrapIndex;

            if (currentLine!=null){
                // 行尾前提前切换到下一行,最多提前800毫秒
                long advanceTime=currentLine.getLastWord().getDuration()<800?currentLine.getLastWord().getDuration():800;
                long timeGap=currentLine.getTimeStart()+currentLine.getLastWord().getOffset()+currentLine.getLastWord().getDuration();
                if (lyricData.getTime()>timeGap-advanceTime&&nextHighlightIndex<getAllRealSentences().size()){
                    nextHighlightIndex=currentWrapIndex+1;
                    highlightIndex=currentWrapIndex+1;
                    if (nextHighlightIndex==getAllRealSentences().size()){
                        nextHighlightIndex=currentWrapIndex;
                        highlightIndex=currentWrapIndex;
                    }
                }
            }
            // Only a change of highlighted row restyles: the old row goes back to normal size over
            // 400 ms with its progress cleared, the new one is enlarged and scrolled to the
            // reading position over 500 ms.
            if (lastHighlightIndex != highlightIndex) {
                if (lyricLayout == null) {
                    return;
                }

                if (lastHighlightIndex >= 0) {
                    LyricTextView lastHighlightLineView = (LyricTextView) lyricLayout.getChildAt(lastHighlightIndex);
                    if (lastHighlightLineView != null) {
                        if (lastHighlightLineView.position == LyricSide.LEFT)
                            lastHighlightLineView.setTextAppearance(getContext(), R.style.lyric_left_text);
                        else lastHighlightLineView.setTextAppearance(getContext(), R.style.lyric_text);
                        ObjectAnimator.ofFloat(lastHighlightLineView, "scaleX", lastHighlightLineView.getScaleX(), 1).setDuration(400).start();
                        ObjectAnimator.ofFloat(lastHighlightLineView, "scaleY", lastHighlightLineView.getScaleY(), 1).setDuration(400).start();
                        lastHighlightLineView.progressX = 0;
                        lastHighlightLineView.invalidate();
                    }
                }
                notifyLineChange(highlightIndex);
                highlightView = (LyricTextView) lyricLayout.getChildAt(highlightIndex);
                if (highlightView != null) {
                    if (highlightView.position == LyricSide.LEFT)
                        highlightView.setTextAppearance(getContext(), R.style.lyric_left_highlight_text);
                    else highlightView.setTextAppearance(getContext(), R.style.lyric_highlight_text);
                    ObjectAnimator.ofFloat(highlightView, "scaleX", highlightView.getScaleX(), largeSize).setDuration(400).start();
                    ObjectAnimator.ofFloat(highlightView, "scaleY", highlightView.getScaleY(), largeSize).setDuration(400).start();
                    int top = highlightView.getTop();

                    highlightView.invalidate();
                    // Kept in a field so that a touch-down or drag cancels it.
                    scrollAnimator=ObjectAnimator.ofInt(LyricViewForScore.this, "scrollY", top - firstTopMargin);
                    scrollAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationCancel(Animator animation) {
                            smoothScrollTo(0, getScrollY());
                        }
                    });
                    scrollAnimator.setDuration(500).start();
                    // Updated only when the new row's view exists, so a missing view is retried on
                    // the next refresh.
                    lastHighlightIndex = highlightIndex;
                }
            }

            // Every row is redrawn each refresh, and only the row being sung carries progress,
            // measured from that row's left edge.
            if (currentView != null) {
                for (int i = 0; i < lyricLayout.getChildCount(); i++) {
                    LyricTextView child = (LyricTextView) lyricLayout.getChildAt(i);
                    if (child == currentView) {
                        currentView.progressX = getRealScrollX();
                    } else child.progressX = 0;
                    child.invalidate();
                }
            }
        }
    }

    private LineChangeListener lineChangeListener;

    public LineChangeListener getLineChangeListener() {
        return lineChangeListener;
    }

    public void setLineChangeListener(LineChangeListener lineChangeListener) {
        this.lineChangeListener = lineChangeListener;
    }

    /**
     * Duplicate indexes are dropped, but lastLineIndex only moves while a listener is set, so a
     * listener added later still hears the current row. It reports the row's original line index,
     * the row index and the row's character range.
     */
    private void notifyLineChange(int currentSentenceIndex) {
        if (lastLineIndex == currentSentenceIndex)
            return;
        if (lineChangeListener != null) {
            int index = wrappedLyrics.get(currentSentenceIndex).getLineIndex();
            int startChar = wrappedLyrics.get(currentSentenceIndex).getStartChar();
            int endChar = wrappedLyrics.get(currentSentenceIndex).getEndChar();
            lineChangeListener.onLineChanged(index, currentSentenceIndex, startChar, endChar);
            lastLineIndex = currentSentenceIndex;
        }
    }

    /**
     * A count of 0 or below fades to the last row; e.g. index 3 with count 6 gives rows 3 to 8
     * alphas 1.0, 0.8, 0.6, 0.4, 0.2, 0.2, and row 2 gets 204. lyricLayout must already be built.
     */
    public void dimLines(int index, int count) {
        int endIndex = index + count;
        if (count <= 0)
            endIndex = lyricLayout.getChildCount();
        for (int i = index; i < lyricLayout.getChildCount(); i++) {
            if (i >= endIndex)
                break;
            LyricTextView child = (LyricTextView) lyricLayout.getChildAt(i);
            int n = i - index;
            float alpha = 1 - n * 0.2f;
            if (alpha < 0.2f) alpha = 0.2f;
            int currentColor = child.getCurrentTextColor();
            child.setTextColor(Color.argb((int) (alpha * 255), Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
        }
        if (index > 0) {
            LyricTextView preLine = (LyricTextView) lyricLayout.getChildAt(index - 1);
            int currentColor = preLine.getCurrentTextColor();
            preLine.setTextColor(Color.argb(204, Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));
        }
    }

    /**
     * Scrolls back to the top, reapplies the stored visible range and restores the starting fade
     * with no progress; lyricLayout must already be built.
     */
    public void reset() {
        smoothScrollTo(0, 0);
        setVisibleRange(startIndex, endIndex);
        for (int i = 0; i < lyricLayout.getChildCount(); i++) {
            LyricTextView child = (LyricTextView) lyricLayout.getChildAt(i);
            child.progressX = 0;
            float alpha = 1 - i * 0.2f;
            if (alpha < 0.2f) alpha = 0.2f;
            int currentColor = child.getCurrentTextColor();
            child.setTextColor(Color.argb((int) (alpha * 255), Color.red(currentColor), Color.green(currentColor), Color.blue(currentColor)));

        }
    }

    /**
     * Sung width is the measured width of the words before the current one plus the sung fraction
     * of the current word, e.g. 120 px of prefix and a 40 px word at ratio 0.5 give 140; an empty
     * or missing word gives 0.
     */
    private float getLyricScrollX() {
        if (currentSentence != null && !"".equals(currentSentence)) {
            if (currentWord != null && !"".equals(currentWord.getText())) {
                String prefixText = getPrefixText(currentSentence, charCount);
                float textX = textPaint.measureText(prefixText);
                float wordX = textPaint.measureText(currentWord.getText()) * charRatio;
                return textX + wordX;
            }
        }
        return 0;
    }

    /**
     * Joins the texts of the first charCount words in order; 0 or less yields an empty string.
     */
    public String getPrefixText(LyricLine sentence, int charCount) {
        String prefixText = "";
        int i = 0;
        for (LyricWord w : sentence.getWords()) {
            if (i >= charCount)
                break;
            prefixText = prefixText + w.getText();
            i++;
        }
        return prefixText;
    }

    /**
     * Turns the sung width of the whole line into the width within the current row by subtracting
     * the rows of the same line before it, e.g. lyricScrollX 350 on the second row after a 300 px
     * row gives 50.
     */
    private float getRealScrollX() {
        float realScrollX = lyricScrollX;
        int colStart = getRealStartIndex();
        int delta = currentWrapIndex - colStart;
        for (int i = 0; i < delta; i++) {
            if (wrappedCount-1 <= i + colStart) {
                break;
            }
            realScrollX -= textPaint.measureText(wrappedLyrics.get(i + colStart).getText());
        }
        return realScrollX;
    }

    /**
     * A line with one row maps straight to its first row; otherwise row widths are added until
     * they reach the sung width, e.g. rows of 300 and 250 px with 320 px sung give the second row.
     */
    private int getRealCurrentSentenceIndex() {
        if (wrappedLyrics == null || wrappedLyrics.size() == 0)
            return currentSentenceIndex;
        int startCol = getRealStartIndex();
        int countCol = countLinesAt(wrappedLyrics, currentSentenceIndex);
        if (countCol == 1)
            return startCol;
        // Once progress is past the full text width, the result is the row after the line's last
        // row, or the last row when the line ends the list.
        if (lyricScrollX > textPaint.measureText(currentText))
            return Math.min(startCol + countCol, wrappedCount - 1);
        float totalWidth = 0f;
        int i = 0;
        for (; i < countCol; i++) {
            // Stops at the last row of the whole list when the line's rows would run past it.
            if (wrappedCount-1 < startCol + i) {
                i = wrappedCount-1-startCol;
                break;
            }
            String sentence = wrappedLyrics.get(startCol + i).getText();
            totalWidth += textPaint.measureText(sentence);
            if (totalWidth >= lyricScrollX)
                break;
        }

        return startCol + i;
    }

    /**
     * Counts rows of the given original line, stopping at the first row of a later line, so rows
     * must be ordered by line index.
     */
    private int countLinesAt(List<LayoutLine> sentences, int currentSentenceIndex) {
        int c = 0;
        for (int i = 0; i < sentences.size(); i++) {
            if (sentences.get(i).getLineIndex() == currentSentenceIndex) c++;
            if (sentences.get(i).getLineIndex() > currentSentenceIndex)
                break;
        }
        return c;
    }

    /**
     * Returns the getStartIndex() value of the first row of the current original line, which
     * callers use as a wrapped row index, or 0 when no row belongs to that line.
     */
    private int getRealStartIndex() {
        for (LayoutLine s : wrappedLyrics) {
            if (s.getLineIndex() == currentSentenceIndex)
                return s.getStartIndex();
        }
        return 0;
    }

    private boolean touchEnabled = true;

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public void setCanTouch(boolean b) {
        touchEnabled = b;

    }

    /**
     * Read only while rows are built, so new icons show from the next rebuild.
     */
    private Bitmap leftIcon;
    private Bitmap rightIcon;

    @Override
    public void setLeftIcon(Bitmap bitmap) {
        leftIcon = bitmap;
    }

    @Override
    public void setRightIcon(Bitmap bitmap) {
        rightIcon = bitmap;
    }

    /**
     * onDragStart fires on a touch-down when no drag is active; onDragEnd fires on each release or
     * cancel while dragging is true.
     */
    public interface DragListener {
        void onDragStart();

        void onDragEnd();
    }

    public interface LineChangeListener {
        void onLineChanged(int index, int currentSentenceIndex, int startChar, int endChar);
    }

    /**
     * Shown on the first real drag move; it must contain a TextView with id seekbar_text, which
     * updateSeekText fills with the row's start time.
     */
    public void setSeekToolBar(View toolBar) {
        seekToolBar = toolBar;
    }

    private void updateSeekText(long time) {
        if (seekToolBar == null)
            return;
        TextView text = (TextView) seekToolBar.findViewById(R.id.seekbar_text);
        text.setText(TimeFormatter.format(time));
    }

    private float downRawY = 0;
    private boolean moved = false;
    long seekTime = 0;

    ObjectAnimator seekAnimator = null;
    ObjectAnimator scrollAnimator=null;

    /**
     * Hides every wrapped row from the first one starting after the time and sets the visible
     * range to 0 through the row before it, e.g. starts 0, 4000, 8000, 12000 with time 9000 give
     * maxShowIndex 3 and endIndex 2. When no row starts later, nothing is hidden and the range is
     * unchanged. Without rows or with time 0 the time is only stored for refreshLyric to retry.
     */
    public void setSliceTime(int time) {
        Logger.log("setSliceTime.time:" + time);

        if (wrappedLyrics!=null&&time!=0){
            for (LayoutLine line : wrappedLyrics) {
                if (line.getTimeStart() > time) {
                    maxShowIndex = wrappedLyrics.indexOf(line);
                    startIndex = 0;
                    endIndex = maxShowIndex - 1;
                    break;
                } else {
                    maxShowIndex = wrappedLyrics.size();
                }
            }
            Logger.log("setSliceTime.maxShowIndex:" + maxShowIndex);
            if (lyricLayout.getChildCount()>0){
                for (int n = maxShowIndex; n < lyricLayout.getChildCount(); n++) {
                    lyricLayout.getChildAt(n).setVisibility(View.INVISIBLE);
                }
            }
            // Repeats the cut for original lines, which index the score rows. The end index stays
            // counted in wrapped rows.
            for (LyricLine originalLine : originalSentences) {
                if (originalLine.getTimeStart() > time) {
                    maxShowOriginIndex = originalSentences.indexOf(originalLine);
                    startIndex = 0;
                    endIndex = maxShowIndex - 1;
                    break;
                } else {
                    maxShowOriginIndex = originalSentences.size();
                }
            }
            Logger.log("maxShowOriginIndex:" + maxShowOriginIndex);
            if (scoreLayout.getChildCount()>0){
                for (int i = maxShowOriginIndex; i < scoreLayout.getChildCount(); i++) {
                    scoreLayout.getChildAt(i).setVisibility(View.INVISIBLE);
                }
            }

            // Stops refreshLyric from applying the slice again.
            sliceTimeSet=true;

        }else {
            this.sliceTime = time;
        }
    }
    private int sliceTime=0;
    private boolean sliceTimeSet=false;
    private int maxShowIndex=0;
    private int maxShowOriginIndex=0;

    /**
     * The map is kept so score rows built later by addScoreView get their text, and existing rows
     * are refreshed now; an exception logs its message and leaves the remaining rows unchanged.
     */
    public void setScores(Map<Integer, Float> scores) {
        this.scores = scores;
        if(scoreLayout==null) return;
        try {
            if (scoreLayout.getChildCount()>0){
                for (int i = 0; i < scoreLayout.getChildCount(); i++) {
                    TextView textView= (TextView) ((ViewGroup)scoreLayout.getChildAt(i)).getChildAt(0);
                    // Each row is looked up by its child index as the map key. A row with no score
                    // shows no text, as addScoreView leaves it, and the rows after it are still set.
                    if (scores.get(i) == null) {
                        textView.setText("");
                        continue;
                    }
                    // The score is cut toward zero by the int cast, e.g. 87.9 shows as 87 followed
                    // by the score suffix.
                    String scoreStr= (int) Float.parseFloat(""+String.valueOf(scores.get(i)))+"分";
                    textView.setText(scoreStr);
                }
            }
        }catch (Exception e){
            Logger.log("setScores error:"+e.getMessage());
        }
    }

    private Map<Integer,Float> scores;
    private LinearLayout scoreLayout;

    /**
     * A row covering n wrapped rows is 90 * n px high plus the n - 1 gaps between them, e.g. two
     * rows with a 60 px gap give 240; its margins copy those of the first and last lyric rows.
     */
    private void addScoreView(int originalIndex){
        int lineCount=countWrappedLines(originalIndex);
        int count=lineCount;
        Logger.log("addScoreView.原始行："+originalIndex+"---折行数："+count);
        int start = originalIndex==0?firstTopMargin:lineSpacing;
        int end = originalIndex==originalSentences.size()-1?getHeight()-textHeight - lineSpacing:0;
        int height=90*lineCount;
        if (lineCount>1){
            height =height+(lineCount-1)*lineSpacing;
        }
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        lp.gravity= Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        lp.topMargin=start;
        lp.bottomMargin=end;
        RelativeLayout itemLayout=new RelativeLayout(getContext());
        scoreLayout.addView(itemLayout,lp);
        // A score row outside the visible range is set to GONE, which frees its space in the score
        // column.
        if (startIndex != -1 && endIndex != -1) {
            if (originalIndex < startIndex || originalIndex > endIndex) {
                itemLayout.setVisibility(GONE);
            }
        }
        TextView scoreView=new TextView(getContext());
        scoreView.setGravity(Gravity.CENTER);
        scoreView.setTextColor(Color.WHITE);
        scoreView.setTextSize(12);
        if (scores!=null){
            // Text is set only when the map has more entries than this index and holds a value for
            // it.
            if (scores.size()>originalIndex&&scores.get(originalIndex)!=null){
                String scoreStr= (int) Float.parseFloat(""+String.valueOf(scores.get(originalIndex)))+"分";
                scoreView.setText(scoreStr);
            }
        }
        RelativeLayout.LayoutParams rlp=new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rlp.setMargins(0, DensityUtils.dip2px(getContext(),8),0,0);
        itemLayout.addView(scoreView,rlp);


    }

    /**
     * Scans every wrapped row, so rows need not be ordered; a line with no rows gives 0 and a
     * zero-height score row.
     */
    private int countWrappedLines(int originalIndex) {
        int count=0;
        for (int i = 0; i < wrappedLyrics.size(); i++) {
            int lineIndex=wrappedLyrics.get(i).getLineIndex();
            if (lineIndex==originalIndex){
                count++;
            }
        }
        return count;
    }
}
