/*
 * Draws a scrolling karaoke pitch chart with OpenGL ES 1.x and scores the singer's mic pitch
 * against it, with views on top for the time line, pitch ball, glow and score pop-ups. The render
 * thread draws notes and hit bars, a ScoreCalculator thread samples playback time and pitch every
 * 100 ms, and the UI thread runs animations and most listener callbacks. Each sample goes through
 * processSample to SoundListeners, where HitCalculator records the bars the renderer reads back,
 * and through computeScore into ScoreRecorder, whose line scores drive grade, combo and hit
 * events. reset and seekTo build a new calculator and thread, since a thread starts only once.
 */
package com.gallavia.ksing.view;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.gallavia.ksing.R;
import com.gallavia.ksing.lyric.Lyric;
import com.gallavia.ksing.lyric.LyricLine;
import com.gallavia.ksing.utils.DensityUtils;
import lib.common.base.log.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Built from a context and attributes only; the constructor creates the surface at once, while the
 * overlay widgets are added on a later UI-thread turn.
 */
@SuppressWarnings({"Convert2Lambda", "AnonymousHasLambdaAlternative"})
public class GLScoreView extends RelativeLayout implements GLSurfaceView.Renderer {
    private static final String TAG = "GLScoreView";

    // Milliseconds of song visible across the whole chart width; TIME_PLAYED_WIDTH, a quarter of
    // it (1000 ms), lies left of the time line, so the current playback time sits at 25% of the
    // width.
    private static final int TIME_FULL_WIDTH = 4000;
    private static final int TIME_PLAYED_WIDTH = TIME_FULL_WIDTH / 4;
    // Duration of the glow fade in HitGlowView.
    private static final int TIME_FADING_BG = 300;
    // How long the pop-ups stay after their fade-in ends before dropping to alpha 0; also the fade
    // duration of the pitch-ball container helper.
    private static final int TIME_ACHIEVEMENT_SHOWING = 2000;
    private static final int TIME_ACHIEVEMENT_FADING = 300;
    // Minimum playback-time gap between two scored samples; the sampler sleeps 50 ms whenever less
    // has passed.
    private static final int TIME_SCORE_SAMPLING = 100;
    // Number of pitch rows the chart height is split into; chart rows run from 0 at the bottom
    // edge to 36 at the top edge.
    public static final int MUSIC_STEP_COUNT = 36;
    // Tolerance in semitones: computeScore credits a sample within 3 × 0.666 ≈ 2 semitones of the
    // note's pitch class, and correctionMicScale uses the same bound to snap the ball.
    private static final float SCORE_PRICISION = 0.666f;
    // RGBA for target notes (grey) in glDrawMusicHz.
    private static final float[] SCOREVIEW_STEP_COLOR =
            new float[]{0.6784f, 0.6784f, 0.6784f, 1.0f};
    // RGBA that replaces the grey when the singer's hit bars are drawn.
    private static final float[] SCOREVIEW_STEP_HIT_COLOR =
            new float[]{1.0f, 0.3019f, 0.3412f, 1.0f};
    private static final int COLOR_TIME_LINE = Color.argb(255, 96, 126, 136);
    private static final int WIDTH_TIME_LINE = 1;// dp
    private static final int SCORE_LEVEL_COUNT = 3;
    // Default shift in ms that parse adds to every note time, reduced or dropped depending on the
    // first note's distance from the reference time.
    private static final int CORRECTION_TIME = 180;
    private static final int SCOREVIEW_BG = R.drawable.bg;

    // Ids let prepareWidghts find children again and let RelativeLayout rules place children
    // relative to each other.
    private static final int ID_FADING_BG = 994;
    private static final int ID_FLOATING_BALL_CONTAINER = 995;
    private static final int ID_ACHIEVEMENT_TIP = 997;
    private static final int ID_ACHIEVEMENT_COUNT_CONTAINNER = 996;
    private static final int ID_ACHIEVEMENT_SCORE_NUMBER = 998;
    private static final int ID_TIME_LINE = 999;
    private static final int ID_BOTTOM_LINE = 1000;
    private static final int ID_TOP_LINE = 1001;
    // Band cropped from the background resource; used behind the surface, on the cover view and
    // uploaded as the GL background texture.
    private Bitmap backgroudBp;
    private ScoreCriteria mScoreCriteria = null;
    private Lyric mLyric;
    private PlaybackSource mFetcher;
    // Hosts the GL rendering; a sampler run switches it to continuous rendering, reset and seekTo
    // switch it back to on-demand.
    GLSurfaceView mSurfaceView;
    // Listeners implementing ImmediateSoundListener are called on the sending thread; all others
    // on the UI thread.
    private List<SoundListener> mSoundListener = new ArrayList<>();
    List<ScoreListener> mScoreListener = new ArrayList<>();
    private ScoreCalculator mScoreCalculator = new ScoreCalculator();
    private LineCalculator mLineCalculator = new LineCalculator();
    // Wraps the current ScoreCalculator; replaced together with it so start can launch a fresh
    // thread.
    Thread mScoreThread = new Thread(mScoreCalculator);
    ScoreRecorder mScoreSingleLineRecorder = new ScoreRecorder();
    private HitCalculator mHitCalculator = new HitCalculator();

    // Set by the render thread once playback passes the last note plus the played width; frames
    // then draw only the background until a new sampler run clears it.
    private boolean mEnd = false;
    // Freezes the chart at pauseTime while true.
    private boolean mPaused = false;
    // Last raw playback time the renderer saw; with lastSystemtime, the wall-clock moment it
    // changed, it lets frames extrapolate between coarse playback updates.
    long lastDrawTime = 0L;
    long lastSystemtime = 0L;


    // Copy of the background laid over the surface, invisible until surfaceGone shows it.
    View cover;

    // Playback time at which pause froze the chart.
    long pauseTime = 0L;


    // Fades this whole view over 1000 ms in show, hide and close.
    private AnimatorHelper mAnimatorHelper = new AnimatorHelper(this, 1000);

