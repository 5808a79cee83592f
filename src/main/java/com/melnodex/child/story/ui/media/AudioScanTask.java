/*
 * Reads every audio row from external MediaStore on a background thread, ordered by title, into
 * AudioBean objects. If a filter is given, only the beans it accepts are kept. Each bean also gets
 * a description from TipType.fromChar applied to the first character of its title. The finished
 * list is handed to listListener on the main thread in onPostExecute.
 */
package com.melnodex.child.story.ui.media;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.melnodex.child.story.data.AudioBean;

import lib.common.base.log.Logger;
import lib.common.base.util.TipType;
import lib.core.common.callback.ItemFilter;
import lib.common.core.callback.ScanCallback;

import java.util.ArrayList;
import java.util.List;

public class AudioScanTask extends AsyncTask<Void, AudioBean, List<AudioBean>> {

    /**
     * Used only to get the ContentResolver in doInBackground. The one-argument constructor leaves
     * the filter and both callbacks null.
     */
    private Context context = null;
    private ItemFilter<AudioBean> filter;
    private ScanCallback<AudioBean> itemListener = null;
    private ScanCallback<List<AudioBean>> listListener = null;

    public AudioScanTask(Context context) {
        this.context = context;
    }

    public AudioScanTask(Context context, ScanCallback<List<AudioBean>> l) {
        this(context, null, null, l);
    }

    public AudioScanTask(Context context, ItemFilter<AudioBean> filter, ScanCallback<List<AudioBean>> l) {
        this(context, filter, null, l);
    }

    /**
     * Every shorter constructor delegates here or leaves fields null, so each callback and the
     * filter may be null and are checked before use.
     */
    public AudioScanTask(Context context, ItemFilter<AudioBean> filter, ScanCallback<AudioBean> itemSl, ScanCallback<List<AudioBean>> l) {
        this.context = context;
        this.filter = filter;
        this.itemListener = itemSl;
        this.listListener = l;
    }

    @Override
    protected void onProgressUpdate(AudioBean... values) {
        if (itemListener != null) {
            // Only the first published value is forwarded to the item callback.
            itemListener.onResult(values[0]);
        }
    }

    @Override
    protected void onPostExecute(List<AudioBean> result) {
        // Runs on the main thread with the list from doInBackground. That list is never null; it
        // is empty when nothing matches or the query fails early.
        if (listListener != null) {
            listListener.onResult(result);
        }
    }

    @Override
    protected List<AudioBean> doInBackground(Void... params) {
        List<AudioBean> list = new ArrayList<AudioBean>();

        // 1.指定要查询的Uri资源
        Uri contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        // 2.定义要获取的字段的字段名
        String[] projection = {MediaStore.Audio.AudioColumns.ARTIST, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DURATION, MediaStore.Audio.AudioColumns.MIME_TYPE, MediaStore.Audio.AudioColumns.DATA};

        ContentResolver resolver = context.getContentResolver();

        String selectionClause = MediaStore.Audio.AudioColumns.MIME_TYPE + "=?";

        Cursor cursor = null;

        try {
            // No selection is passed, so every row of the audio table is read, ordered by the
            // TITLE column.
            cursor = resolver.query(contentUri, projection, null, null, MediaStore.Audio.AudioColumns.TITLE);
            if (cursor == null) {
                // A null cursor reports "empty" through onError, and the still-empty list is
                // returned.
                listListener.onError("empty");
            } else while (cursor.moveToNext()) {
                AudioBean music = new AudioBean();
                music.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.ARTIST));
                music.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE));
                music.playCount = cursor.getInt(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DURATION));
                music.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.AudioColumns.DATA));
                // A null or empty title leaves the bean's description at its default value.
                if (music.title != null && music.title.length() > 0) {
                    char ch = music.title.charAt(0);
                    music.description = TipType.fromChar(ch);
                }
                // A null filter keeps every row.
                if (filter == null || filter.accept(music)) {
                    list.add(music);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.d("AudioScanner", "获取系统Media信息失败");
        } finally {
            // Closing in finally releases the cursor on both the normal path and the error path.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return list;
    }
}
