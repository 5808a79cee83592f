/*
 * Lists local audio items so the user can pick one, either to return it to a caller or to open the
 * upload screen. loadData reuses the songs already held when there are any; otherwise it starts
 * LoadLocalTask, whose listeners hold this fragment, and onLoaded passes a result into showSongs.
 * showSongs caches the list in songs and binds it to the index list through the adapter, so a
 * later loadData skips reloading. Whether callback is set decides both what a tap does and how the
 * left button leaves.
 */
package com.melnodex.child.story.ui.frg;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.melnodex.common.callback.SelectCallback;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.SongItem;
import com.melnodex.child.story.ui.task.LoadLocalTask;
import com.melnodex.child.story.ui.adapter.AudioSelectAdapter;
import com.melnodex.child.story.ui.frg.user.UploadFrg;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.ui.widget.IndexListView;

import java.util.List;

public class LocalAudioSelectedFrg extends LoadableFrg implements AdapterView.OnItemClickListener {
    private static final int MAX_COUNT = 128;
    private final String tag = "MediaSelectedFrg";
    private SelectCallback<SongItem> callback = null;
    private IndexListView listView;
    private BeanList<SongItem> songs = null;
    private List<SongItem> items = null;
    private AudioSelectAdapter adapter;

    // Lets the load listener hand its result to this fragment.
    static void onLoaded(LocalAudioSelectedFrg frg, BeanList songs) {
        frg.showSongs(songs);
    }

    /**
     * Use this factory rather than the constructor, because callback is set only here; a null
     * callback makes taps open UploadFrg and makes the left button finish the activity.
     */
    public static LocalAudioSelectedFrg newInstance(SelectCallback<SongItem> callback) {
        LocalAudioSelectedFrg frg = new LocalAudioSelectedFrg();
        frg.callback = callback;
        frg.adapter = new AudioSelectAdapter(frg.getHostActivity());
        return frg;
    }

    @Override
    protected View createContentView2(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_media_select, container, false);
        listView = view.findViewById(R.id.lv_choose_music_list);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    public void loadData() {
        // A cached non-empty list is shown straight away; a null or empty one starts a fresh load.
        if (songs != null && songs.size() > 0) {
            showSongs(songs);
            return;
        }
        LoadLocalTask loadLocalTask = new LoadLocalTask(getActivity(), new LoadSuccessListener(this), new LoadErrorListener(this));
        // From API 11 on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
        // is named to let this load run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadLocalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadLocalTask.execute();
        }

    }

    private void showSongs(BeanList<SongItem> songs) {
        // A null or empty result sets state 4 and leaves songs and the adapter unchanged, so the
        // next loadData loads again.
        if (songs == null || songs.size() == 0) {
            setState(4);
        } else {
            setState(2);

            this.songs = songs;
            adapter.setData(songs);
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onLeftButtonClick() {
        if (callback != null) {
            FragmentNav.goBack(getHostActivity());
        } else {
            if (getHostActivity() != null) {
                getHostActivity().finish();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position indexes the adapter's data, which showSongs set from songs.
        SongItem item = adapter.getItem(position);
        if (callback != null) {
            callback.onSelected(item);
            FragmentNav.goBack(getHostActivity());
        } else {
            FragmentNav.showFragment(getHostActivity(), R.id.app_child_layout, UploadFrg.newInstance(item));
        }
    }
}