    // Rounds to the nearest pixel: 1 dp at density 2.75 gives 2.75 + 0.5 = 3.25, truncated to 3.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    // No projection is set up here; getVertices and glInitBg already produce coordinates in the
    // -1..1 range.
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

    }

    // Always false, so code that branches on edit mode behaves as on a device.
    @Override
    public boolean isInEditMode() {
        return false;
    }

    // Sets up fixed-function texturing with vertex and texture-coordinate arrays, then uploads the
    // background bitmap through glInitBg.
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        gl.glEnable(GL10.GL_TEXTURE_2D);            //启用纹理映射
        gl.glTexEnvf(GL10.GL_TEXTURE_ENV, GL10.GL_TEXTURE_ENV_MODE, GL10.GL_REPLACE);    //文理融合方式,多纹理叠加用.
        gl.glEnableClientState(GL10.GL_VERTEX_ARRAY);
        gl.glEnableClientState(GL10.GL_TEXTURE_COORD_ARRAY);
        postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 1000);
        int[] textures = new int[]{0, 1};
        gl.glGenTextures(0, textures, 0);
        glInitBg(gl);
    }

    public GLScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        prepareSurface();
    }

    // Formats the first four (x, y) pairs of an array, the layout of one rectangle from
    // getVertices; needs at least eight entries.
    public String getVerticeToString(float[] vertices) {
        return String.format("(%f, %f), (%f, %f), (%f, %f), (%f, %f)", vertices[0], vertices[1], vertices[2], vertices[3], vertices[4], vertices[5], vertices[6], vertices[7]);
    }

    // Packs one rectangle of four 2-D vertices per note into a direct native-order buffer:
    // segments × 4 vertices × 2 floats × 4 bytes, so 3 notes take 96 bytes, 24 floats. flip sets
    // position 0 and the limit at the floats written, which is what glVertexPointer reads.
    private FloatBuffer getBuffer(List<PitchSegment> datas, int playedTime) {
        //创建一个用来存放顶点的native空间，顶点是float类型的，所以每个float是占4个字节的
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * datas.size() * 2 * 4);
        //设置要适应硬件的使用
        buffer.order(ByteOrder.nativeOrder());
        //转化为float类型的缓冲
        FloatBuffer result = buffer.asFloatBuffer();
        //情况缓冲区
        buffer.clear();

        for (PitchSegment data : datas) {
            result.put(getVertices(data.startTime, data.endTime,
                    data.getScaledPitch(), playedTime));
        }

        result.flip();
        return result;
    }

    // Same layout for hit records, but empty, "null" and still-open records are skipped, so fewer
    // rectangles than list entries may be written into a buffer sized for all of them.
    private FloatBuffer getHitBuffer(List<String> datas, int playedTime) {
        ByteBuffer buffer = ByteBuffer.allocateDirect(4 * datas.size() * 2 * 4);
        buffer.order(ByteOrder.nativeOrder());

        FloatBuffer result = buffer.asFloatBuffer();

        buffer.clear();

        for (String record : datas) {
            if (!TextUtils.isEmpty(record) && !("null".equals(record))) {
                if (!mHitCalculator.isRecordComplete(record)) {
                    continue;
                }
                // Each complete record is turned into the same rectangle shape as a target note,
                // from its start, end and chart row.
                result.put(getVertices(mHitCalculator.parseStart(record),
                        mHitCalculator.parseEnd(record),
                        mHitCalculator.parsePitch(record), playedTime));
            }
        }


        result.flip();
        return result;
    }

    private FloatBuffer bgVertexBuffer;
    private FloatBuffer bgCoordBuffer;

    // Builds a full-screen quad as a 4-vertex triangle strip (x, y, z) with texture coordinates
    // flipped vertically, because bitmap row 0 is the image top while y = 1 is the screen top.
    private void glInitBg(GL10 gl) {

        float[] bgVertex = new float[]{
                -1, -1, 0,
                -1, 1, 0,
                1, -1, 0,
                1, 1, 0
        };

        float coordVertex[] = new float[]{
                0f, 1f,
                0f, 0f,
                1f, 1f,
                1f, 0f,
        };

        // GL vertex arrays need direct buffers in native byte order; position(0) rewinds after put
        // so drawing starts at the first vertex.
        ByteBuffer byteBuffer = ByteBuffer.allocateDirect(bgVertex.length * 4);
        byteBuffer.order(ByteOrder.nativeOrder());
        bgVertexBuffer = byteBuffer.asFloatBuffer();
        bgVertexBuffer.put(bgVertex);
        bgVertexBuffer.position(0);

        ByteBuffer coordByteBuffer = ByteBuffer.allocateDirect(coordVertex.length * 4);
        coordByteBuffer.order(ByteOrder.nativeOrder());
        bgCoordBuffer = coordByteBuffer.asFloatBuffer();
        bgCoordBuffer.put(coordVertex);
        bgCoordBuffer.position(0);

        // Filter settings and texImage2D apply to the texture bound here, the same binding
        // glDrawBg restores each frame.
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);
        //为这个纹理设置过滤参数
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);

        //将bitmap载入OpenGL纹理
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, backgroudBp, 0);
    }

    // Redrawn every frame because onDrawFrame clears the colour buffer first.
    private void glDrawBg(GL10 gl) {
        gl.glBindTexture(GL10.GL_TEXTURE_2D, 0);             //绑定当前纹理
        // Background vertices have three components (z = 0), unlike the two-component note
        // vertices.
        gl.glVertexPointer(3, GL10.GL_FLOAT, 0, bgVertexBuffer);
        gl.glTexCoordPointer(2, GL10.GL_FLOAT, 0, bgCoordBuffer);
        gl.glDrawArrays(GL10.GL_TRIANGLE_STRIP, 0, 4);
    }

    // Draws count vertices as quads of four: vertices i..i+2 and i+1..i+3 form the two triangles
    // of each rectangle from getVertices. count is vertices, not rectangles, so callers pass list
    // size × 4.
    private void glDrawMusicHz(GL10 gl, FloatBuffer buffer, int count, boolean systemHz) {

        gl.glBindTexture(GL10.GL_TEXTURE_2D, 1);             //绑定当前纹理
        gl.glColor4f(SCOREVIEW_STEP_COLOR[0], SCOREVIEW_STEP_COLOR[1], SCOREVIEW_STEP_COLOR[2],
                SCOREVIEW_STEP_COLOR[3]);
        if (systemHz) {
            gl.glColor4f(SCOREVIEW_STEP_HIT_COLOR[0], SCOREVIEW_STEP_HIT_COLOR[1],
                    SCOREVIEW_STEP_HIT_COLOR[2],
                    SCOREVIEW_STEP_HIT_COLOR[3]);
        }
        // Note vertices carry x and y only.
        gl.glVertexPointer(2, GL10.GL_FLOAT, 0, buffer);

        for (int i = 0; i < count; i += 4) {
            gl.glDrawArrays(GL10.GL_TRIANGLES, i, 3);
            gl.glDrawArrays(GL10.GL_TRIANGLES, i + 1, 3);
        }
    }

    // Runs on the GL thread: background, then the notes overlapping the visible window [now −
    // 1000, now + 3000] ms in grey, then the hit bars on top.
    @Override
    public void onDrawFrame(GL10 gl) {
        gl.glClear(GL10.GL_COLOR_BUFFER_BIT);
        glDrawBg(gl);
        if (mFetcher == null) {
            return;
        }
        if (mScoreCriteria == null) {
            return;
        }
        if (mEnd) {
            return;
        }

        // While paused, the chart is drawn at the frozen pauseTime without hit bars;
        // lastSystemtime is refreshed so extrapolation restarts from the moment play resumes.
        if (mPaused) {
            int now = (int) pauseTime;
            List<PitchSegment> data = mScoreCriteria.collectOverlapping(now - TIME_PLAYED_WIDTH, now - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH);
            if (data == null || data.size() == 0) {
                return;
            }
            glDrawMusicHz(gl, getBuffer(data, now), data.size() * 4, false);
            lastDrawTime = now;
            lastSystemtime = System.currentTimeMillis();
            return;
        }

        // Playback time may move in coarse steps; while it repeats, the wall-clock time since it
        // last changed is added. Example: the player reports 5000 for several frames and 40 ms
        // have passed, so 5040 is drawn while lastDrawTime keeps 5000.
        int now = mFetcher.getPlaybackTime();
        if (lastDrawTime != now) {
            lastDrawTime = now;
            lastSystemtime = System.currentTimeMillis();
        } else if (lastSystemtime > 0) {
            now += System.currentTimeMillis() - lastSystemtime;
        }
        // Checked before drawing, so the crossing frame still draws; after that, mEnd makes later
        // frames return early and toEnd fires once per run.
        mEnd = toEnd(now);
        List<PitchSegment> data = mScoreCriteria.collectOverlapping(now - TIME_PLAYED_WIDTH, now - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH);
        if (data == null || data.size() == 0) {
            return;
        }
        glDrawMusicHz(gl, getBuffer(data, now), data.size() * 4, false);


        // Works on a snapshot because the sampler thread edits the records while this thread
        // draws.
        List<String> hitData = mHitCalculator.copyRecords();
        if (hitData == null || hitData.size() == 0) {
            return;
        }
        try {
            glDrawMusicHz(gl, getHitBuffer(hitData, now), hitData.size() * 4, true);
        } catch (ConcurrentModificationException ignored) {
        }
    }

    // Treats the song as over 64 ms after the last note has scrolled fully left of the time line
    // (last end + 1000 + 64). It then posts close to the UI thread and sends onReset with the
    // current line index.
    private boolean toEnd(int now) {

        if (now >= mScoreCriteria.getLastSegment().endTime + TIME_PLAYED_WIDTH + 64) {

            post(new Runnable() {
                @Override
                public void run() {
                    close();
                }
            });

            notifySoundListeners(new SoundEvent() {
                @Override
                public void dispatchTo(SoundListener l) {
                    l.onReset(mLineCalculator.findLineIndex(now));
                }
            });
            return true;
        }
        return false;
    }

    // Maximum reachable score, 100 per counted lyric line, from ScoreRecorder.
    public float getTotalScore() {
        if (mScoreSingleLineRecorder != null) {
            return mScoreSingleLineRecorder.getTotalScore2();
        }
        return 0;
    }

    // Sum of stored line scores, capped at the total.
    public float getUserScore() {
        if (mScoreSingleLineRecorder != null) {
            return mScoreSingleLineRecorder.getUserScore2();
        }
        return 0;
    }

    // ImmediateSoundListener instances (HitCalculator) are called right away on the caller's
    // thread, so hit records change in step with sampling; all others are bundled into one
    // Runnable posted to the UI thread because they touch views.
    private void notifySoundListeners(SoundEvent soundEvent) {
        if (mSoundListener == null || mSoundListener.size() == 0) {
            return;
        }
        List<Runnable> runner = new ArrayList<>();
        for (final SoundListener l : mSoundListener) {
            if (l instanceof ImmediateSoundListener) {
                soundEvent.dispatchTo(l);
            } else {
                runner.add(new Runnable() {
                    @Override
                    public void run() {
                        soundEvent.dispatchTo(l);
                    }
                });
            }
        }
        if (runner.size() > 0) {
            post(new Runnable() {
                @Override
                public void run() {
                    for (Runnable r : runner) {
                        r.run();
                    }
                }
            });
        }
    }

    // Posts one Runnable to the UI thread that dispatches the event to every ScoreListener in
    // registration order.
    private void notifyScoreListeners(ScoreEvent scoreEvent) {
        if (mSoundListener == null || mSoundListener.size() == 0) {
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                for (final ScoreListener l : mScoreListener) {
                    scoreEvent.dispatchTo(l);
                }
            }
        });
    }

    // Starts the sampler thread after one second, and only if that Thread object has never been
    // started; once a run ended, reset or seekTo must supply a new thread before start does
    // anything.
    @SuppressWarnings("unused")
    public void start() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mScoreThread.getState() == Thread.State.NEW) {
                    mScoreThread.start();
                }
            }
        }, 1000);
    }

    private boolean isClosed = false;

    // Marks the view closed so reStart is ignored, stops scoring through reset and fades this view
    // and the ball container to transparent; show clears the flag.
    @Deprecated
    public void close() {
        isClosed = true;
        reset();

        mAnimatorHelper.play2(
                new AnimProperty("alpha", getAlpha(), 0f));
        if (floatBallHelper != null) {
            floatBallHelper.play2(
                    new AnimProperty("alpha", getAlpha(), 0f));
        }

    }

    // Fades out without stopping scoring or setting the closed flag.
    public void hide() {
        mAnimatorHelper.play2(
                new AnimProperty("alpha", getAlpha(), 0f));
        if (floatBallHelper != null) {
            floatBallHelper.play2(
                    new AnimProperty("alpha", getAlpha(), 0f));
        }
    }

    // Clears the closed flag, fades in and schedules the sampler; start does nothing if the
    // current thread was already started.
    public void show() {
        isClosed = false;
        mAnimatorHelper.play2(
                new AnimProperty("alpha", getAlpha(), 1f));
        if (floatBallHelper != null) {
            floatBallHelper.play2(
                    new AnimProperty("alpha", getAlpha(), 1f));
        }
        start();
    }

    // Any alpha above 0 counts, including mid-fade.
    public boolean isVisible() {
        return getAlpha() > 0;
    }

    // Clears user scores (the restored duet scores are read back), replaces the sampler through
    // reset and starts it again; ignored after close until show is called.
    public void reStart() {
        if (isClosed) {
            return;
        }
        mScoreSingleLineRecorder.restart();
        reset();
        start();
    }


    // Freezes drawing at the last raw playback time the renderer saw; the sampler keeps running
    // and scoring.
    @SuppressWarnings("unused")
    public void pause() {
        pauseTime = lastDrawTime;
        mPaused = true;
    }

    // Resumes live drawing; scores gathered while paused are kept.
    public void play() {
        mPaused = false;
    }

    // Freezes drawing, clears hit bars and swaps in a sampler that idles until playback reaches
    // to, so samples taken before the player has jumped are not scored. Scores of RIGHT-side lines
    // from the line at to onward are dropped. Listeners get line end, reset and a NULL hit with
    // score -1. Drawing stays frozen until play.
    public void seekTo(final long to) {

        Logger.log("onDrawFrame.seekTo:" + to);

        pause();
        mHitCalculator.reset2();

        // The old calculator leaves its loop when it next checks its flag; it is not joined.
        mScoreCalculator.stop();
        mScoreCalculator = new ScoreCalculator();
        mScoreCalculator.requestSeek((int) to);
        mScoreSingleLineRecorder.discardFromTime((int) to);
        mScoreThread = new Thread(mScoreCalculator);

        // Back to on-demand rendering until the new sampler's run switches to continuous.
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        start();
        notifySoundListeners(new SoundEvent() {
            @Override
            public void dispatchTo(SoundListener o) {
                o.onLineEnd(-1);
            }
        });

        notifySoundListeners(new SoundEvent() {
            @Override
            public void dispatchTo(SoundListener o) {
                o.onReset(-1);
            }
        });

        notifyScoreListeners(new ScoreEvent() {
            @Override
            public void dispatchTo(ScoreListener l) {
                l.onHit(ScoreListener.HitLevel.NULL, 0, -1.f);
            }
        });
    }

    // Same teardown as seekTo without the pending seek or score discard: new calculator and
    // thread, hit bars cleared, on-demand rendering, and end, reset and NULL-hit events. Returns
    // before touching anything if no data was attached.
    public void reset() {

        if (mScoreCriteria == null) {
            return;
        }
        mScoreCalculator.stop();
        mScoreCalculator = new ScoreCalculator();
        mScoreThread = new Thread(mScoreCalculator);

        mHitCalculator.reset2();
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        notifySoundListeners(new SoundEvent() {
            @Override
            public void dispatchTo(SoundListener l) {
                l.onLineEnd(-1);
            }
        });

        notifySoundListeners(new SoundEvent() {
            @Override
            public void dispatchTo(SoundListener l) {
                l.onReset(-1);
            }
        });

        notifyScoreListeners(new ScoreEvent() {
            @Override
            public void dispatchTo(ScoreListener l) {
                l.onHit(ScoreListener.HitLevel.NULL, 0, -1.f);
            }
        });
    }

    // Stops the sampler loop and drops the lyric and all listeners.
    public void onDestroy() {
        mScoreCalculator.stop();
        mLyric = null;
        mScoreListener.clear();
        mSoundListener.clear();
    }


    // Builds the surface, cover and background band, then posts prepareWidghts so the overlay
    // children are created after the constructor returns. The band's offset and height are the
    // title and view heights scaled by bitmap height over screen width: a 1080 px screen, 100 px
    // title, 300 px view and 1920 px tall bitmap give row 177 and 533 rows.
    private void prepareSurface() {
        mSurfaceView = new GLSurfaceView(getContext());
        // copy yields a mutable ARGB_8888 bitmap for cropping and the GL upload.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), SCOREVIEW_BG).copy(Bitmap.Config.ARGB_8888, true);
        int width = DensityUtils.getScreenWidth(getContext());
        float scoreViewTitleHeight = getResources().getDimension(R.dimen.scoreview_title_height);
        float scoreViewHeight = getResources().getDimension(R.dimen.scoreview_height);
        int y = (int) ((scoreViewTitleHeight / width) * bitmap.getHeight());
        int height = (int) ((scoreViewHeight / width) * bitmap.getHeight());
        backgroudBp = Bitmap.createBitmap(bitmap, 0, y, bitmap.getWidth(), height);
        mSurfaceView.setBackground(new BitmapDrawable(backgroudBp));
        cover = new View(getContext());
        cover.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        cover.setBackground(new BitmapDrawable(backgroudBp));
        cover.setVisibility(View.INVISIBLE);
        mSurfaceView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mSurfaceView);
        addView(cover);
        // An 8-bit alpha channel plus a TRANSPARENT holder format let undrawn parts of the surface
        // show what lies beneath; setZOrderOnTop places the surface above the window's views.
        mSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        mSurfaceView.getHolder().setFormat(PixelFormat.TRANSPARENT);// surfaceView透明设置
        mSurfaceView.setZOrderOnTop(true);
        mSurfaceView.setZOrderMediaOverlay(true);
        //添加render
        mSurfaceView.setRenderer(this);
        /**描述：  该函数用来设置渲染模式
         * GLSurfaceView.RENDERMODE_WHEN_DIRTY:只有在绘制数据改变时才绘制view
         * GLSurfaceView.RENDERMODE_CONTINUOUSLY:连续渲染，不停刷新重绘 */
        mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        // The surface starts GONE, so nothing from onDrawFrame appears until its visibility
        // changes.
        mSurfaceView.setVisibility(GONE);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                prepareWidghts();
            }
        }, 0);
    }

    // Shows the background copy over the surface.
    public void surfaceGone() {
        if (cover != null) {
            cover.setVisibility(VISIBLE);
        }
    }

    // Ignores null or empty note data. Order matters: lyric and criteria must be set before
    // buildLineInfos reads them, sentenceMode before restoreFromJson, which returns early outside
    // duet mode, and scaled pitches are derived last. json has the shape getSentenceScore writes.
    public void attachData(ScoreCriteria scoreCriteria, Lyric lyric, boolean isDuet, String json) {
        Logger.log("attachData:" + scoreCriteria);
        Logger.log("attachData:" + isDuet);
        if (scoreCriteria == null || scoreCriteria.segments == null || scoreCriteria.segments.size() == 0) {
            return;
        }
        mScoreCriteria = scoreCriteria;
        mLyric = lyric;
        // Line changes go to the current ScoreCalculator for combo updates; this link is set only
        // here.
        mLineCalculator.setListener(mScoreCalculator);
        mLineCalculator.buildLineInfos();
        mLineCalculator.sentenceMode = isDuet;
        mScoreSingleLineRecorder.restoreFromJson(json);
        correctionMusicScoreCriteria(mScoreCriteria);
        notifyScoreListeners(new ScoreEvent() {
            @Override
            public void dispatchTo(ScoreListener curr) {
                curr.onScoreTextChanged(0, "");
            }
        });


    }

    // Returns the attached notes with their scaled pitches filled in.
    public ScoreCriteria getData() {
        return mScoreCriteria;
    }


    // Adds overlay children in dependency order (dividers and time line first, since later layout
    // rules refer to their ids), then registers them as listeners by id. Time line, glow and ball
    // take their sizes from this view's width and height at the moment they are built.
    // floatBallHelper exists only from here on, hence the null checks.
    final void prepareWidghts() {
        addView(new TopLineView(getContext()));
        addView(new BottomLineView(getContext()));
        addView(new TimeLineView(getContext()));
        addView(new HitGlowView(getContext()));
        addView(new PitchBallView(getContext()));
        addView(new AddedScoreView(getContext()));
        addView(new LevelImageView(getContext()));
        addView(new ComboView(getContext()));

        addSoundListener((SoundListener) findViewById(ID_TIME_LINE));
        addSoundListener((SoundListener) findViewById(ID_FADING_BG));
        addSoundListener((SoundListener) findViewById(ID_FLOATING_BALL_CONTAINER));
        addSoundListener(mHitCalculator);

        addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_SCORE_NUMBER));
        addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_TIP));
        addScoreListener((ScoreListener) findViewById(ID_ACHIEVEMENT_COUNT_CONTAINNER));
        floatBallHelper = new AnimatorHelper(findViewById(ID_FLOATING_BALL_CONTAINER), TIME_ACHIEVEMENT_SHOWING);
    }

    // Scans every note for the lowest and highest raw pitch, seeded from the first note.
    private HzRange getMinAndMaxHz(ScoreCriteria criteria) {
        HzRange range = new HzRange(criteria.getFirstSegment().getPitch(), criteria.getFirstSegment().getPitch());
        for (PitchSegment segment : criteria.getSegments()) {
            range.minHz = segment.getPitch() < range.minHz ? segment.getPitch() : range.minHz;
            range.maxHz = segment.getPitch() > range.maxHz ? segment.getPitch() : range.maxHz;
        }
        return range;
    }

    // Example: raw pitches 50..70 span 20, leaving (36 − 20) / 2 = 8 rows of margin, so
    // mRelativeScaleDelta = 42 and the notes land on rows 8..28. correctionMicScale subtracts the
    // same delta so the ball lines up with the notes.
    private void correctionMusicScoreCriteria(ScoreCriteria criteria) {
        mScaleInterval = getMinAndMaxHz(criteria);
        // 将音高范围居中到MUSIC_STEP_COUNT行内
        mRelativeScaleDelta = mScaleInterval.minHz - (MUSIC_STEP_COUNT - (mScaleInterval.maxHz - mScaleInterval.minHz)) / 2;
        for (PitchSegment segment : criteria.getSegments()) {
            segment.setScaledPitch(segment.getPitch() - mRelativeScaleDelta);
        }
    }

    // Reads an asset with one note per line as integer start, duration and pitch, separated by
    // single whitespace characters; end is start + duration. An IOException stops reading and
    // returns what was collected, while a malformed number throws out of the method.
    public static ScoreCriteria readTestFile(Context context, String fileName) {
        ScoreCriteria criteria = new ScoreCriteria();
        try {
            InputStream stream = context.getResources().getAssets().open(fileName);
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String line;
            // 每行: 开始时间 时长 音高
            while ((line = reader.readLine()) != null) {
                String[] fields = line.split("\\s");
                int startTime = Integer.parseInt(fields[0]);
                int endTime = Integer.parseInt(fields[1]) + startTime;
                int pitch = Integer.parseInt(fields[2]);
                criteria.addSegment(new PitchSegment(startTime, endTime, pitch));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return criteria;
    }

    // Same line format, but malformed lines are skipped and every note is shifted by a correction
    // chosen from the first line: gap = referenceTime − first start; 1..179 ms gives gap + 50, 0
    // or less gives 0, 180 or more keeps 180. Example: referenceTime 1100 and start 1000 give gap
    // 100 and a shift of 150. If the first line fails to parse, 180 applies.
    public static ScoreCriteria parse(String content, long referenceTime) {
        ScoreCriteria criteria = new ScoreCriteria();
        try {
            BufferedReader reader = new BufferedReader(new StringReader(content));
            int lineCount = 0;
            int correction = CORRECTION_TIME;
            String line;
            while ((line = reader.readLine()) != null) {
                lineCount++;
                String[] fields = line.split("\\s");
                try {
                    int startTime = Integer.parseInt(fields[0]);
                    int endTime = Integer.parseInt(fields[1]) + startTime;
                    int pitch = Integer.parseInt(fields[2]);
                    if (lineCount == 1) {
                        int gap = (int) (referenceTime - startTime);
                        if (gap > 0 && gap < correction) {
                            correction = gap + 50;
                        } else if (gap <= 0) {
                            correction = 0;
                        }
                        Logger.log("修正时间:" + correction);
                    }
                    criteria.addSegment(new PitchSegment(startTime + correction, endTime + correction, pitch));
                } catch (Exception ignored) {
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return criteria;
    }

    // Marker type: notifySoundListeners calls these synchronously instead of through the UI
    // thread.
    private interface ImmediateSoundListener extends SoundListener {
    }

    interface SoundEvent {
        void dispatchTo(SoundListener o);
    }

    interface ScoreEvent {
        void dispatchTo(ScoreListener l);
    }

    // onLineStart, onPitchSample and onLineEnd receive the sample's playback time in ms (or -1
    // from reset and seekTo) despite the parameter name; onPitchSample's pitch is the chart row
    // from correctionMicScale, 0 for silence. onReset gets a line index or -1.
    interface SoundListener {
        void onLineStart(int line);

        void onPitchSample(int line, float pitch);

        void onLineEnd(int line);

        void onReset(int line);
    }

    // Playback time in ms is read by the render and sampler threads; the mic pitch, 0 meaning
    // none, only by the sampler.
    public interface PlaybackSource {
        int getPlaybackTime();

        int getMicPitch();
    }

    public interface ScoreListener {
        void onScoreChanged(float userScore, float totalScore);

        void onScoreTextChanged(float percent, String desc);

        void onGradeChanged(Grade grade);

        /**
         * investment is the streak (1 for per-sample hits, 0 with the reset sentinel); score is
         * points, -1 for the sentinel.
         */
        void onHit(HitLevel hitLevel, int investment, float score);

        enum Grade {
            /**
             * rank orders grades so ScoreRecorder announces only upgrades.
             */
            SSS(7), SS(6), S(5), A(4), B(3), C(2), D(1), NULL(0);

            public int rank;

            Grade(int score) {
                rank = score;
            }
        }


        enum HitLevel {NULL, BAD, GOOD, GREAT, PERFECT,}

    }

    // One target note: start and end in ms, raw pitch, and scaledPitch, its chart row set by
    // correctionMusicScoreCriteria.
    public static class PitchSegment {
        private int startTime;
        int endTime;
        int pitch;
        private int scaledPitch;

        public PitchSegment(int startTime, int endTime, int pitch) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.pitch = pitch;
        }

        public int getPitch() {
            return pitch;
        }

        private void setPitch(int pitch) {
            this.pitch = pitch;
        }

        public int getScaledPitch() {
            return scaledPitch;
        }

        private void setScaledPitch(int scaledPitch) {
            this.scaledPitch = scaledPitch;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getEndTime() {
            return endTime;
        }
    }

    // Notes plus a cursor remembering the last looked-up position, shared by the render thread
    // (collectOverlapping) and the sampler (getSegmentAtTime); cursor users are synchronized.
    // Notes must be in ascending time order, since the cursor search only moves forward.
    public static class ScoreCriteria {
        private int cursor = 0;

        private synchronized void resetCursor() {
            cursor = 0;
        }

        public void addSegment(PitchSegment segment) {
            this.segments.add(segment);
        }

        /**
         * Throws for an out-of-range index; null only when there are no notes.
         */
        private PitchSegment getSegmentByIndex(int index) {
            if (isEmpty()) {
                return null;
            }
            return segments.get(index);
        }

        private boolean isEmpty() {
            return segments == null || segments.size() == 0;
        }

        public PitchSegment getLastSegment() {
            return getSegmentByIndex(segments.size() - 1);
        }

        private PitchSegment getFirstSegment() {
            return getSegmentByIndex(0);
        }

        /**
         * Moves the cursor forward to the first note ending at or after time. A time before the
         * current note leaves it unchanged, which is why each sampler run calls resetCursor.
         * Returning early for times past the last end keeps ++cursor in range. In a gap between
         * notes the cursor stops at the next note, so getSegmentAtTime returns null there.
         */
        private synchronized void seekCursor(int time) {
            if (time < 0) {
                cursor = 0;
                return;
            }
            if (time > segments.get(segments.size() - 1).endTime) {
                cursor = segments.size() - 1;
                return;
            }

            PitchSegment curr = segments.get(cursor);

            if (time >= curr.startTime && time <= curr.endTime) {
                return;
            }

            PitchSegment next;
            if (time > curr.endTime) {
                do {
                    next = segments.get(++cursor);
                } while (cursor <= segments.size() - 1 && time > next.endTime);
            }
        }

        /**
         * Inclusive test: false only when the note ends before the range starts; touching ends
         * count, so a note 900..1000 overlaps the range 1000..2000.
         */
        private boolean overlaps(int rangeStart, int rangeEnd, int segmentStart, int segmentEnd) {
            if (segmentStart < rangeStart && segmentEnd < rangeStart) {
                return false;
            }
            return segmentStart <= rangeEnd || segmentEnd <= rangeEnd;
        }

        /**
         * Collects notes strictly overlapping (start, end): a forward pass from the cursor until a
         * note starts after end, then a backward pass until a note ends before start, catching
         * earlier notes the forward-only cursor skipped. Null when there are no notes, an empty
         * list when nothing overlaps.
         */
        private synchronized List<PitchSegment> collectOverlapping(int start, int end) {
            if (isEmpty()) {
                return null;
            }
            seekCursor(start);
            List<PitchSegment> result = new ArrayList<>();
            for (int i = cursor; i < segments.size(); i++) {
                PitchSegment next = segments.get(i);
                if (next.startTime > end) {
                    break;
                }

                if ((next.startTime < end) && (next.endTime > start)) {
                    result.add(next);
                }
            }
            PitchSegment pre;
            for (int i = cursor; i >= 0; i--) {
                pre = segments.get(i);

                if (pre.endTime < start) {
                    break;
                }


                if ((pre.startTime < end) && (pre.endTime > start)) {
                    result.add(pre);
                }
            }

            return result;
        }

        /**
         * Bounds are inclusive, so at a shared boundary the earlier note wins.
         */
        public synchronized PitchSegment getSegmentAtTime(int time) {
            if (isEmpty()) {
                return null;
            }
            seekCursor(time);
            if (time >= segments.get(cursor).startTime && time <= segments.get(cursor).endTime) {
                return segments.get(cursor);
            }
            return null;
        }

        /**
         * Linear scan by time that leaves the cursor alone; inclusive bounds, first match wins.
         */
        public PitchSegment getSegmentAtPitch(float time) {
            for (PitchSegment segment : segments) {
                if (time >= segment.startTime && time <= segment.endTime) {
                    return segment;
                }
            }
            return null;
        }

        /**
         * Linear scan with the inclusive overlaps test; empty list, never null. A note straddling
         * two lyric lines counts for both.
         */
        public List<PitchSegment> getOverlappingSegments(int start, int end) {
            List<PitchSegment> result = new ArrayList<>();
            if (isEmpty()) {
                return result;
            }
            for (PitchSegment segment : segments) {
                if (overlaps(start, end, segment.startTime, segment.endTime)) {
                    result.add(segment);
                }
            }
            return result;
        }

        private List<PitchSegment> segments = new ArrayList<>();

        @Override
        public String toString() {
            return "MusicScaleScoreCriteria{" +
                    "datas=" + segments +
                    '}';
        }

        @Override
        protected Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        public List<PitchSegment> getSegments() {
            return segments;
        }
    }


    // One property for AnimatorHelper.play2: the View property name and keyframes. Repeat settings
    // default to a single play.
    public static class AnimProperty {
        String name;
        int repeatMode, repeatCount;
        Object[] values;

        public AnimProperty(String name, Object... values) {
            this.name = name;
            // With repeatCount 0 the animation plays once and the mode has no effect.
            this.repeatMode = ValueAnimator.REVERSE;
            this.repeatCount = 0;
            this.values = values;
        }

        public AnimProperty setRepeatMode(int repeatMode) {
            this.repeatMode = repeatMode;
            return this;
        }

        public AnimProperty setRepeatCount(int repeatCount) {
            this.repeatCount = repeatCount;
            return this;
        }

    }

    // No-op AnimatorListener so subclasses override only what they need.
    public abstract static class SimpleAnimatorListener implements Animator.AnimatorListener {
        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }


    // Runs a set of ObjectAnimators on one target together, replacing any set it ran before. With
    // a positive repeatDelay it also listens for the set's end and, repeatDelay ms later, runs
    // endAction, which the pop-ups use to hide. Its Handler binds to the Looper of the
    // constructing thread, here the UI thread.
    public static class AnimatorHelper extends SimpleAnimatorListener implements Runnable {
        public static final String TYPE_ALPHA = "alpha";
        public static final String TYPE_TRANSLATE_X = "translationX";
        public static final String TYPE_TRANSLATE_Y = "translationY";
        public static final String TYPE_SCALE_X = "scaleX";
        public static final String TYPE_SCALE_Y = "scaleY";
        public static final String TYPE_ROTATE = "rotation";
        public static final String TYPE_ROTATE_X = "rotationX";
        public static final String TYPE_ROTATE_Y = "rotationY";


        private Object target;
        private int duration;

        private Handler handler = new Handler();
        private Animator.AnimatorListener listener;
        private Interpolator interpolator;
        private AnimatorSet animatorSet;
        private Map<String, ObjectAnimator> animators = new HashMap<>();
        private Runnable endAction;
        private int repeatDelay;

        public AnimatorHelper(Object target, int duration) {
            this.target = target;
            this.duration = duration;
        }

        /**
         * repeatDelay > 0 makes the helper listen for each set's end and run endAction that many
         * ms later, so endAction must then be non-null.
         */
        public AnimatorHelper(Object target, int duration, int repeatDelay, Runnable endAction) {
            this.target = target;
            this.duration = duration;
            this.repeatDelay = repeatDelay;
            this.endAction = endAction;
        }

        public int getDuration() {
            return duration;
        }

        @SuppressWarnings("unused")
        public void setDuration(int duration) {
            this.duration = duration;
        }

        /**
         * Only registered when repeatDelay > 0; schedules run after that delay.
         */
        @Override
        public void onAnimationEnd(Animator animation) {
            handler.postDelayed(this, repeatDelay);
        }

        /**
         * Runs endAction and detaches listeners from the finished set so a later cancel does not
         * call back.
         */
        @Override
        public void run() {
            endAction.run();
            animatorSet.removeAllListeners();
        }


        public AnimatorHelper setListener(Animator.AnimatorListener listener) {
            this.listener = listener;
            return this;
        }

        public AnimatorHelper setInterpolator(Interpolator interpolator) {
            this.interpolator = interpolator;
            return this;
        }

        /**
         * Cancels the previous set (listeners removed first so the cancel fires no end callback)
         * and any pending endAction, then builds animators for this call's properties only.
         * Example: new AnimProperty("alpha", 0.4f, 1f) animates alpha from 0.4 to 1 over duration.
         */
        public void play2(AnimProperty... values) {
            if (values == null || values.length == 0) {
                return;
            }

            if (animatorSet != null) {
                animatorSet.removeAllListeners();
                animatorSet.cancel();
            }

            animatorSet = new AnimatorSet();
            if (listener != null) {
                animatorSet.addListener(listener);
            }
            if (repeatDelay > 0) {
                animatorSet.addListener(this);
            }
            handler.removeCallbacks(this);

            animators.clear();

            for (AnimProperty value : values) {
                if (value.values == null || value.values.length == 0) {
                    continue;
                }
                ObjectAnimator animator = getOrCreateAnimator(value.name);
                animator.setRepeatMode(value.repeatMode);
                animator.setRepeatCount(value.repeatCount);

                // The first keyframe's type decides: Float keyframes go to setFloatValues, Integer
                // to setIntValues, and other types get no values; later keyframes are parsed from
                // their text.
                Class<?> type = value.values[0].getClass();

                if (type == float.class || type == Float.class) {
                    float[] args = new float[value.values.length];
                    for (int i = 0; i < value.values.length; i++) {
                        args[i] = Float.parseFloat(String.valueOf(value.values[i]));
                    }
                    animator.setFloatValues(args);
                } else if (type == int.class || type == Integer.class) {
                    int[] args = new int[value.values.length];
                    for (int i = 0; i < value.values.length; i++) {
                        args[i] = Integer.parseInt(String.valueOf(value.values[i]));
                    }
                    animator.setIntValues(args);
                }
            }
            startAnimators();

        }


        /**
         * Plays every animator together via the first one's Builder; the set's target, duration
         * and interpolator override per-animator settings.
         */
        private void startAnimators() {
            List<Animator> animatorList = new ArrayList<>();
            for (ObjectAnimator animator : animators.values()) {
                animatorList.add(animator);
            }


            AnimatorSet.Builder beginTimingSet = null;
            for (int i = 0; i < animatorList.size(); i++) {
                if (i == 0) {
                    beginTimingSet = animatorSet.play(animatorList.get(0));
                } else {
                    beginTimingSet.with(animatorList.get(i));
                }
            }

            animatorSet.setTarget(target);
            animatorSet.setDuration(duration);
            animatorSet.setInterpolator(interpolator);

            animatorSet.start();
        }


        /**
         * play2 clears the map first, so each call gets fresh animators.
         */
        private ObjectAnimator getOrCreateAnimator(String propertyName) {

            if (!animators.containsKey(propertyName)) {
                ObjectAnimator animator = new ObjectAnimator();
                animator.setPropertyName(propertyName);
                animator.setDuration(duration);
                animators.put(propertyName, animator);
            }
            return animators.get(propertyName);
        }

        /**
         * Casts target, so it fails for a non-View target.
         */
        public View getTargetView() {
            return (View) target;
        }

    }


    // Receives the index of the line just left whenever LineCalculator detects a change.
    private interface LineChangeListener {
        void onLineChanged(int time);
    }

    // Body of the sampler thread and the line-change sink. Each run resets the note cursor,
    // switches to continuous rendering and clears mEnd, then scores one sample per ≥100 ms of
    // playback until stopped or playback passes the last note end + 1000 ms. isSinging and
    // lastSegment carry the open hit bar between samples.
    class ScoreCalculator implements LineChangeListener, Runnable {
        private int lastSampleTime = 0;
        private boolean stopped = false;
        private int pendingSeek = -1;
        private boolean isSinging;

        private ScoreCalculator() {
        }

        /**
         * Samples are ignored until playback reaches seekTo; the request is dropped at the first
         * sample at or past it.
         */
        private void requestSeek(int seekTo) {
            pendingSeek = seekTo;
        }

        /**
         * Only sets a flag; the loop exits at its next check and this calculator is not reused.
         */
        private void stop() {
            stopped = true;
        }

        @Override
        public void run() {
            if (mScoreCriteria != null) {
                mScoreCriteria.resetCursor();
            }
            // Called from the sampler thread; rendering stays continuous until reset or seekTo
            // switch it back.
            mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
            mEnd = false;
            while (!stopped) {
                if (mFetcher == null || mScoreCriteria == null) {
                    continue;
                }
                int now = mFetcher.getPlaybackTime();

                // While waiting for a seek, lastSampleTime is zeroed so the first sample after the
                // jump only sets the reference time and no elapsed span bridges the jump.
                if (pendingSeek != -1 && now < pendingSeek) {
                    lastSampleTime = 0;
                    continue;
                } else {
                    pendingSeek = -1;
                }
                // The run, and with it the thread, ends here; start alone cannot revive it.
                if (now > mScoreCriteria.getLastSegment().endTime + TIME_PLAYED_WIDTH) {
                    return;
                }

                // elapsed weights the score: a 200 ms gap earns twice what a 100 ms gap does.
                int elapsed = now - lastSampleTime;

                // Also covers playback standing still or going backwards: elapsed stays below 100
                // and the loop just sleeps.
                if (elapsed < TIME_SCORE_SAMPLING) {
                    SystemClock.sleep(50);
                    continue;
                }

                // The first sample of a run only sets the reference time.
                if (lastSampleTime == 0) {
                    lastSampleTime = now;
                    continue;
                }

                // Called for its side effects: moving to a new line triggers onLineChanged for the
                // combo, and passing the last line posts the final score.
                mLineCalculator.findLineIndex(now);
                processSample(now, elapsed);
                lastSampleTime = now;
            }


        }

        /**
         * Note of the previous sample, used to split hit bars at note changes.
         */
        PitchSegment lastSegment;

        /**
         * Silence before the first note is ignored. The chart row goes to every sound listener
         * first, so HitCalculator extends the open bar before any end. A bar opens when a sample
         * scores above zero and closes when a sample scores zero, falls outside any note or
         * reaches another note; singing in tune across two adjacent notes gives end then start in
         * one sample, splitting the bar.
         */
        private void processSample(final int time, int elapsed) {

            if (time <= mScoreCriteria.getFirstSegment().startTime) {
                return;
            }

            // Raw mic pitch, still including pitchDelta; computeScore and correctionMicScale
            // subtract it.
            final float pitch = mFetcher.getMicPitch();
            final PitchSegment pitchData = mScoreCriteria.getSegmentAtTime(time);

            final float result = correctionMicScale(time, pitch);

            // calc here for drawing pitch ball

            notifySoundListeners(new SoundEvent() {
                @Override
                public void dispatchTo(SoundListener o) {
                    o.onPitchSample(time, result);
                }
            });


            if (pitchData == null) {

                if (!isSinging) {
                    return;
                }

                notifySoundListeners(new SoundEvent() {
                    @Override
                    public void dispatchTo(SoundListener o) {
                        o.onLineEnd(time);
                    }
                });

                isSinging = false;
                return;

            } else {

                if (isSinging) {
                    if (pitchData != lastSegment) {
                        notifySoundListeners(new SoundEvent() {
                            @Override
                            public void dispatchTo(SoundListener o) {
                                o.onLineEnd(time);
                            }
                        });
                        isSinging = false;
                    }
                }
                lastSegment = pitchData;
            }

            // Scores the raw pitch; the ball row computed above does not affect it.
            float hit = computeScore(time, pitchData, elapsed, pitch);

            if (hit == 0) {
                if (!isSinging) {
                    return;
                }

                isSinging = false;

                notifySoundListeners(new SoundEvent() {
                    @Override
                    public void dispatchTo(SoundListener o) {
                        o.onLineEnd(time);
                    }
                });

                return;
            }

            if (isSinging) {
                // Already inside an open bar: nothing more to send for this sample.
                return;
            }

            isSinging = true;

            notifySoundListeners(new SoundEvent() {
                @Override
                public void dispatchTo(SoundListener o) {
                    o.onLineStart(time);
                }
            });

        }

        /**
         * Compares pitch classes circularly, so octave errors cost nothing: a note 60 (class 0)
         * and mic 71 (class 11) give diff 11, then min(11, 1) = 1. Points are the line's unit ×
         * elapsed × 1.5; with 2000 ms of notes the unit is 0.05, so a 100 ms in-tune sample earns
         * 7.5. Only RIGHT-side lines (every line outside duet mode) store points and announce a
         * PERFECT hit with streak 1.
         */
        private float computeScore(int time, PitchSegment pitchData, int elapsed, float pitch) {
            float song = pitchData.getPitch() % 12;
            float user = (pitch - pitchDelta) % 12;

            float diff = Math.abs(song - user);
            diff = Math.min(diff, 12 - diff);

            int lineIndex = mLineCalculator.findLineIndex(time);

            float unit = mLineCalculator.getScoreUnit(lineIndex);

            float score = unit * elapsed;
            score *= 1.5f;
            // Both tolerance branches keep the full value; only a diff of 3 × 0.666 = 1.998 or
            // more zeroes it.
            if (diff < SCORE_PRICISION) {
                score *= 1.f;
            } else if (diff < 2 * SCORE_PRICISION || diff < 3 * SCORE_PRICISION) {
                score *= 1.f;
            } else {
                score = 0;
            }


            // Pitch 0 means no detected voice and never scores, although it would otherwise match
            // pitch class 0.
            if (pitch == 0) {
                score = 0;
            }

            if (score > 0) {
                if (mLineCalculator.getLineAlignment(lineIndex) == LyricLine.LyricSide.RIGHT) {
                    mScoreSingleLineRecorder.addScore(lineIndex, score);

                    final float finalScore = score;
                    notifyScoreListeners(new ScoreEvent() {
                        @Override
                        public void dispatchTo(ScoreListener o) {
                            o.onHit(ScoreListener.HitLevel.PERFECT, 1, finalScore);
                        }
                    });
                }
            }

            return score;
        }

        /**
         * lineIndex is the line just finished; its combo is updated only for RIGHT-side lines with
         * a positive unit, and getScoreUnit gives 0 for an unknown line.
         */
        @Override
        public void onLineChanged(final int lineIndex) {

            if (mLineCalculator.getLineAlignment(lineIndex) == LyricLine.LyricSide.RIGHT) {
                if (mLineCalculator.getScoreUnit(lineIndex) > 0) {
                    mScoreSingleLineRecorder.updateCombo(lineIndex);
                }
            }

        }
    }

    private class HzRange {
        private int minHz, maxHz;


        private HzRange(int minHz, int maxHz) {
            this.minHz = minHz;
            this.maxHz = maxHz;
        }
    }

    // mScaleInterval holds the raw pitch range; mRelativeScaleDelta is subtracted from a raw pitch
    // to get its chart row.
    private HzRange mScaleInterval;
    private int mRelativeScaleDelta;

    // Maps the mic pitch to a chart row for the ball. Outside notes the row is the adjusted pitch
    // modulo 36. Inside a note only the pitch-class gap delta counts, keeping the ball on the
    // note's octave: within about 2 semitones it sits delta/6 off the note row, otherwise a full
    // delta. With delta 42 and note 62 (row 20): mic 63 gives ≈20.17, mic 50 gives 20, mic 66
    // gives 24.
    private float correctionMicScale(final int time, float systemHzForCurrentTime) {
        if (systemHzForCurrentTime == 0) {
            return 0;
        }
        // 麦克风校正
        float micHz = (systemHzForCurrentTime - pitchDelta);
        final PitchSegment pitch = mScoreCriteria.getSegmentAtTime(time);
        float result;
        if (pitch == null) {
            result = micHz % MUSIC_STEP_COUNT;
        } else {
            int hz = pitch.getPitch();
            float delta = Math.abs(hz % 12 - micHz % 12);
            float distanceToOctave;
            if (micHz >= hz) {
                distanceToOctave = hz + delta;
            } else {
                distanceToOctave = hz - delta;
            }
            if (delta > SCORE_PRICISION * 3) {
                result = distanceToOctave - mRelativeScaleDelta;
            } else {
                if (micHz >= hz) {
                    result = hz - mRelativeScaleDelta + delta / 3f / 2f;
                } else {
                    result = hz - mRelativeScaleDelta - delta / 3f / 2f;
                }
            }
        }

        return result;
    }

    // Subtracted from every mic reading before scoring and before mapping to a row.
    private int pitchDelta = 0;

    public void setPitchDelta(int delta) {
        Logger.log("PitchListener.OnChange:" + delta);
        this.pitchDelta = delta;
    }

    // Per-line windows and score units built from the lyric, plus the line being sung.
    // findLineIndex runs on the sampler, UI and, through HitCalculator's synchronous onReset path,
    // render threads, and reports line changes to the listener.
    class LineCalculator {
        private LineChangeListener listener;

        private LineCalculator() {
        }

        /**
         * Duet mode: when true each lyric line's own side decides whether it is scored.
         */
        private boolean sentenceMode;

        /**
         * Equals the line count once playback has passed the last line, so the final score
         * notification is sent only once.
         */
        private int currentLine = 0;

        private Map<Integer, LineInfo> lineInfos = new HashMap<>();

        private int findLineIndex(int time) {
            LineInfo currInfo;
            for (int i = 0; i < lineInfos.size(); i++) {
                currInfo = lineInfos.get(i);
                if (time < currInfo.endTime) {
                    if (currentLine != i) {
                        if (listener != null) {
                            listener.onLineChanged(currentLine >= lineInfos.size() ? lineInfos.size() - 1 :
                                    currentLine);
                        }
                    }
                    currentLine = i;
                    return currentLine;
                }
            }
            int size = lineInfos.size();
            if (currentLine != size && time > lineInfos.get(size - 1).endTime) {
                if (listener != null) {
                    listener.onLineChanged(currentLine);
                    notifyScoreListeners(new ScoreEvent() {
                        @Override
                        public void dispatchTo(ScoreListener l) {
                            l.onScoreChanged(mScoreSingleLineRecorder.getUserScore2(),
                                    mScoreSingleLineRecorder.getTotalScore2());
                        }
                    });
                }
                currentLine = size;
            }
            return size - 1;
        }

        /**
         * Outside duet mode every line is RIGHT; in duet mode the lyric line's own side is used,
         * so line must be a valid lyric index.
         */
        private LyricLine.LyricSide getLineAlignment(int line) {
            Logger.log("getPostByLine:" + line + "---" + (!sentenceMode ? "RIGHT" : "LEFT"));
            if (!sentenceMode) {
                return LyricLine.LyricSide.RIGHT;
            }
            return mLyric.getLines().get(line).getSide();
        }

        /**
         * Returns 0 instead of throwing when no info exists for the line.
         */
        private float getScoreUnit(int line) {
            try {
                return lineInfos.get(line).scoreUnit;
            } catch (Exception ignore) {
                return 0;
            }
        }

        public LineChangeListener getListener() {
            return listener;
        }

        public void setListener(LineChangeListener listener) {
            this.listener = listener;
        }

        /**
         * A line's window runs from its start to the earlier of its end + 1000 ms and the next
         * line's start: end 10000 with the next start at 10400 gives 10400, with 12000 gives
         * 11000. Needs mLyric and mScoreCriteria. Entries are keyed 0..n-1, which findLineIndex
         * relies on when it walks them by index.
         */
        public void buildLineInfos() {
            for (int i = 0; i < mLyric.getLines().size(); i++) {
                LineInfo currInfo = new LineInfo();
                currInfo.line = i;
                LyricLine currLine = mLyric.getLines().get(i);
                LyricLine nextLine;
                if (i == mLyric.getLines().size() - 1) {
                    nextLine = null;
                } else {
                    nextLine = mLyric.getLines().get(i + 1);
                }
                long endTime = currLine.getEnd().getTime() + 1000L;
                currInfo.startTime = currLine.getStartTime();


                if (nextLine != null) {
                    endTime = Math.min(endTime, nextLine.getStartTime());
                }
                currInfo.endTime = endTime;

                // 计算scoreUnit
                currInfo.scoreUnit = computeScoreUnit((int) currInfo.startTime, (int) currInfo.endTime);

                lineInfos.put(i, currInfo);
            }
            mScoreCriteria.resetCursor();
        }

        /**
         * Points per ms of note time, so singing all of a line's note time in tune reaches 100
         * before the 1.5 factor in computeScore. Notes overlapping the window count in full. With
         * no note time the float division yields positive infinity.
         */
        private float computeScoreUnit(int startTime, int endTime) {

            int total = 100;
            int duration = 0;
            List<PitchSegment> segments = mScoreCriteria.getOverlappingSegments(startTime, endTime);
            for (int i = 0; i < segments.size(); i++) {
                PitchSegment seg = segments.get(i);
                duration += (seg.endTime - seg.startTime);
            }
            return total / ((float) duration);
        }

        public class LineInfo {
            public int line;
            /**
             * endTime is the extended window end from buildLineInfos, not the lyric line's own
             * end.
             */
            public long startTime;
            public long endTime;
            public float scoreUnit;

            @Override
            public String toString() {
                return "LineInfo{" +
                        "line=" + line +
                        ", endTime=" + endTime +
                        '}';
            }
        }
    }


    // Keeps 0..100 points per lyric line in insertion order, the last announced grade, and combo
    // state: the level of the previous finished line and how many finished lines in a row reached
    // it. In duet mode it also holds LEFT-side scores restored from JSON.
    class ScoreRecorder {
        private String sentenceJson;
        private Map<Integer, Float> lineScores = new LinkedHashMap<>();
        private int lastLevel = 0;
        private int streak = 0;
        private ScoreListener.Grade grade = ScoreListener.Grade.NULL;

        private ScoreRecorder() {
        }

        /**
         * 0 means not yet computed, so a total of 0 is recomputed on each call.
         */
        private float cachedTotal = 0f;

        /**
         * Reads {"sentence":[{"content","score","index"}]} and keeps only scores of LEFT-side
         * lines, which this singer never scores, keyed by line index. Runs only in duet mode with
         * non-empty JSON; the JSON is kept so restart can reapply it. A parse error or an index
         * outside the lyric stops reading, keeping the scores read so far.
         */
        private void restoreFromJson(String json) {
            if (!mLineCalculator.sentenceMode) {
                return;
            }
            Logger.log("合唱去杂:" + json);
            if (TextUtils.isEmpty(json)) {
                return;
            }
            sentenceJson = json;
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONArray jsonArray = jsonObject.getJSONArray("sentence");
                JSONObject object;
                for (int i = 0; i < jsonArray.length(); i++) {
                    object = jsonArray.getJSONObject(i);

                    String content = object.optString("content");
                    float score = (float) object.optDouble("score", 0);
                    int index = object.optInt("index");

                    if (mLyric.getLines().get(index).getSide() == LyricLine.LyricSide.LEFT) {
                        lineScores.put(index, score);
                        Logger.log("合唱去杂:line:" + i + ":" + content + "+++++++++++++++++++++++++++" + score);
                    } else {
                        Logger.log("合唱去杂:line:" + i + ":" + content + "---------------------------" + score);
                    }

                }

                Logger.log("合唱去杂,新总分:" + getUserScore2());
                Logger.log("合唱去杂.mLyric.sentence:" + mLyric.getLines().toString());
                for (Map.Entry<Integer, Float> integerFloatEntry : lineScores.entrySet()) {
                    Logger.log("合唱去杂:" + integerFloatEntry.getKey() + "===============================================" + integerFloatEntry.getValue());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        /**
         * Drops scores of RIGHT-side lines from the line at time onward, keeping earlier lines and
         * restored LEFT lines, then resets the grade to NULL and recomputes it, so the current
         * grade is announced again. The sum is only logged.
         */
        private void discardFromTime(int time) {
            int line = mLineCalculator.findLineIndex(time);
            Logger.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!line:" + line);
            Iterator<Map.Entry<Integer, Float>> iterator = lineScores.entrySet().iterator();
            Integer key;
            while (iterator.hasNext()) {
                key = iterator.next().getKey();
                if (key >= line && mLineCalculator.getLineAlignment(key) == LyricLine.LyricSide.RIGHT) {
                    iterator.remove();
                    Logger.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!移除line:" + key);
                }
            }
            Logger.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!aaa:" + lineScores);
            float total = 0;
            for (Float item :
                    lineScores.values()) {
                total += item;
            }
            Logger.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!新总分:" + total);
            grade = ScoreListener.Grade.NULL;
            updateGrade();
        }

        /**
         * Clears every score, reapplies the stored duet JSON and clears grade, cached total and
         * combo state.
         */
        private void restart() {
            lineScores.clear();
            restoreFromJson(sentenceJson);
            grade = ScoreListener.Grade.NULL;
            cachedTotal = 0f;
            lastLevel = 0;
            streak = 0;
        }


        public Map<Integer, Float> getLineScores() {
            return lineScores;
        }

        /**
         * Stores 100 instead once the line would exceed it, e.g. 96 + 7.5; the grade is rechecked
         * only below that cap.
         */
        private void addScore(int line, float score) {
            Logger.log("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!加分:" + line + "----" + score);
            float actual = (lineScores.get(line) != null ? lineScores.get(line) : 0) + score;

            if (actual > 100) {
                lineScores.put(line, 100f);
            } else {
                lineScores.put(line, actual);
                updateGrade();
            }

        }

        /**
         * Announces only upgrades but always stores the new grade, so dropping and rising again
         * announces the same grade twice.
         */
        private void updateGrade() {
            final ScoreListener.Grade newGrade = calcAchievementByScore(getTotalScore2(), getUserScore2());
            if (newGrade.rank > grade.rank) {
                notifyScoreListeners(new ScoreEvent() {
                    @Override
                    public void dispatchTo(ScoreListener curr) {
                        curr.onGradeChanged(newGrade);
                    }
                });
            }
            grade = newGrade;
        }

        /**
         * Runs when a line finishes. Its score, capped at 100, maps to level 1..4; the streak
         * counts consecutive finished lines at the same level, whatever that level. Lines at 85
         * then 88 are both level 3, so the second gives GREAT with streak 2; a following 95 gives
         * PERFECT with streak 1. Lines without a stored score are skipped and leave the streak as
         * is.
         */
        private void updateCombo(final int line) {
            Logger.log("calcCombo.line=" + line + "---linesScore.size()=" + lineScores.size());
            if (lineScores.size() == 0) {
                return;
            }

            if (lineScores.get(line) == null) {
                return;
            }
            float lineScore = lineScores.get(line);

            if (lineScore > 100) {
                lineScore = 100;
            }

            int level = comboLevelFor(lineScore);


            streak = level == lastLevel ? streak + 1 : 1;

            final int streakCount = streak;

            lastLevel = level;

            if (level > 0) {
                final int finalLevel = level;
                final float finalLineScore = lineScore;
                notifyScoreListeners(new ScoreEvent() {
                    @Override
                    public void dispatchTo(ScoreListener l) {
                        l.onHit(hitLevelFor(finalLevel), streakCount, finalLineScore);
                    }
                });
            }
        }

        /**
         * Buckets by tens: 0–39 gives 1, 40–79 gives 2, 80–89 gives 3, 90–109 gives 4; 110 and
         * above would give 0, but callers cap at 100.
         */
        private int comboLevelFor(float lineScore) {
            int level = 0;
            int relativeS = (int) (lineScore / 10);
            Log.i("tester", "score:" + lineScore + "---------------------------relativeS:" + relativeS);
            switch (relativeS) {
                case 0:
                case 1:
                case 2:
                case 3:
                    level = 1;
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    level = 2;
                    break;
                case 8:
                    level = 3;
                    break;
                case 9:
                case 10:
                    level = 4;
                    break;
            }
            return level;
        }

        /**
         * Levels 1..4 map to BAD, GOOD, GREAT, PERFECT; any other value to NULL.
         */
        final ScoreListener.HitLevel hitLevelFor(final int level) {
            ScoreListener.HitLevel hitLevel = ScoreListener.HitLevel.NULL;
            switch (level) {

                case 1:
                    hitLevel = ScoreListener.HitLevel.BAD;
                    break;
                case 2:
                    hitLevel = ScoreListener.HitLevel.GOOD;
                    break;

                case 3:
                    hitLevel = ScoreListener.HitLevel.GREAT;
                    break;

                case 4:
                    hitLevel = ScoreListener.HitLevel.PERFECT;
                    break;
            }
            return hitLevel;
        }

        /**
         * Includes restored duet scores; never exceeds the total.
         */
        public float getUserScore2() {

            float total = 0;

            for (Float item : lineScores.values()) {
                total += item;
            }
            return total > getTotalScore2() ? getTotalScore2() : total;
        }

        /**
         * 100 points for each lyric line shorter than 500 ms, overlapping any note, or whose text
         * starts with "Para"; 20 lines of which 18 qualify give 1800. Uses the line's own end, not
         * the extended window. Returns 0 without a lyric and caches any non-zero result until
         * restart.
         */
        public float getTotalScore2() {
            if (mLyric == null) {
                return 0;
            }
            if (cachedTotal != 0) {
                return cachedTotal;
            }
            int total = 0;

            Logger.log("TotalScore.size----" + mLyric.getLines().size());

            for (LyricLine line : mLyric.getLines()) {
                int start = (int) line.getStartTime();
                int end = (int) line.getEnd().getTime();

                List<PitchSegment> segments = mScoreCriteria.getOverlappingSegments(start, end);

                Logger.log("TotalScore.aaa----" + line.getContent());

                Logger.log("TotalScore.bbb----" + segments.size());

                if (end - start < 500 || segments.size() > 0 || line.getContent().startsWith("Para")) {
                    ++total;
                }
            }
            cachedTotal = total * 100;
            Logger.log("TotalScore.mTotalScore----" + cachedTotal);
            return cachedTotal;
        }
    }


    // Records the singer's in-tune stretches as strings for the renderer: opened by onLineStart,
    // extended by each pitch sample, closed by onLineEnd. Called synchronously on the sampler
    // thread while the render thread reads copies, hence the Vector.
    private class HitCalculator implements ImmediateSoundListener {

        private static final String END_MARK = "!!!";

        private static final String FIELD_SEPARATOR = "&&";


        private Vector<String> records = new Vector<>();

        private void reset2() {
            records.clear();
        }


        /**
         * Moves the end of an open last record to time, then drops the oldest record once its end
         * is more than 1000 ms behind, the left edge of the visible window; at most one per
         * sample. Errors are swallowed.
         */
        @Override
        public void onPitchSample(int time, float pitch) {

            try {
                String last = records.size() == 0 ? "" : records.get(records.size() - 1);
                if (TextUtils.isEmpty(last)) {
                    return;
                }
                StringBuilder builder = new StringBuilder(last);
                if (!builder.toString().endsWith(END_MARK)) {
                    updateLastValue(builder, time);
                    records.set(records.size() - 1, builder.toString());
                }
                if ((parseEnd(records.get(0)) < time - TIME_PLAYED_WIDTH)) {
                    if (records.size() > 0) {
                        records.remove(0);
                    }
                }
            } catch (Exception ignore) {
            }
        }


        @Override
        public void onLineStart(int time) {

            // Opens a record at time on the current note's chart row, so bars sit on the target
            // note rather than the sung pitch; nothing is added when no note is at time.
            PitchSegment segment = mScoreCriteria.getSegmentAtTime(time);
            if (segment == null) {
                return;
            }

            StringBuilder builder = new StringBuilder();

            appendTime(builder, time);
            appendPitch(builder, segment.getScaledPitch());

            records.add(builder.toString());
        }

        /**
         * Sets the last record's end to time and appends the end mark; on an already closed record
         * the old end and mark are replaced, then the mark is added again.
         */
        @Override
        public void onLineEnd(int time) {

            try {
                String last = records.size() == 0 ? "" : records.get(records.size() - 1);
                if (TextUtils.isEmpty(last)) {
                    return;
                }
                StringBuilder builder = new StringBuilder(last);
                if (builder.length() > 0) {
                    updateLastValue(builder, time);
                    appendEndMark(builder);
                    records.set(records.size() - 1, builder.toString());
                }
            } catch (Exception ignore) {
            }
        }

        /**
         * Hit bars vanish on the next drawn frame.
         */
        @Override
        public void onReset(int time) {
            records.clear();
        }

        // A record reads start&&pitch&&end; "!!!" is appended once the hit has ended.
        private boolean isRecordComplete(String records) {
            // "5000&&20&&" (just opened) is not complete; "5000&&20&&5100" and any record with the
            // end mark are.
            if (!records.endsWith(FIELD_SEPARATOR)) {
                return true;
            }
            if (records.endsWith(END_MARK)) {
                return true;
            }
            return false;
        }


        private void appendEndMark(StringBuilder builder) {
            builder.append(END_MARK);
        }

        private void appendTime(StringBuilder builder, int time) {
            builder.append(String.valueOf(time));
            builder.append(FIELD_SEPARATOR);
        }

        private void appendPitch(StringBuilder builder, int pitch) {
            builder.append(String.valueOf(pitch));
            builder.append(FIELD_SEPARATOR);
        }

        /**
         * Appends time after a trailing separator, otherwise replaces everything after the last
         * one: "5000&&20&&5100" with 5200 becomes "5000&&20&&5200".
         */
        private void updateLastValue(StringBuilder builder, int time) {
            String content = builder.toString();
            if (content.endsWith(FIELD_SEPARATOR)) {
                builder.append(String.valueOf(time));
            } else {
                int index = builder.lastIndexOf(FIELD_SEPARATOR);
                builder.replace(index + FIELD_SEPARATOR.length(), builder.length(), String.valueOf(time));
            }
        }


        /**
         * Throws on a malformed record; getHitBuffer calls it only for complete ones.
         */
        private int parseStart(String record) {
            String start = record.split(FIELD_SEPARATOR)[0];
            return Integer.parseInt(start);
        }

        private int parsePitch(String record) {
            String start = record.split(FIELD_SEPARATOR)[1];
            return Integer.parseInt(start);
        }

        /**
         * split drops the trailing empty field of "5000&&20&&", so an open record yields -1;
         * otherwise the end mark is removed before parsing.
         */
        private int parseEnd(String record) {
            String[] splits = record.split(FIELD_SEPARATOR);
            if (splits.length < 3) {
                return -1;
            }
            String end = splits[2];
            if (TextUtils.isEmpty(end)) {
                return -1;
            }
            end = end.replace(END_MARK, "");
            return Integer.parseInt(end);
        }

        /**
         * Vector.clone copies under the Vector's lock, giving the render thread a stable list;
         * null if copying fails.
         */
        private List<String> copyRecords() {
            try {
                return (Vector<String>) records.clone();
            } catch (Exception ignore) {

            }
            return null;
        }

    }

    // Maps a time span and chart row to a rectangle in normalized coordinates. x: the window
    // centre is playedTime + 1000 ms and 2000 ms span one unit, so a note starting at playedTime
    // gets x = −0.5, a quarter of the width, where TimeLineView sits. y: row pitch spans pitch − 1
    // to pitch, so row 36 reaches the top (1) and row 0 the bottom (−1). Vertex order suits
    // glDrawMusicHz's two triangles.
    private float[] getVertices(int startTime, int endTime, int pitch, int playedTime) {

        // time shown at the horizontal center of the view
        float centerTime = playedTime - TIME_PLAYED_WIDTH + TIME_FULL_WIDTH / 2.f;
        float startX = (startTime - centerTime) / (TIME_FULL_WIDTH / 2.f);
        float endX = (endTime - centerTime) / (TIME_FULL_WIDTH / 2.f);
        float startY = pitch;
        float endY = pitch - 1;

        // MUSIC_STEP_COUNT / 2 is the integer 18, but startY is a float, so the division is in
        // floats: row 20 gives (20 − 18) / 18 ≈ 0.111.
        startY = (startY - MUSIC_STEP_COUNT / 2) / (MUSIC_STEP_COUNT / 2);
        endY = (endY - MUSIC_STEP_COUNT / 2) / (MUSIC_STEP_COUNT / 2);

        return new float[]{
                startX, endY,
                startX, startY,
                endX, endY,
                endX, startY
        };
    }


    // Grades by tenths of the total, truncated: 1500 of 1800 gives 1500 / 180 = 8.33, so SS; 9 to
    // 11.99 give SSS and under 3 gives NULL. A total of 0 makes the ratio infinite or NaN, which
    // truncate into the default or 0 case, so NULL.
    public static ScoreListener.Grade calcAchievementByScore(final float total, final float score) {
        ScoreListener.Grade grade;
        final double RELATIVE_SCALE = (double) total * 1.0 / 10.0;
        double relativeS = (double) score * 1.0 / RELATIVE_SCALE;
        switch ((int) relativeS) {
            case 9:
            case 10:
            case 11:
                grade = ScoreListener.Grade.SSS;
                break;
            case 8:
                grade = ScoreListener.Grade.SS;
                break;
            case 7:
                grade = ScoreListener.Grade.S;
                break;
            case 6:
                grade = ScoreListener.Grade.A;
                break;
            case 5:
                grade = ScoreListener.Grade.B;
                break;
            case 4:
                grade = ScoreListener.Grade.C;
                break;
            case 3:
                grade = ScoreListener.Grade.D;
                break;
            case 0:
            case 1:
            case 2:
            default:
                grade = ScoreListener.Grade.NULL;
                break;
        }

        return grade;
    }


    // 1 dp divider along the top edge; ALIGN_PARENT_TOP is given MATCH_PARENT, whose value −1
    // equals RelativeLayout.TRUE.
    private class TopLineView extends View {

        public TopLineView(Context context) {
            super(context);
            setId(ID_TOP_LINE);
            setBackgroundColor(COLOR_TIME_LINE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, GLScoreView.dip2px(getContext(), WIDTH_TIME_LINE));
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
        }
    }

    // Same divider along the bottom edge.
    private class BottomLineView extends View {

        public BottomLineView(Context context) {
            super(context);
            setId(ID_BOTTOM_LINE);
            setBackgroundColor(COLOR_TIME_LINE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, GLScoreView.dip2px(getContext(), WIDTH_TIME_LINE));
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, LayoutParams.MATCH_PARENT);
            setLayoutParams(params);
        }
    }

    // Vertical 1 dp line at a quarter of this view's width (1000 of 4000 ms), the x where
    // getVertices places the current playback time.
    private class TimeLineView extends View implements SoundListener {
        private AnimatorHelper fader = new AnimatorHelper(this, TIME_FADING_BG);

        public TimeLineView(Context context) {
            super(context);
            setId(ID_TIME_LINE);
            setBackgroundColor(COLOR_TIME_LINE);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(GLScoreView.dip2px(getContext(), WIDTH_TIME_LINE), LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
            // Reads this view's width when the line is constructed; a width of 0 at that moment
            // puts the line at the left edge.
            params.setMargins(((int) ((double) (getSuperWidth()) * 1. * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH)), 0, 0, 0);
            setLayoutParams(params);
        }


        @Override
        public void onLineStart(int line) {
        }

        @Override
        public void onPitchSample(int line, float pitch) {

        }

        @Override
        public void onLineEnd(int line) {
        }

        @Override
        public void onReset(int line) {
            onLineEnd(line);
        }

    }


    // Glow over the played quarter between the dividers; starts transparent, fades in over 300 ms
    // when a hit bar opens and out when it closes or on reset.
    private class HitGlowView extends AppCompatImageView implements SoundListener {
        private AnimatorHelper fader = new AnimatorHelper(this, TIME_FADING_BG);

        public HitGlowView(Context context) {
            super(context);
            setId(ID_FADING_BG);
            setImageResource(R.drawable.bg_hit);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(((int) ((double) (getSuperWidth()) * 1. * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH)), LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.BELOW, ID_TOP_LINE);
            params.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LINE);
            setLayoutParams(params);
            setScaleType(ScaleType.FIT_XY);

            setAlpha(0f);
        }


        @Override
        public void onLineStart(int line) {
            fader.play2(
                    new AnimProperty("alpha", getAlpha(), 1f)
            );
        }

        @Override
        public void onPitchSample(int line, float pitch) {

        }

        @Override
        public void onLineEnd(int line) {
            fader.play2(
                    new AnimProperty("alpha", getAlpha(), 0f)
            );
        }

        @Override
        public void onReset(int line) {
            onLineEnd(line);
        }

    }

    private int getSuperHeight() {
        return getHeight();
    }

    private int getSuperWidth() {
        return getWidth();
    }

    // Height of one chart row in px, e.g. 360 px gives 10.
    private float getLineWidth() {
        return ((float) getSuperHeight()) / MUSIC_STEP_COUNT;
    }

    // Container for the ball at its right edge and a tail, sized from the row height: ball 4 rows,
    // container 4 balls wide and 8 tall, positioned by translation with its right edge half a ball
    // past the time line and its centre on the bottom edge. For 360 × 1080 px: row 10, ball 40,
    // container 160 × 320, translationX 270 − 160 + 20 = 130, translationY 360 − 160 = 200.
    private class PitchBallView extends RelativeLayout implements SoundListener {
        private int ballSize = 0;
        private AnimatorHelper ballMover;
        private static final int TAIL_VIEW_ID = 99;
        private AnimatorHelper tailFader;
        private int width = 0, height = 0;

        public PitchBallView(Context context) {
            super(context);
            setId(ID_FLOATING_BALL_CONTAINER);
            ballSize = ((int) ((double) getSuperHeight() * 1. / MUSIC_STEP_COUNT * 4));
            width = ballSize * 4;
            height = ballSize * 2 * 4;
            int left = ((int) ((double) (getSuperWidth()) * 1. * TIME_PLAYED_WIDTH / TIME_FULL_WIDTH)) - width + ballSize / 2;
            int top = getSuperHeight() - ((int) ((double) height * 1. / 2.));

            setTranslationX(left);
            setTranslationY(top);

            setLayoutParams(new RelativeLayout.LayoutParams(width, height));

            buildTail();
            buildBall();
        }

        private void buildTail() {
            ImageView tail = new ImageView(getContext());
            tail.setId(TAIL_VIEW_ID);
            tail.setImageResource(R.drawable.bg_tail);
            tail.setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams tailParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT);
            tailParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
            tailParams.addRule(RelativeLayout.LEFT_OF, 1);
            tailParams.setMargins(0, 0, -ballSize / 2, 0);
            addView(tail, tailParams);
            tail.setAlpha(0f);
            tailFader = new AnimatorHelper(tail, 100);
        }

        private void buildBall() {
            ImageView ball = new ImageView(getContext());
            ball.setImageResource(R.drawable.ball);
            RelativeLayout.LayoutParams ballParams = new RelativeLayout.LayoutParams(ballSize, ballSize);
            ballParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            ballParams.addRule(RelativeLayout.CENTER_VERTICAL, LayoutParams.MATCH_PARENT);
            addView(ball, ballParams);
            // Moves the whole container, so ball and tail travel together.
            ballMover = new AnimatorHelper(this, 100);
        }

        /**
         * Moves the container centre to the middle of the row a note of that pitch occupies, over
         * 100 ms to match the sampling rate. With 10 px rows, container height 320, getTop() 0 and
         * pitch 20: base 160, offset 155, translationY 5, centre 165, halfway between the bar
         * edges 160 and 170. Pitch 0 or 36 skips the half-row offset, so silence parks the centre
         * on the bottom edge.
         */
        @Override
        public void onPitchSample(int line, float pitch) {
            float invertedPitch = MUSIC_STEP_COUNT - pitch;

            int baseTransY = (int) (invertedPitch * getLineWidth());
            float sonarTransY = height / 2;
            if (pitch != 0. && pitch != MUSIC_STEP_COUNT) {
                sonarTransY = height / 2 - getLineWidth() / 2f;
            }
            sonarTransY = baseTransY - this.getTop() - sonarTransY;
            ballMover.play2(new AnimProperty("translationY", getTranslationY(),
                    sonarTransY));
        }

        /**
         * Fades the tail in over 100 ms when a hit bar opens.
         */
        @Override
        public void onLineStart(int line) {
            tailFader.play2(
                    new AnimProperty("alpha", findViewById(TAIL_VIEW_ID).getAlpha(), 1.f)
            );
        }

        /**
         * Fades the tail out when the hit bar closes.
         */
        @Override
        public void onLineEnd(int line) {
            tailFader.play2(
                    new AnimProperty("alpha", findViewById(TAIL_VIEW_ID).getAlpha(), 0.f)
            );
        }

        /**
         * Parks the ball as for silence.
         */
        @Override
        public void onReset(int line) {
            onPitchSample(0, 0f);
        }

    }

    // Pops up "+points" beside the time line on each hit: fades in over 300 ms and is set
    // transparent 2000 ms after the fade ends, each new hit restarting both. Score −1 is the reset
    // sentinel and is ignored.
    class AddedScoreView extends AppCompatTextView implements ScoreListener, SoundListener {
        AnimatorHelper animator = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
            @Override
            public void run() {
                setAlpha(0f);
            }
        });

        public AddedScoreView(Context context) {
            super(context);
            setText("+81");
            setTextSize(12);
            setId(ID_ACHIEVEMENT_SCORE_NUMBER);
            setTextColor(Color.argb(255, 255, 75, 94));
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, ID_TIME_LINE);
            params.addRule(RelativeLayout.BELOW, ID_ACHIEVEMENT_TIP);
            setLayoutParams(params);
            setAlpha(0f);
        }

        @Override
        public void onHit(HitLevel hitLevel, int investment, float score) {
            if (score == -1.f) {
                return;
            }
            // The cast truncates, so 7.5 shows "+7".
            setText("+" + (int) score);
            animator.play2(
                    new AnimProperty("alpha", getAlpha(), 1f)
            );
        }

        @Override
        public void onScoreChanged(float userScore, float totalScore) {

        }

        @Override
        public void onScoreTextChanged(float percentage, String desc) {

        }

        @Override
        public void onGradeChanged(Grade grade) {
        }

        @Override
        public void onLineStart(int line) {

        }

        @Override
        public void onPitchSample(int line, float pitch) {

        }

        @Override
        public void onLineEnd(int line) {

        }

        @Override
        public void onReset(int line) {

        }
    }

    // Shows a PERFECT or GREAT badge with a bounce, hides for BAD, GOOD or a zero streak (the
    // reset sentinel), and drops to transparent 2000 ms after the bounce.
    class LevelImageView extends AppCompatImageView implements ScoreListener {
        AnimatorHelper animator = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
            @Override
            public void run() {
                setAlpha(0f);
            }
        });

        public LevelImageView(Context context) {
            super(context);
            setBackgroundResource(R.drawable.perfect);
            setId(ID_ACHIEVEMENT_TIP);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(dip2px(getContext(), 40), dip2px(getContext(), 20));
            params.addRule(RelativeLayout.RIGHT_OF, ID_TIME_LINE);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP, LayoutParams.MATCH_PARENT);
            params.setMargins(dip2px(getContext(), -10f), dip2px(getContext(), -5f), 0, 0);
            setLayoutParams(params);
            setVisibility(View.INVISIBLE);

            // Pivot on the left edge, vertically centred, so scaling grows rightwards; posted
            // because the height is known only after layout.
            post(new Runnable() {
                @Override
                public void run() {
                    setPivotX(0.f);
                    setPivotY(getHeight() / 2);
                }
            });
        }

        @Override
        public void onHit(HitLevel hitLevel, int investment, float score) {
            Logger.log("ScoreSingleLineRecorder.addScore:" + "level=" + hitLevel + "   " + "count=" + investment + "   " + "score=" + score);
            showLevel(hitLevel, investment);
        }

        @Override
        public void onScoreChanged(float userScore, float totalScore) {

        }

        @Override
        public void onScoreTextChanged(float percentage, String desc) {

        }

        @Override
        public void onGradeChanged(Grade grade) {
        }

        private void showLevel(HitLevel level, int count) {
            if (level == HitLevel.BAD || level == HitLevel.GOOD || count == 0) {
                setVisibility(View.GONE);
                return;
            }
            setVisibility(VISIBLE);
            switch (level) {
                case PERFECT:
                    setBackgroundResource(R.drawable.perfect);
                    break;
                case GREAT:
                    setBackgroundResource(R.drawable.great);
                    break;
                case GOOD:
                    setBackgroundResource(R.drawable.good);
                    break;
                default:
                    break;
            }
            playBounceIn();
        }

        /**
         * Scale and alpha rise from 0 to 1 together over 300 ms with a bounce.
         */
        private void playBounceIn() {
            animator.setInterpolator(new BounceInterpolator());
            animator.play2(
                    new AnimProperty("scaleX", 0f, 1.f),
                    new AnimProperty("scaleY", 0f, 1.f),
                    new AnimProperty("alpha", 0f, 1.f)
            );
        }
    }

    // Shows "×N" for the streak to the right of the level badge using one or two digit images. BAD
    // and GOOD hide it; a zero streak keeps it visible with every image hidden.
    class ComboView extends LinearLayout implements ScoreListener {
        private static final int MULTIPLY_ID = 1;
        private static final int TENS_ID = 2;
        private static final int ONES_ID = 3;

        AnimatorHelper animator = new AnimatorHelper(this, TIME_ACHIEVEMENT_FADING, TIME_ACHIEVEMENT_SHOWING, new Runnable() {
            @Override
            public void run() {
                setAlpha(0f);
            }
        });

        public ComboView(Context context) {
            super(context);
            addView(createMultiplyIcon());
            addView(createDigitView(TENS_ID));
            addView(createDigitView(ONES_ID));
            setId(ID_ACHIEVEMENT_COUNT_CONTAINNER);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.RIGHT_OF, ID_ACHIEVEMENT_TIP);
            params.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ACHIEVEMENT_TIP);
            params.setMargins(dip2px(getContext(), 5f), dip2px(getContext(), -5f), 0, 0);
            setLayoutParams(params);
            setVisibility(View.INVISIBLE);

            post(new Runnable() {
                @Override
                public void run() {
                    setPivotX(0.f);
                    setPivotY(getHeight() / 2);
                }
            });

        }

        private View createMultiplyIcon() {
            ImageView icon = new ImageView(getContext());
            icon.setId(MULTIPLY_ID);
            icon.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(getContext(), 10), dip2px(getContext(), 10)));
            icon.setImageResource(R.drawable.numx);
            return icon;
        }

        private View createDigitView(final int id) {
            ImageView icon = new ImageView(getContext());
            icon.setId(id);
            icon.setLayoutParams(new RelativeLayout.LayoutParams(dip2px(getContext(), 10), dip2px(getContext(), 10)));
            icon.setImageResource(R.drawable.num2);
            return icon;
        }

        @Override
        public void onHit(HitLevel hitLevel, int investment, float score) {
            if (hitLevel == HitLevel.BAD || hitLevel == HitLevel.GOOD) {
                setVisibility(GONE);
                return;
            }
            setVisibility(VISIBLE);
            updateDigits(investment);
        }

        @Override
        public void onScoreChanged(float userScore, float totalScore) {

        }

        @Override
        public void onScoreTextChanged(float percentage, String desc) {

        }

        @Override
        public void onGradeChanged(Grade grade) {

        }


        private ImageView findDigitView(final int id) {
            return (ImageView) findViewById(id);
        }

        /**
         * Streak 0 or 1 hides the × and digits and plays no animation; 2–9 shows one digit; 10 and
         * above shows tens and ones, e.g. 23 gives 2 and 3. Two digits cover streaks up to 99.
         */
        private void updateDigits(int investment) {

            if (investment <= 1) {
                findDigitView(MULTIPLY_ID).setVisibility(GONE);
                findDigitView(TENS_ID).setVisibility(GONE);
                findDigitView(ONES_ID).setVisibility(GONE);
            } else {
                findDigitView(MULTIPLY_ID).setVisibility(VISIBLE);
                if (investment <= 9) {
                    findDigitView(TENS_ID).setVisibility(GONE);
                    findDigitView(ONES_ID).setVisibility(VISIBLE);
                    findDigitView(ONES_ID).setImageResource(digitResource(investment));
                    animateDigits(investment);
                } else {
                    findDigitView(TENS_ID).setVisibility(VISIBLE);
                    findDigitView(ONES_ID).setVisibility(VISIBLE);
                    findDigitView(TENS_ID).setImageResource(digitResource(tensOf(investment)));
                    findDigitView(ONES_ID).setImageResource(digitResource(onesOf(investment)));
                    animateDigits(investment);
                }
            }
        }

        /**
         * Digits grow from 0 to 1.5 times with a bounce while fading in.
         */
        private void animateDigits(int investment) {
            animator.setInterpolator(new BounceInterpolator());
            animator.play2(
                    new AnimProperty("scaleX", 0f, investment <= 1 ? 1.f : 1.5f),
                    new AnimProperty("scaleY", 0f, investment <= 1 ? 1.f : 1.5f),
                    new AnimProperty("alpha", 0f, 1.f)
            );
        }

        /**
         * Drawable for one digit, −1 for anything outside 0–9.
         */
        private int digitResource(int num) {
            int res = -1;
            switch (num) {
                case 0:
                    res = R.drawable.num0;
                    break;
                case 1:
                    res = R.drawable.num1;
                    break;
                case 2:
                    res = R.drawable.num2;
                    break;
                case 3:
                    res = R.drawable.num3;
                    break;
                case 4:
                    res = R.drawable.num4;
                    break;
                case 5:
                    res = R.drawable.num5;
                    break;
                case 6:
                    res = R.drawable.num6;
                    break;
                case 7:
                    res = R.drawable.num7;
                    break;
                case 8:
                    res = R.drawable.num8;
                    break;
                case 9:
                    res = R.drawable.num9;
                    break;
            }
            return res;
        }

        private short tensOf(int factor) {
            return (short) (factor / 10);
        }

        private short onesOf(int factor) {
            return (short) (factor % 10);
        }
    }


    // Stored line scores joined in insertion order with a trailing comma, e.g. "85.0,92.5,";
    // unscored lines are absent, so positions need not match line numbers.
    public String getScoreDesc() {
        if (mScoreSingleLineRecorder.getLineScores() == null) {
            return "";
        }
        Iterator iterator = mScoreSingleLineRecorder.getLineScores().values().iterator();
        StringBuilder temp = new StringBuilder();
        while (iterator.hasNext()) {
            temp.append(iterator.next() + ",");
        }
        return temp.toString();
    }


    // Writes every lyric line as {"content","score","index"} in a "sentence" array, score 0 for
    // unscored lines, with double and single quotes stripped from the text, e.g.
    // {"sentence":[{"content":"la la","score":85.0,"index":0}]}. restoreFromJson reads this shape.
    public String getSentenceScore() {
        if (mScoreSingleLineRecorder == null || mScoreSingleLineRecorder.lineScores == null) {
            return "";
        }
        if (mLyric == null || mLyric.getLines() == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        builder.append("{");
        builder.append("\"sentence\":");
        builder.append("[");
        int i = 0;
        while (i < mLyric.getLines().size()) {
            LyricLine currLine = mLyric.getLines().get(i);
            float score = 0;
            if (mScoreSingleLineRecorder.lineScores.get(i) != null) {
                score = mScoreSingleLineRecorder.lineScores.get(i);
            }
            builder.append("{");
            builder.append("\"content\":");
            builder.append("\"" + currLine.getContent().replace("\"", "").replace("'", "") + "\"" + ",");
            builder.append("\"score\":");
            builder.append(score + ",");
            builder.append("\"index\":");
            builder.append(i);
            if (i == mLyric.getLines().size() - 1) {
                builder.append("}");
            } else {
                builder.append("}");
                builder.append(",");
            }
            i++;
        }
        builder.append("]");
        builder.append("}");
        return builder.toString();
    }

    public PlaybackSource getFetcher() {
        return mFetcher;
    }

    // The render and sampler threads read this field on every frame and sample.
    public void setFetcher(PlaybackSource fetcher) {
        mFetcher = fetcher;
    }

    public void removeSoundListener(SoundListener l) {
        this.mSoundListener.remove(l);
    }

    // Dispatch follows registration order.
    public void addSoundListener(SoundListener l) {
        this.mSoundListener.add(l);
    }

    public void removeScoreListener(ScoreListener l) {
        this.mScoreListener.remove(l);
    }

    public void addScoreListener(ScoreListener l) {
        this.mScoreListener.add(l);
    }

    // Fades the pitch-ball container along with this view; null until prepareWidghts runs.
    private AnimatorHelper floatBallHelper;
}
