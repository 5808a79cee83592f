/*
 * Builds a story picker that lists the user's own recorded sheets from the local database first,
 * followed by the local audio items that LoadLocalTask loads. loadData starts the task unless a
 * non-empty list is cached; onLoaded passes the items to loadSheets, which queries the sheets,
 * turns each into a SongItem and hands the merged list to showSongs. A tap either returns the item
 * through callback or opens UploadFrg. The play mode and record hooks of the base class are filled
 * in here.
 */
package com.melnodex.child.story.ui.frg;

import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallavia.base.storage.helper.DatabaseManager;
import com.gallavia.base.storage.db.greendao.MySongSheetDao;
import com.gallavia.base.storage.db.sheets.MySongSheet;
import com.melnodex.core.log.LogUtil;
import com.melnodex.common.callback.SelectCallback;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.BeanList;
import com.melnodex.child.story.data.SongItem;
import com.melnodex.child.story.ui.task.LoadLocalTask;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.adapter.AudioSelectAdapter;
import com.melnodex.child.story.ui.frg.user.UploadFrg;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.ui.widget.IndexListView;

import java.util.List;

import org.greenrobot.greendao.Property;

public class MediaSelectedFrg extends LoadableFrg implements AdapterView.OnItemClickListener {
    private static final int MAX_COUNT = 128;
    private final String tag = "MediaSelectedFrg";
    private SelectCallback<SongItem> callback = null;
    private IndexListView listView;
    private BeanList<SongItem> songs = null;
    private List<SongItem> items = null;
    private AudioSelectAdapter adapter;

    // Lets the load listener hand its result to this fragment.
    static void onLoaded(MediaSelectedFrg frg, List items) {
        frg.loadSheets(items);
    }

    public static MediaSelectedFrg newInstance(SelectCallback<SongItem> callback) {
        MediaSelectedFrg frg = new MediaSelectedFrg();
        frg.callback = callback;
        // callback is set only in this factory, and a null callback switches taps to UploadFrg and
        // the back action to finishing the activity.
        frg.adapter = new AudioSelectAdapter(frg.getHostActivity());
        return frg;
    }

    @Override
    public String getTitle() {
        return "选择故事";
    }

    @Override
    protected View createView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.frg_media_select, container, false);
        listView = view.findViewById(R.id.lv_choose_music_list);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected void showPlayMode() {
        // Shows a fixed circular play mode icon and makes it visible.
        playModeView.setImageResource(R.drawable.icon_playmode_circle_normal);
        playModeView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void openRecord() {
        // The record action starts demo recording from the host activity.
        RecordFrgActivity.startDemoRecording(getHostActivity());
    }

    @Override
    public void loadData() {
        // While songs holds a non-empty list it is shown again as is, so sheets added to the
        // database later are not picked up by this call.
        if (songs != null && songs.size() > 0) {
            showSongs(songs);
            return;
        }
        LoadLocalTask loadLocalTask = new LoadLocalTask(getActivity(), new SheetsSuccessListener(this), new SheetsErrorListener(this));
        // From API 11 on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
        // is named to let this load run in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            loadLocalTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            loadLocalTask.execute();
        }

    }

    private void showSongs(BeanList<SongItem> songs) {
        if (songs == null || songs.size() == 0) {
            setState(4);
        } else {
            setState(2);

            this.songs = songs;
            adapter.setData(songs);
            listView.setAdapter(adapter);
        }
    }

    private void loadSheets(List<SongItem> items) {
        // The raw loaded items are kept apart from the merged list that showSongs stores in songs.
        this.items = items;
        BeanList<SongItem> songs = new BeanList<>();
        List<MySongSheet> sheets = null;
        try {
            // Sheets come ordered by creation time, oldest first. A query failure is only logged
            // and leaves sheets null, so the list then holds just the loaded items.
            sheets = DatabaseManager.getInstance().getMySongSheetDao().queryBuilder().orderAsc(MySongSheetDao.Properties.CreateAt).list();
        } catch (Exception e) {
            LogUtil.error("devuser", e);
        }

        if (sheets != null) {
            for (MySongSheet sheet : sheets) {
                SongItem item = new SongItem();
                item.name = sheet.getName();
                item.path = sheet.getLocalPath();
                item.marker = "$";
                // Each sheet item gets the marker "$" along with its name, local path, icon path
                // and record type.
                item.iconPath = sheet.getLocalIconPath();
                item.recordType = sheet.getMRecordType();
                songs.add(item);
            }
        }
        // Loaded items go after the sheets: with 2 sheets and 3 items, positions 0 to 1 are sheets
        // and 2 to 4 are loaded items.
        if (items != null)
            songs.addAll(items);
        // If both sources are empty, showSongs sets state 4 and nothing is cached, so the next
        // loadData queries again.
        showSongs(songs);
    }

    @Override
    public void onBack() {
        // A caller-provided callback means this screen was pushed as a fragment, so back pops it;
        // otherwise the whole host activity is finished.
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
        SongItem item = adapter.getItem(position);
        // The selected item goes to the callback before navigating back, so the caller gets it
        // even though this fragment is then popped.
        if (callback != null) {
            callback.onSelected(item);
            FragmentNav.goBack(getHostActivity());
        } else {
            FragmentNav.showFragment(getHostActivity(), R.id.app_child_layout, UploadFrg.newInstance(item));
        }
    }
}
