package com.melnodex.child.story.ui.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import lib.common.core.callback.ScanCallback;

import java.util.ArrayList;
import java.util.List;

public class MediaScanTask extends AsyncTask<Void, String, List<String>> {

    private Context context = null;
    private ScanCallback<String> itemListener = null;
    private ScanCallback<List<String>> listListener = null;
    /**
     * Set only by the static factories. Tasks built directly through a constructor keep 0 and
     * therefore scan audio.
     */
    private int mediaType = 0;

    public MediaScanTask(Context context) {
        this.context = context;
    }

    public MediaScanTask(Context context, ScanCallback<List<String>> l) {
        this(context, null, l);
    }

    public MediaScanTask(Context context, ScanCallback<String> itemSl, ScanCallback<List<String>> l) {
        this.context = context;
        this.itemListener = itemSl;
        this.listListener = l;
    }

    /**
     * The three factories differ only in the mediaType they set before the task runs; execute must
     * be called on the returned task.
     */
    public static MediaScanTask newAudioScan(Context context, ScanCallback<String> itemSl, ScanCallback<List<String>> l) {
        MediaScanTask task = new MediaScanTask(context, itemSl, l);
        task.mediaType = 0;
        return task;
    }

    public static MediaScanTask newOtherScan(Context context, ScanCallback<String> itemSl, ScanCallback<List<String>> l) {
        MediaScanTask task = new MediaScanTask(context, itemSl, l);
        task.mediaType = 1;
        return task;
    }

    public static MediaScanTask newImageScan(Context context, ScanCallback<String> itemSl, ScanCallback<List<String>> l) {
        MediaScanTask task = new MediaScanTask(context, itemSl, l);
        task.mediaType = 2;
        return task;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        if (itemListener != null) {
            // Runs on the main thread for each path published during the scan, passing on only the
            // first value.
            itemListener.onResult(values[0]);
        }
    }

    @Override
    protected void onPostExecute(List<String> result) {
        // result may be null for mediaType 1 or any unknown type, and it is passed through
        // unchanged.
        if (listListener != null) {
            listListener.onResult(result);
        }
    }

    private String toFileUri(String path) {
        return "file://" + path;
    }

    @Override
    protected List<String> doInBackground(Void... params) {
        // Dispatches on mediaType; any value other than 0, 1 or 2 returns null.
        if (mediaType == 0) {
            return scanAudio();
        }
        if (mediaType == 1) {
            return scanUnsupported();
        }
        if (mediaType == 2) {
            return scanImages();
        }
        return null;
    }

    private List<String> scanAudio() {
        List<String> list = new ArrayList<String>();

        // 1.指定要查询的Uri资源
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();

        String selectionClause = MediaStore.Audio.AudioColumns.MIME_TYPE + "=?";

        Cursor cursor = null;

        try {
            // Binds audio/mpeg to MIME_TYPE=?, so only rows of that type come back, in the
            // provider's default order.
            cursor = resolver.query(contentUri, null, selectionClause, new String[]{"audio/mpeg"}, null);
            // A null cursor throws here; the exception is caught and the empty list is returned.
            while (cursor.moveToNext()) {
                String path = toFileUri(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                list.add(path);
                // Each path is added to the result and also sent to onProgressUpdate on the main
                // thread while the loop continues.
                publishProgress(path);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }

    private List<String> scanUnsupported() {

        return null;
    }

    private List<String> scanImages() {
        List<String> list = new ArrayList<String>();

        Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

        ContentResolver resolver = context.getContentResolver();

        // Two placeholders joined by or, bound in order to image/jpeg and image/png.
        String selectionClause = MediaStore.Audio.AudioColumns.MIME_TYPE + "=?" + " or " + MediaStore.Audio.AudioColumns.MIME_TYPE + "=?";
        Cursor cursor = null;

        try {
            cursor = resolver.query(contentUri, null, selectionClause, new String[]{"image/jpeg", "image/png"}, null);
            while (cursor.moveToNext()) {
                String path = toFileUri(cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA)));
                list.add(path);
                publishProgress(path);
            }
        } catch (Exception e) {
            // A failed query or a null cursor ends the scan with whatever paths were collected
            // before the failure.
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return list;
    }
}
