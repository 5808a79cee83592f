/*
 * Drives choosing a picture from the album or camera, cropping it and saving a compressed JPEG,
 * through one shared instance. showChooseDialog leads to openCamera or openAlbum. These check the
 * permission, show a hint and request it, then takePhoto or pickFromAlbum launch an activity with
 * the picture type in the low five bits of the request code. The host activity must pass its
 * results to handleActivityResult: the first result starts CropImageActivity with a crop-flagged
 * code, and the second decodes the cropped bitmap and hands it to saveCompressedImage.
 * cameraPhotoName and dialog carry state between these calls, so only one pick should be in
 * progress at a time.
 */
package com.melnodex.child.story.ui.util;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;

import com.melnodex.child.story.App;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.manager.StoragePaths;
import com.melnodex.child.story.event.LabelEvent;
import com.melnodex.child.story.ui.activity.CropImageActivity;
import com.melnodex.child.story.util.BcsUploader;
import com.melnodex.child.story.util.PermissionStats;
import com.melnodex.ui.widget.duodialog.DuoDialog;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import lib.core.base.file.BitmapUtils;
import com.melnodex.child.story.util.FileUtils;
import lib.common.base.io.StorageUtils;
import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.core.common.callback.ResultCallback;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 图片拾取工具，包括头像，作品封面
 */
public class ImgTakeUtils {
    private static final String TAG = "ImgTakeUtils";
    private static ImgTakeUtils INSTANCE = new ImgTakeUtils();
    /**
     * Picture types 1, 2, 4 and 8 all fit below 32, so they sit in the low five bits left free by
     * REQUEST_CODE_SHIFT.
     */
    public static final int PIC_TYPE_HEAD = 1;
    public static final int PIC_TYPE_BKG = 1 << 1;
    public static final int PIC_TYPE_COVER = 1 << 2;
    public static final int PIC_TYPE_ALBUM_COVER = 1 << 3;

    private final static int REQUEST_BASE = 1 << 4;
    /**
     * REQUEST_PICK_OR_CAPTURE is 32 and REQUEST_CROP is 64; both lie above the low five bits and
     * act as the request base.
     */
    private final static int REQUEST_PICK_OR_CAPTURE = 1 << 5;
    private final static int REQUEST_CROP = 1 << 6;
    private int REQUEST_CODE_SHIFT = 5;

    /**
     * Set by takePhoto so the result handler can rebuild the capture file path when the camera
     * returns no URI.
     */
    private String cameraPhotoName;

    private Dialog dialog;

    private ImgTakeUtils() {
    }

    public static ImgTakeUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Writes the bitmap as JPEG at quality 80 under kb, width and height limits. A non-null
     * callback gets the path; otherwise a LabelEvent.ScoredLabel is posted. On failure only a toast is
     * shown and neither is notified.
     */
    private void saveCompressedImage(Bitmap bitmap, int picType, ResultCallback<String> callback, int kb, int width, int height) {
        // The path comes from BcsUploader's works-cover key whatever the picType, and that same
        // path is what the callback or event receives.
        String renamePath = BcsUploader.buildObjectKey(BcsUploader.ObjectType.worksCover, "jpg");
        Logger.info(TAG, " 压缩图片, 路径：" + renamePath);
        boolean isOk = BitmapUtils.compressAndSave(bitmap, Bitmap.CompressFormat.JPEG, 80, renamePath, kb, width, height);
        if (isOk) {
            Logger.info(TAG, "保存图片成功");
            if (callback != null) {
                callback.onResult(renamePath);
            } else {
                EventBus.getDefault()
                        .post(new LabelEvent.ScoredLabel(picType, renamePath));
            }
        } else {
            Logger.warn(TAG, "保存图片出错");
            ToastUtil.show("保存图片出错");
        }
    }

