/*
 * Lists the user's locally saved song sheets from the database as audio works, oldest first by
 * creation time. refreshData reuses the cached works list when it has items; otherwise
 * loadSongSheets reads the table, rebuilds works and passes it to showSongs, which sets the load
 * state and feeds the adapter. Tapping a row either hands the work to the listener given to
 * newInstance and pops the fragment, or opens the upload screen for it. A song sheet event reloads
 * the list and opens the upload screen for that sheet, and the delete button removes a row at one
 * index from the database, songSheets and the adapter together.
 */
package com.melnodex.child.story.ui.frg.record;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.gallavia.base.storage.db.DbManager;
import com.gallavia.base.storage.db.greendao.MySongSheetDao;
import com.gallavia.base.storage.db.sheets.MySongSheet;
import com.melnodex.base.callback.ItemSelectListener;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DataList;
import com.melnodex.child.story.event.SongSheetEvents;
import com.melnodex.child.story.ui.adapter.AudioWorksAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.user.UploadFrg;
import com.melnodex.child.story.ui.model.record.AudioWork;
import com.melnodex.child.story.ui.util.NavigationUtils;
import com.melnodex.base.log.AppLog;
import com.melnodex.ui.util.ViewHelper;
import com.melnodex.ui.widget.PullAndLoadListView;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.greendao.Property;

public class MyAudioWorksFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String logTag = "MyAudioWorksFrg";
    private PullAndLoadListView listView;
    private AudioWorksAdapter adapter;
    /**
     * Caches the shown rows; refreshData skips the database read whenever it holds at least one
     * item.
     */
    private DataList<AudioWork> works = new DataList<>();
    /**
     * When null, tapping a row opens the upload screen instead of returning the selection and
     * closing.
     */
    private ItemSelectListener<AudioWork> selectListener = null;
    /**
     * Rows from the last database read, kept in the same order as works and the adapter, so a
     * delete button's tag indexes all of them alike.
     */
    private List<MySongSheet> songSheets = null;

    public MyAudioWorksFrg() {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registering here and unregistering in onDestroy ties event delivery to the fragment's
        // lifetime.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * The listener and adapter are set before the fragment is attached; the adapter routes its
     * button clicks back to this fragment's onClick.
     */
    public static MyAudioWorksFrg newInstance(ItemSelectListener<AudioWork> selectLis) {
        MyAudioWorksFrg frg = new MyAudioWorksFrg();
        frg.selectListener = selectLis;
        frg.adapter = new AudioWorksAdapter(frg.getHostActivity());
        frg.adapter.setClickListener(frg);
        return frg;
    }

    @Override
    protected View createContentView(ViewGroup w) {
        View view = getInflater().inflate(R.layout.common_listview_fragment, w, false);
        this.listView = (PullAndLoadListView) view.findViewById(R.id.content_lv);
        this.listView.setFastScrollEnabled(true);
        this.listView.setOnItemClickListener(this);
        this.listView.setRefreshable(false);
        return view;
    }

    @Override
    public void refreshData() {
        if (this.works != null && this.works.size() > 0) {
            this.showSongs(this.works);
            return;
        }
        this.loadSongSheets();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsg_CustomWorks_Suc(SongSheetEvents.SongSheetEvent event) {
        MySongSheet songSheet;
        // The list is reloaded first, so the new sheet is already listed when the upload screen
        // replaces this fragment.
        this.loadSongSheets();
        if (event != null && (songSheet = event.getSheet()) != null) {
            AudioWork item = new AudioWork();
            item.name = songSheet.getName();
            item.localPath = songSheet.getLocalPath();
            item.type = AudioWork.WorkType.Original;
            try {
                // A value such as "12" gives bzId 12; a non-numeric or null value throws and bzId
                // keeps its default.
                item.bzId = Integer.parseInt(songSheet.getMBzId());
            }
            catch (Exception ignored) {
                // keep the default id when it is not numeric
            }
            item.effectId = songSheet.getMEffectId();
            NavigationUtils.replaceFragment(this.getHostActivity(), R.id.app_child_layout, UploadFrg.newInstance(item));
        }
    }

    private void loadSongSheets() {
        DataList<AudioWork> works = new DataList<>();
        try {
            // orderAsc on CreateAt puts the earliest saved sheet at index 0.
            this.songSheets = DbManager.getInstance().getMySongSheetDao().queryBuilder().orderAsc(new Property[] { MySongSheetDao.Properties.CreateAt }).list();
        }
        catch (Exception e) {
            AppLog.error("debugtag", e);
        }
        for (MySongSheet songSheetBean : this.songSheets) {
            AudioWork item = new AudioWork();
            item.name = songSheetBean.getName();
            item.localPath = songSheetBean.getLocalPath();
            // Only items built from the table get the "$" flag; the work built in the event
            // handler does not.
            item.flag = "$";
            works.add(item);
        }
        // The newly read rows replace the existing works list, which showSongs then hands
        // to the adapter.
        this.works = works;
        // Every row comes from one read, so there is no further page to load.
        this.listView.setLoadMoreEnabled(false);
        this.showSongs(this.works);
    }

    private void showSongs(DataList<AudioWork> songSheets) {
        if (songSheets == null || songSheets.size() == 0) {
            // State 4 shows the empty view built in createEmptyView, and state 2 below shows the
            // list.
            this.setLoadState(4);
            return;
        }
        this.setLoadState(2);
        this.works = songSheets;
        this.adapter.setData(songSheets);
        this.listView.setAdapter(this.adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AudioWork item = this.adapter.getItem(position);
        if (this.selectListener != null) {
            this.selectListener.onItemSelected(item);
            NavigationUtils.popFragment(this.getHostActivity());
            return;
        }
        NavigationUtils.replaceFragment(this.getHostActivity(), R.id.app_child_layout, UploadFrg.newInstance(item));
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View emptyView = getInflater().inflate(R.layout.my_list_empty_view, container, false);
        ViewHelper.bindClick(emptyView, R.id.btn_action, new EmptyActionClickListener(this)).setText("我要录故事");
        ViewHelper.setText(emptyView, R.id.empty_indicate_tv, "您的列表是空的\n快去给宝宝讲故事吧").setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myvideo, 0, 0, 0);
        return emptyView;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.delete_btn && v.getTag() != null) {
            // The tag holds the row index as text; for example tag "3" deletes the fourth sheet,
            // and the bounds check ignores any index outside songSheets.
            int tag = Integer.parseInt(v.getTag().toString());
            if (tag >= 0 && tag < this.songSheets.size()) {
                DbManager.getInstance().getMySongSheetDao().delete(this.songSheets.get(tag));
                this.songSheets.remove(tag);
                // The view changes only if the adapter really removed the row; if that leaves it
                // with no rows, the empty view replaces the list.
                if (this.adapter.removeAt(tag)) {
                    if (this.adapter.getCount() == 0) {
                        this.setLoadState(4);
                    } else {
                        this.adapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
