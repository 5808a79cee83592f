/*
 * Shows a tall image at the view's width by decoding only the slice that fits on screen, and
 * scrolls that slice when the user drags vertically. setInputStream reads just the image size,
 * opens a BitmapRegionDecoder on the file and posts a new layout to the main thread. onMeasure
 * sizes the slice so its aspect ratio matches the view. MoveGestureDetector's vertical deltas
 * shift visibleRect, and onDraw decodes that region and scales it into the view. visibleRect is
 * written on the loading thread and read while drawing, and it is declared volatile.
 */
package com.melnodex.child.story.ui.view.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

import lib.common.base.log.Logger;

//1，将LargeImageView放在xml中。
//
//2，获得要显示的图片的InputStream

//3，将通过第2步得到的InputStream通过LargeImageView的setInputStream(InputStream inputStream)方法传入即可。
public class LargeImageView extends View {

    private static final String TAG = LargeImageView.class.getSimpleName();

    private BitmapRegionDecoder regionDecoder;


    private Paint paint;

    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        // RGB_565 uses two bytes per pixel, half of ARGB_8888, and has no alpha channel.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Source rectangle for drawing: starts at zero, is one image width wide and one slice tall.
     */
    private Rect imageRect;

    private Rect viewRect;

    /**
     * 本地需要显示的那一部分图片
     */
    private volatile Rect visibleRect = new Rect();


    private int imageWidth;
    private int imageHeight;

    private MoveGestureDetector gestureDetector;

    public LargeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        imageRect = new Rect();
        viewRect = new Rect();

        initView();
    }

    /**
     * Keeps the slice inside the image while keeping its height at imageRect.bottom. With
     * imageHeight 3000 and slice height 1280, a bottom pushed to 3100 gives bottom 3000 and top
     * 1720; a top of -50 gives top 0 and bottom 1280.
     */
    private void clampVisibleRect() {
        // bottom需要在整个图片的高度的区间内
        if (visibleRect.bottom > imageHeight) {
            visibleRect.bottom = imageHeight;
            visibleRect.top = imageHeight - imageRect.bottom;
        }

        // top
        if (visibleRect.top < 0) {
            visibleRect.top = 0;
            visibleRect.bottom = imageRect.bottom;
        }
    }

    public void initView() {
        gestureDetector = new MoveGestureDetector(getContext(), new MoveGestureDetector.EmptyMoveListener(){

            @Override
            public boolean onMove(MoveGestureDetector detector) {
                int offsetY = (int) detector.getDeltaY();

                // 计算visibleRect
                if (imageHeight > imageRect.bottom) {
                    // The offset is negated: dragging the finger down by 40 moves the slice up by
                    // 40, showing the part of the image above.
                    visibleRect.offset(0, -offsetY);
                    clampVisibleRect();
                    invalidate();
                }
                Logger.d("TAG", "onMove() " + imageWidth + " " + imageHeight + " " + getWidth() + " " + getHeight());
                // Returning true makes the detector treat this event as the new starting point, so
                // each delta covers one event.
                return true;
            }
        });
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (regionDecoder != null) {
            try {
                // The region is decoded again on every draw, from the current visibleRect.
                Bitmap bgBitmap = regionDecoder.decodeRegion(visibleRect, decodeOptions);

                // The decoded bitmap is the size of the slice, so drawing its imageRect into
                // viewRect scales it to fill the view.
                canvas.drawBitmap(bgBitmap, imageRect, viewRect, paint);

            } catch (Exception ess) {
                ess.printStackTrace();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Logger.d(TAG, "onMeasure()");

        int viewWidth = getMeasuredWidth();
        int viewHeight = getMeasuredHeight();
        viewRect.set(0, 0, viewWidth, viewHeight);

        //显示的图片宽度等于了view的宽度
        int bottom = viewHeight * imageWidth / viewWidth;
        visibleRect.bottom = bottom;
        imageRect.bottom = bottom;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setInputStream(InputStream inputStream, String filePath) {
        try {
            // 确定加载图片的高度
            BitmapFactory.Options tmpOptions = new BitmapFactory.Options();
            tmpOptions.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(inputStream, null, tmpOptions);
            imageWidth = tmpOptions.outWidth;
            imageHeight = tmpOptions.outHeight;

            // The decoder is opened from the path, not the stream; the stream serves only to read
            // the bounds and is closed in finally.
            regionDecoder = BitmapRegionDecoder.newInstance(filePath, false);

            imageRect.set(0, 0, imageWidth, imageWidth);
            // The slice height starts at 0 and is set by onMeasure after the posted requestLayout.
            visibleRect.set(0, 0, imageWidth, 0);


            // 只有放到主线程中执行
            Handler handler = getHandler();
            if(null != handler){
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        requestLayout();//就会调用onMeasure()
                        invalidate();
                    }
                });
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    // Ignore
                }
            }
        }
    }

}