    /**
     * On grant this goes straight to pickFromAlbum. On denial the denial is recorded, and a
     * settings dialog appears only when the permission is always denied; otherwise nothing more
     * happens.
     */
    private void requestReadStoragePermission(Activity activity, final int key) {
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        PermissionStats.onDenied(activity, Manifest.permission.READ_EXTERNAL_STORAGE, "PERMISSION_FROM_AVATAR");

                        if (AndPermission.hasAlwaysDeniedPermission(activity,
                                Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            DuoDialog.Builder builder = new DuoDialog.Builder(activity);
                            builder.setTitle("权限提示").setCancelable(true).setMessage("访问相册的权限\n\n请前往设置--应用权限--读写手机存储，选择允许")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            // Settings are opened with request code 1, which
                                            // handleActivityResult decodes as base 0, so it falls
                                            // to the default case and returns false.
                                            AndPermission.with(activity).runtime().setting().start(1);
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                pickFromAlbum(activity, key);
            }
        })
                .start();
    }

    /**
     * Same flow as the storage request, for the camera permission, leading to takePhoto on grant.
     */
    private void requestCameraPermission(Activity activity, final int key) {
        AndPermission.with(activity)
                .runtime()
                .permission(Manifest.permission.CAMERA)
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> permissions) {
                        PermissionStats.onDenied(activity, Manifest.permission.CAMERA, "PERMISSION_FROM_AVATAR");

                        if (AndPermission.hasAlwaysDeniedPermission(activity,
                                Manifest.permission.CAMERA)) {
                            DuoDialog.Builder builder = new DuoDialog.Builder(activity);
                            builder.setTitle("权限提示").setCancelable(true).setMessage("拍照的权限\n\n请前往设置--应用权限--拍照，选择允许")
                                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    })
                                    .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            AndPermission.with(activity).runtime().setting().start(1);
                                        }
                                    })
                                    .create().show();
                        }
                    }
                }).onGranted(new Action<List<String>>() {
            @Override
            public void onAction(List<String> permissions) {
                takePhoto(activity, key);
            }
        })
                .start();
    }


    /**
     * With the permission already granted the album opens directly. Otherwise the hint dialog is
     * shown first, and the runtime request starts only after the user agrees.
     */
    private void openAlbum(final Activity activity, final int key) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            pickFromAlbum(activity, key);
        } else {
            PermissionHintDialog.show(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionHintDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    requestReadStoragePermission(activity, key);
                }
            });
        }
    }

    /**
     * Same gate for the camera permission, ending in takePhoto.
     */
    private void openCamera(final Activity activity, final int key) {

        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takePhoto(activity, key);
        } else {
            PermissionHintDialog.show(activity, new String[]{Manifest.permission.CAMERA}, new PermissionHintDialog.OnAgreeListener() {
                @Override
                public void onAgree() {
                    requestCameraPermission(activity, key);
                }
            });
        }
    }

    /**
     * 裁剪图片的输出截取
     */
    public void startCrop(Activity activity, Uri uri, int outWidth, int outHeight, int key) {

        // Here key is the full request code, REQUEST_CROP ORed with the picture type. Aspect and
        // output sizes are set equal, so the crop box has the output's ratio.
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", outWidth);
        intent.putExtra("aspectY", outHeight);
        intent.putExtra("outputX", outWidth);
        intent.putExtra("outputY", outHeight);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // No bitmap is asked for in the result, so the cropped image is expected through the
        // result URI. handleActivityResult still falls back to a "data" extra.
        intent.putExtra("return-data", false);

        // A timestamp makes each crop target file distinct. It is deleted after a successful save.
        String savePath = FileUtils.joinPath(StoragePaths.getDir(18), "temp_" + String.valueOf(System.currentTimeMillis()) + ".png");
        intent.putExtra("save_path", savePath);
        activity.startActivityForResult(intent, key);
    }

    /**
     * @param key      调用打开相册request_int
     */
    public void pickFromAlbum(Activity activity, int key) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");

        PackageManager packageManager = App.getContext().getApplicationContext()
                .getPackageManager();
        // Without an app that handles the pick, only a toast is shown, and the chooser dialog
        // stays open.
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            ToastUtil.show("请先安装相册");
            return;
        }
        // For example, a head picture (type 1) is launched with request code 33.
        activity.startActivityForResult(intent, key | REQUEST_PICK_OR_CAPTURE);
        // The chooser dialog is closed only after the activity has been launched.
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 拍照，并保存到本地
     *
     * @param key      拍照之后的requset_int
     */
    public void takePhoto(Activity activity, int key) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Each call overwrites the stored name, so a result is matched against the last photo
        // started.
        cameraPhotoName = String.valueOf(System.currentTimeMillis()) + ".jpg";
        File file = new File(StoragePaths.getDir(17), cameraPhotoName);
        Uri photoUri;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {//试下android 7.0的拍照
            photoUri = FileProvider.getUriForFile(activity, "com.melnodex.child.story.cameraprovider", file);
        } else {
            photoUri = Uri.fromFile(file);
        }
        Logger.debug(TAG, "file: " + file + " photoUri: " + photoUri);

        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        PackageManager packageManager = App.getContext().getPackageManager();
        if (packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            ToastUtil.show("请先安装相机");
            return;
        }

        activity.startActivityForResult(intent, key | REQUEST_PICK_OR_CAPTURE);
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Returns the low five bits of the code: 65 gives 65 - 64 = 1.
     */
    public int getRequestType(int requestCode) {
        return requestCode - (requestCode >> REQUEST_CODE_SHIFT << REQUEST_CODE_SHIFT);
    }

    public boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data, ResultCallback<String> callback) {
        // Cancelled or failed results return false and change no state.
        if (resultCode != Activity.RESULT_OK) {
            return false;
        }

        // Clears the low five bits to get the base. For code 33, base is 32 and key is 1; for code
        // 65, base is 64 and key is 1.
        int base = requestCode >> REQUEST_CODE_SHIFT << REQUEST_CODE_SHIFT;
        int key = requestCode - base;
        switch (base) {
            case REQUEST_PICK_OR_CAPTURE:
                Uri uri;
                // Album picks return the URI in the data intent. A camera with EXTRA_OUTPUT often
                // returns null data or no URI, so the file written by takePhoto is used instead.
                if (data != null) {
                    uri = data.getData();
                } else {
                    if (cameraPhotoName == null) {
                        // No intent data and no recorded camera file: the result is treated as
                        // handled, and nothing happens.
                        return true;
                    }
                    uri = null;
                }
                if (uri == null && cameraPhotoName != null) {
                    File file = new File(StoragePaths.getDir(17), cameraPhotoName);
                    uri = Uri.fromFile(file);
                }
                // Screen width sets the crop size. At 1080 pixels, a head crop is 1080*3/4 = 810
                // square.
                DisplayMetrics dm = new DisplayMetrics();
                Display display = activity.getWindowManager().getDefaultDisplay();
                display.getMetrics(dm);

                if (uri == null) {
                    ToastUtil.show("相机未提供图片,换个相机试试");
                } else {
                    Logger.info(TAG, "捕获图片结束，准备截取图片");
                    if (key == PIC_TYPE_HEAD) {
                        startCrop(activity, uri, dm.widthPixels * 3 / 4, dm.widthPixels * 3 / 4, REQUEST_CROP | key);
                    } else if (key == PIC_TYPE_BKG) {
                        // Evaluated left to right in integers: 1080*3/4 = 810, then 810*844/1080 =
                        // 633, giving an 810 by 633 background crop.
                        startCrop(activity, uri, dm.widthPixels * 3 / 4, dm.widthPixels * 3 / 4 * 844 / 1080, REQUEST_CROP
                                | key);
                    } else if (key == PIC_TYPE_COVER) {
                        startCrop(activity, uri, 300, 300, REQUEST_CROP
                                | key);
                    } else {
                        startCrop(activity, uri, 300, 300, REQUEST_CROP
                                | key);
                    }
                }
                break;
            case REQUEST_CROP:
                Bitmap photo = null;
                // Assumes the crop result carries an intent, because data is used without a null
                // check in this branch.
                Uri bitMapUri = data.getData();
                if (bitMapUri != null) {
                    // The cropped file is decoded from the URI path. If that gives no bitmap, the
                    // "data" extra is tried next.
                    photo = BitmapFactory.decodeFile(bitMapUri.getPath());
                }
                if (photo == null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        photo = (Bitmap) extras.get("data");
                    }
                }

                int width = 0;
                int height = 0;
                int kb = 0;
                // The width, height and size limits come from extras and default to 0 when absent.
                // They are passed unchanged to the compressor.
                Bundle extras = data.getExtras();
                if (null != extras) {
                    width = extras.getInt("width", 0);
                    height = extras.getInt("height", 0);
                    kb = extras.getInt("sizekb", 0);
                }

                if (photo != null) {
                    saveCompressedImage(photo, key, callback, kb, width, height);
                    // After saving, the bitmap is recycled to free its pixels and the temporary
                    // crop file is deleted. If no bitmap was found, nothing is saved, yet true is
                    // still returned.
                    if (photo != null && !photo.isRecycled())
                        photo.recycle();
                    if (bitMapUri != null) {
                        StorageUtils.deleteFile(bitMapUri.getPath());
                    }
                }
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * The dialog is kept in a field so that pickFromAlbum and takePhoto can dismiss it once their
     * activity has started.
     */
    public void showChooseDialog(final Activity activity, final int key) {
        View view = LayoutInflater.from(activity).inflate(R.layout.choise_choose_pic, null, false);
        view.findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCamera(activity, key);
            }
        });
        view.findViewById(R.id.album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAlbum(activity, key);
            }
        });
        DuoDialog.Builder builder = new DuoDialog.Builder(activity);
        dialog = builder.setView(view).setCancelable(true).create();
        dialog.show();
    }
}
