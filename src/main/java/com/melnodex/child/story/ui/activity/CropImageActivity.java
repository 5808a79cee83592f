/*
 * Lets the user crop an image named by the launching intent's data URI, and writes the crop to a
 * file path taken from the same intent. onCreate measures the screen and binds the views, then
 * handleIntent reads the output size and rotate flag and calls loadImage. loadImage turns the URI
 * into a file path, through MediaStore for content URIs, then decodes a downsampled bitmap,
 * applies its EXIF rotation and hands it to CropImageView. Pressing OK runs cropAndSave, which
 * writes the crop bytes on a ThreadPool thread. The result is set and the activity finished inside
 * a task posted to EventCenter.
 */
package com.melnodex.child.story.ui.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melnodex.child.story.R;
import com.melnodex.child.story.event.EventCenter;
import com.melnodex.ui.widget.CropImageView;

import lib.common.base.log.Logger;
import com.melnodex.core.thread.ThreadPool;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CropImageActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "CropImageActivity";
	/**
	 * Intent extra keys read by handleIntent. When the size extras are absent, the output size
	 * defaults to 80% of the matching screen dimension.
	 */
	public static final String KEY_OUTX = "outputX";
	public static final String KEY_OUTY = "outputY";
	public static final String KEY_ROTATE = "rotateEnable";

	RelativeLayout progressLayout;
	LinearLayout rotateLayout;
	/**
	 * Target crop size, passed to CropImageView and also used by loadImage as the fallback decode
	 * size.
	 */
	int outputWidth;
	int outputHeight;
	/**
	 * Filled in onCreate before handleIntent runs, because the default output size and the decode
	 * request size are both derived from these values.
	 */
	int screenWidth;
	int screenHeight;
	CropImageView cropImageView;
	boolean rotateEnabled;
	String savePath;
	View okButton;
	View cancelButton;
	ImageButton zoomInButton;
	ImageButton zoomOutButton;
	ImageButton rotateLeftButton;
	ImageButton rotateRightButton;
	Uri cropResultUri;
	Uri imageUri;

	/**
	 * Called from onCreate and onNewIntent, and needs screenWidth and screenHeight set first. On a
	 * 1080x1920 screen with no size extras, the output size becomes 864x1536. A null intent leaves
	 * every field and the view unchanged.
	 */
	private void handleIntent(Intent intent) {
        if(intent != null){
            imageUri = intent.getData();
            outputWidth = intent.getIntExtra(KEY_OUTX,(int)(screenWidth*0.8f));
            outputHeight = intent.getIntExtra(KEY_OUTY, (int)(screenHeight*0.8f));
            rotateEnabled = intent.getBooleanExtra(KEY_ROTATE, false);
            // Has no default, so savePath is null when the extra is missing; writeBytesToFile
            // receives it unchanged.
            savePath = intent.getStringExtra("save_path");
            Logger.info(TAG, "outWidth=" + outputWidth + " , outHeight=" + outputHeight);
            // Must come after the output size is set, because loadImage falls back to outputWidth
            // and outputHeight when the first decode fails.
            loadImage(imageUri);
        }
	}
	private void initViews(){
        cropImageView = (CropImageView)findViewById(R.id.cropimg_imageview);
        progressLayout = (RelativeLayout)findViewById(R.id.cropimg_progresslayout);
        rotateLayout = (LinearLayout)findViewById(R.id.croping_rotatelayout);
        okButton = findViewById(R.id.cropimg_okbtn);
        cancelButton = findViewById(R.id.cropimg_cancelbtn);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        zoomOutButton = (ImageButton) findViewById(R.id.cropimg_zoomout);
        zoomInButton = (ImageButton) findViewById(R.id.cropimg_zoomin);
        rotateLeftButton = (ImageButton) findViewById(R.id.cropimg_rotateleft);
        rotateRightButton = (ImageButton) findViewById(R.id.cropimg_rotateright);

        zoomOutButton.setOnClickListener(this);
        zoomInButton.setOnClickListener(this);
        rotateLeftButton.setOnClickListener(this);
        rotateRightButton.setOnClickListener(this);
        // The drawable assignments are guarded separately, so a resource failure only prints a
        // stack trace; the click listeners above are already attached by then.
        try {
        	okButton.setBackgroundResource(R.drawable.xml_btn_cropimg_save);
        	cancelButton.setBackgroundResource(R.drawable.xml_btn_cropimg_cancel);
        	zoomOutButton.setImageResource(R.drawable.btn_crop_zoomout);
        	zoomInButton.setImageResource(R.drawable.btn_crop_zoomin);
        	rotateLeftButton.setImageResource(R.drawable.btn_crop_rotate_left);
        	rotateRightButton.setImageResource(R.drawable.btn_crop_rotate_right);
        }catch(Exception ex){
        	ex.printStackTrace();
        }
	}
    /**
     * Maps the EXIF orientation tag to clockwise degrees. Only the three rotate values give a
     * nonzero result; any other tag value, or any exception while reading the file, gives 0.
     */
    public static int readExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            switch (exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (Exception ex) {
            Logger.error(TAG, ex);
        }
        return degree;
    }

    /**
     * Rotates by the file's EXIF degrees and filters while resampling. If anything throws, the
     * input bitmap is returned unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, String path) {
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            Matrix matrix = new Matrix();
            matrix.postRotate(readExifRotation(path));
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
        } catch (Exception ex) {
        }
        return bitmap;
    }
	/**
	 * Runs on the pool thread and returns a file URI only when the view produced bytes and the
	 * file exists after writing. writeBytesToFile deletes the file when a write fails, so the
	 * exists check turns a failed write into null.
	 */
	private Uri saveCropBitmap(){
		byte[] data = cropImageView.getCropImage();
		if(data!=null){
            File file = writeBytesToFile(data, savePath);
            if(file!=null) {
                if(!file.exists())
                    return null;
                Logger.info(TAG, "saveCropBitmap-->" + savePath);
                return Uri.fromFile(file);
            }
		}
		return null;
	}
	private void cropAndSave(){
		// Shown before the background work starts; onResume hides it again.
		progressLayout.setVisibility(View.VISIBLE);
		ThreadPool.execute(ThreadPool.ThreadPriority.IMMEDIATELY,new Runnable() {
			@Override
			public void run() {
				// This field is written on the pool thread and read later inside the posted task.
				cropResultUri = saveCropBitmap();
				// The Toast, setResult and finish calls happen in this posted task rather than
				// directly on the pool thread.
				EventCenter.getInstance().post(new EventCenter.HubTask() {
                    @Override
                    public void call() {
                        // A null URI leads to an error toast and RESULT_CANCELED; the activity
                        // finishes in both cases.
                        if(cropResultUri!=null){
                            Intent intent = new Intent();
                            intent.setData(cropResultUri);
                            setResult(RESULT_OK, intent);
                        }else{
                            Toast.makeText(CropImageActivity.this, "背景图片保存时出错！", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_CANCELED);
                        }
                        finish();
                    }
                });
			}
		});
	}
	
	private void rotateImage(boolean ccw){
		cropImageView.setImageRotate(ccw);
	}
	
	private void zoomImage(boolean big){
		cropImageView.setImageZoom(big);
	}
    /**
     * A null URI does nothing, leaving the view empty. Decoding is tried first at 110% of the
     * screen size, then at the output size. Both failing shows the error hint in place of an
     * image.
     */
    private void loadImage(Uri uri){
        if(uri!=null) {
            Bitmap bitmap = null;
            String path = "";
            // A 1080x1920 screen gives a request of 1188x2112.
            int reqWidth = (int)(1.1*screenWidth);
            int reqHeight = (int)(1.1*screenHeight);
            // For content URIs the file path comes from the MediaStore DATA column. If the query
            // throws or returns null, no bitmap is decoded.
            if ("content".equalsIgnoreCase(uri.getScheme())) {
                ContentResolver resolver = getContentResolver();
                if(resolver!=null) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    Cursor cursor = null;
                    try{
                        cursor  = resolver.query(uri, proj,  null, null, null);
                    }catch(Exception ex){
                        ex.printStackTrace();
                    }
                    if(cursor!=null){
                        try {
                            int id = cursor.getColumnIndexOrThrow("_data");
                            // The return value of moveToFirst is ignored. On an empty cursor
                            // getString throws, the exception is caught, and path stays empty, so
                            // decodeSampledBitmap returns null.
                            cursor.moveToFirst();
                            path = cursor.getString(id);
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            cursor.close();
                        }
                        bitmap = decodeSampledBitmap(path, reqWidth, reqHeight);
                        // The retry also covers out-of-memory failures, because
                        // decodeSampledBitmap turns those into null.
                        if(bitmap==null)
                            bitmap = decodeSampledBitmap(path, outputWidth, outputHeight);
                    }
                }
            } else {
                // Any other scheme is treated as a plain file path.
                path = uri.getPath();
                bitmap = decodeSampledBitmap(path, reqWidth, reqHeight);
                if(bitmap==null)
                    bitmap = decodeSampledBitmap(path, outputWidth, outputHeight);
            }
            if(bitmap!=null) {
                // Rotation runs before setCropAndBmpSize, so the view receives the dimensions
                // after rotation.
                bitmap = rotateBitmap(bitmap, path);
                // Used for logging only. A 1080x1920 ARGB_8888 bitmap has 4320 row bytes, and
                // 4320*1920/1048576 is about 7.91 MB.
                float size = bitmap.getRowBytes()*bitmap.getHeight()/1024.0f/1024.0f;
                Logger.debug(TAG, bitmap.getWidth()+" * "+bitmap.getHeight()+" size===" + size+"MB");
                cropImageView.setCropAndBmpSize(outputWidth,outputHeight,bitmap.getWidth(),bitmap.getHeight());
                cropImageView.setImageBitmap(bitmap);
            }else{
                // Disables OK and shows an error hint inside the crop view.
                okButton.setEnabled(false);
                cropImageView.setErrorHint("图片加载出错啦，换张图试试吧！");
            }
        }
    }

	/**
	 * Returns 1 when both sides fit the request. Otherwise it divides the shorter side by its
	 * matching request and rounds. A side smaller than its request can round to 0, which
	 * BitmapFactory treats like 1.
	 */
	public int calculateInSampleSize(BitmapFactory.Options options, 
            int reqWidth, int reqHeight) {
				final int height = options.outHeight;
				final int width = options.outWidth;
				int inSampleSize = 1;
				if (height > reqHeight || width > reqWidth) {
					    if (width > height) {  
				            inSampleSize = Math.round((float)height / reqHeight);  
				        } else {  
				        	inSampleSize = Math.round((float)width / reqWidth);
				        }
				}
				Logger.info(TAG, width+","+height+"--->"+reqWidth + "," + reqHeight + " calculateInSampleSize-->" + inSampleSize);
			return inSampleSize;
	}

	public Bitmap decodeSampledBitmap(String fileName,
			int reqWidth, int reqHeight) {
		try {
			if (TextUtils.isEmpty(fileName))
				return null;
			final BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass only fills outWidth and outHeight, without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(fileName, options);
			
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);
			// For landscape images the request is swapped, and the result overwrites the first
			// one. Example: 4000x3000 against 1188x2112 swaps to 2112x1188, giving
			// round(3000/1188) = 3.
			if (options.outWidth > options.outHeight) {
				options.inSampleSize = calculateInSampleSize(options, reqHeight,
						reqWidth);
			}
			options.inJustDecodeBounds = false;

			return BitmapFactory.decodeFile(fileName, options);
		} catch (Exception | OutOfMemoryError e) {
			// Any exception or OutOfMemoryError produces null, after asking for a garbage
			// collection.
			System.gc();
			return null;
		}
	}

	/**
	 * 将指定byte数组以覆盖的形式写入到指定文件中
	 */
	public File writeBytesToFile(byte[] bytesArray, String fileName) {

		BufferedOutputStream bos = null;
		FileOutputStream fos = null;
		File file = null;
		// Overwrites the file. On failure the partly written file is deleted, but the File object
		// is still returned, so callers must check exists().
		try {
			file = new File(fileName);
			fos = new FileOutputStream(file);
			bos = new BufferedOutputStream(fos);
			bos.write(bytesArray);
			bos.flush();

		} catch (Exception e) {
			e.printStackTrace();
			if (file != null)
				file.delete();
		} finally {
			// Closing the buffered stream also closes the FileOutputStream it wraps.
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return file;
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.cropimg_cancelbtn:
			setResult(RESULT_CANCELED);
			finish();
			break;
		// OK is disabled before the save starts, so a second tap cannot queue another save;
		// onResume re-enables it.
		case R.id.cropimg_okbtn:
			okButton.setEnabled(false);
			cropAndSave();
			break;
		case R.id.cropimg_rotateleft:
			rotateImage(true);
			break;
		case R.id.cropimg_rotateright:
			rotateImage(false);
			break;
		case R.id.cropimg_zoomin:
			// The zoom-in button passes false and zoom-out passes true; zoomImage forwards the
			// flag to CropImageView unchanged.
			zoomImage(false);
			break;
		case R.id.cropimg_zoomout:
			zoomImage(true);
			break;
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must be called before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Below Honeycomb fullscreen uses a window flag; from Honeycomb on, the system UI
		// visibility is set on the crop view after the intent is handled.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cropimage);
		// Screen metrics are read before handleIntent because the output defaults and decode sizes
		// depend on them.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        // The views must be bound before handleIntent, since loadImage uses cropImageView and
        // okButton.
        initViews();

		handleIntent(getIntent());
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			cropImageView.setSystemUiVisibility(View.INVISIBLE);
		}
		// Rotate controls are made visible only when the extra is true; otherwise they keep the
		// visibility set by the layout.
		if(rotateEnabled){
			rotateLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	protected void onDestroy() {
		// Detaches the bitmap from the view and then restores the system UI visibility.
		cropImageView.setImageBitmap(null);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) 
			cropImageView.setSystemUiVisibility(View.VISIBLE);
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Reloads the image and settings from the new intent, reusing the screen size measured in
		// onCreate.
		handleIntent(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onResume() {
		// Resets the OK button and progress overlay each time the activity resumes.
		okButton.setEnabled(true);
		progressLayout.setVisibility(View.GONE);
		super.onResume();
	}

}
