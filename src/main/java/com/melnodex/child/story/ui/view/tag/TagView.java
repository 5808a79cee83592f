/*
 * Draws a horizontal strip of tag badges as one image, with an optional rounded top-left corner.
 * onMeasure fixes the width from the tag count and derives scale from the measured height.
 * createTagBitmap then stitches slices of each badge's bitmaps into an offscreen bitmap of that
 * size, and onDraw masks it with a rounded rectangle using DST_IN inside a saved layer. setTags
 * requests the layout pass that drawing depends on.
 */
package com.melnodex.child.story.ui.view.tag;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.melnodex.child.story.R;

import lib.common.base.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * VIP，新、推荐、付费标签
 */
public class TagView extends View {
    private static final String TAG = TagView.class.getSimpleName();
    private int width, height;
    /**
     * View height divided by the 48-unit design height; set in onMeasure and used to convert
     * design widths into destination pixels.
     */
    private float scale;
    private float radius;
    private Paint paint;
    private List<TagType> tags;
    private PorterDuffXfermode xfermode;
    private RectF roundRect;
    private Path roundPath;
    private float[] radii;
    private Rect dstRect;
    private Rect srcRect;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TagView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        tags = new ArrayList<>();
        scale = 1;
        radius = 0;
        // Corner radii as x/y pairs for top-left, top-right, bottom-right and bottom-left;
        // initPaint sets only the top-left pair.
        radii = new float[]{0, 0, 0, 0, 0, 0, 0, 0};
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.TagView);
        if (array.hasValue(R.styleable.TagView_tagRadius)) {
            radius = array.getDimension(R.styleable.TagView_tagRadius, 0);
        }
        array.recycle();
        // initPaint reads radius, so it has to run after the attribute is read.
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        dstRect = new Rect();
        srcRect = new Rect();
        roundPath = new Path();
        roundRect = new RectF();
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        if (radius > 0) {
            radii[0] = radius;
            radii[1] = radius;
        }
    }

    private boolean hasTags() {
        return tags != null && tags.size() > 0;
    }

    private Bitmap getRoundBitmap() {
        // White mask: under DST_IN, tag pixels inside the rounded path are kept and pixels outside
        // become transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        paint.setColor(Color.WHITE);
        roundPath.addRoundRect(roundRect, radii, Path.Direction.CCW);
        canvas.drawPath(roundPath, paint);
        return bitmap;
    }

    private Bitmap createTagBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int left = 0;
        // A single tag uses only its right bitmap, with the edge width cropped off its left side,
        // stretched over the whole view.
        if (tags.size() == 1) {
            Bitmap singleBitmap = tags.get(0).getRightBitmap(getResources());
            // With a bitmap scale of 2, the crop starts at source x 24.
            left = (int) (tags.get(0).getScale() * TagType.WIDTH_EDGE);
            srcRect.set(left, 0, singleBitmap.getWidth(), singleBitmap.getHeight());
            dstRect.set(0, 0, width, height);
            canvas.drawBitmap(singleBitmap, srcRect, dstRect, paint);
        } else {
            // With several tags, the first uses its left bitmap with both edges cropped, middle
            // ones use their left bitmap from x 0, and the last uses its right bitmap to fill
            // whatever width remains.
            for (int pos = 0; pos < tags.size(); pos++) {
                TagType tag = tags.get(pos);
                if (pos == tags.size() - 1) {
                    // 最后1张图
                    Bitmap rightBitmap = tag.getRightBitmap(getResources());
                    srcRect.set(0, 0, rightBitmap.getWidth(), rightBitmap.getHeight());
                    dstRect.set(left, 0, width, height);
                    canvas.drawBitmap(rightBitmap, srcRect, dstRect, paint);
                    Logger.d(TAG, this + "pos: " + pos + " left: " + left + " right: " + width);
                } else {
                    if (pos == 0) {
                        // 第1张图
                        Bitmap leftBitmap = tag.getLeftBitmap(getResources());
                        int srcLeft = (int) (tag.getScale() * TagType.WIDTH_EDGE);
                        // The source window spans design x 12 to 102 (edge + 78 + edge), scaled to
                        // the bitmap's pixels.
                        int srcRight = (int) (tag.getScale() * (TagType.WIDTH_EDGE + TagType.WIDTH_L + TagType.WIDTH_EDGE));
                        srcRect.set(srcLeft, 0, srcRight, leftBitmap.getHeight());
                        int right = (int) ((TagType.WIDTH_EDGE + TagType.WIDTH_L) * scale) + left;
                        dstRect.set(left, 0, right, height);
                        canvas.drawBitmap(leftBitmap, srcRect, dstRect, paint);
                        Logger.d(TAG, this + "pos: " + pos + " left: " + left + " right: " + right);
                        // The next slice starts at 78 design units, so it overlaps this badge's
                        // right edge. At scale 1 the first badge covers 0 to 90 and the next
                        // starts at 77 after the shift below.
                        left = (int) (TagType.WIDTH_L * scale);
                    } else {
                        // 中间图
                        Bitmap leftBitmap = tag.getLeftBitmap(getResources());
                        int srcRight = (int) (tag.getScale() * (TagType.WIDTH_EDGE + TagType.WIDTH_L + TagType.WIDTH_EDGE));
                        srcRect.set(0, 0, srcRight, leftBitmap.getHeight());
                        // Middle slices are drawn 102 design units wide but advance left by only
                        // 90, so each one overlaps its neighbour by the edge width.
                        int right = (int) ((TagType.WIDTH_EDGE + TagType.WIDTH_L + TagType.WIDTH_EDGE) * scale) + left;
                        dstRect.set(left, 0, right, height);
                        canvas.drawBitmap(leftBitmap, srcRect, dstRect, paint);
                        Logger.d(TAG, this + "pos: " + pos + " left: " + left + " right: " + right);
                        left += (int) ((TagType.WIDTH_EDGE + TagType.WIDTH_L) * scale);
                    }
                    // Adds one more pixel of overlap between neighbouring slices.
                    left -= 1;
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!hasTags()) {
            return;
        }
        roundRect.set(0, 0, width, height);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The saved layer confines the DST_IN mask to this view's pixels, leaving what is
            // already drawn beneath the view untouched.
            canvas.saveLayer(roundRect, null);
        } else {
            canvas.saveLayer(roundRect, null, Canvas.ALL_SAVE_FLAG);
        }
        // 创建标签
        Bitmap tagBitmap = createTagBitmap();
        canvas.drawBitmap(tagBitmap, 0, 0, paint);
        // 创建圆角
        Bitmap roundBitmap = getRoundBitmap();
        // DST_IN keeps tag pixels only where the white mask is opaque. The xfermode is cleared
        // afterwards so later draws with the shared paint behave normally.
        paint.setXfermode(xfermode);
        canvas.drawBitmap(roundBitmap, 0, 0, paint);
        paint.setXfermode(null);
        canvas.restore();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height = getMeasuredHeight();
        int width = getMeasuredWidth();
        if (hasTags()) {
            // At height 48 the scale is 1, so one tag is 105 wide and three tags are 105 + 2 * 90
            // = 285 wide.
            scale = height * 1.0f / TagType.HEIGHT;
            if (tags.size() == 1) {
                width = (int) ((TagType.WIDTH_R * scale));
            } else {
                width = (int) ((TagType.WIDTH_R + (tags.size() - 1) * (TagType.WIDTH_L + TagType.WIDTH_EDGE)) * scale);
            }
        }
        // Stored for createTagBitmap and onDraw; with no tags, the measured size is kept
        // unchanged.
        this.height = height;
        this.width = width;
        setMeasuredDimension(width, height);
    }

    public void setTags(List<TagType> tags) {
        // The list is kept by reference, and requestLayout recomputes width and scale from it.
        this.tags = tags;
        requestLayout();
    }
}
