/*
 * Runs a MediaStore audio query on a background thread and delivers the result on the main thread
 * through onPostExecute. Any exception from the query or the cursor is kept in error, and
 * doInBackground then returns null. onPostExecute checks error first, so the error listener gets
 * it and the success listener is skipped. Either listener may be null.
 */
package com.melnodex.child.story.ui.task;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.SongItem;

/**
 * Scans the device's music (MediaStore) in the background and hands the songs, name and file
 * path, to the success listener; a failed scan goes to the error listener.
 */
public class LoadLocalTask extends AsyncTask<Void, Void, BeanList<SongItem>> {
    public interface SuccessListener {
        void onLoaded(BeanList<SongItem> songs);
    }

    public interface ErrorListener {
        void onError(Exception e);
    }

    private final Context context;
    private final SuccessListener successListener;
    private final ErrorListener errorListener;
    /**
     * Set in doInBackground and read in onPostExecute; AsyncTask runs the two in that order.
     */
    private Exception error;

    public LoadLocalTask(Context context, SuccessListener successListener, ErrorListener errorListener) {
        // The application context is kept, so the task does not hold on to an Activity while it
        // runs.
        this.context = context.getApplicationContext();
        this.successListener = successListener;
        this.errorListener = errorListener;
    }

    @Override
    protected BeanList<SongItem> doInBackground(Void... voids) {
        BeanList<SongItem> songs = new BeanList<>();
        String[] columns = {MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATA};
        // Reads only rows flagged as music, sorted by title. try-with-resources closes the cursor
        // even when reading fails.
        try (Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                columns, MediaStore.Audio.Media.IS_MUSIC + " != 0", null,
                MediaStore.Audio.Media.TITLE)) {
            // A null cursor gives an empty list, not an error.
            while (c != null && c.moveToNext()) {
                SongItem item = new SongItem();
                // Indexes 0 and 1 follow the order in columns: the title, then the file path.
                item.name = c.getString(0);
                item.path = c.getString(1);
                songs.add(item);
            }
        } catch (Exception e) {
            error = e;
            return null;
        }
        return songs;
    }

    @Override
    protected void onPostExecute(BeanList<SongItem> songs) {
        if (error != null) {
            if (errorListener != null) {
                errorListener.onError(error);
            }
        } else if (successListener != null) {
            successListener.onLoaded(songs);
        }
    }
}
