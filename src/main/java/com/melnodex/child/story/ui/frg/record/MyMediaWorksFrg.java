/*
 * Lists the works that the song-sheet helper in ContentManager returns for one media kind, video
 * or audio, as chosen by the flag set in newInstance. loadData2 turns each FavoriteSong into a
 * VideoBean or AudioBean, and updateList hands the result to the adapter created in onCreate. Row
 * buttons tagged with a position handle delete and share, and tapping a row plays the file. The
 * works list and the adapter's rows are matched by index, so a delete removes the same position
 * from both.
 */
package com.melnodex.child.story.ui.frg.record;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.AudioBean;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.MediaItem;
import com.melnodex.child.story.data.VideoBean;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.collect.FavoriteSong;
import com.melnodex.child.story.data.parser2.CommonBeanParser;
import com.melnodex.child.story.event.SyncEvent;
import com.melnodex.child.story.base.http.ApiError;
import com.melnodex.child.story.media.PlayLauncher;
import com.melnodex.child.story.media.player.PlayerLocator;
import com.melnodex.child.story.media.playlist.Playlist;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.HolderAdapter;
import com.melnodex.child.story.ui.adapter.ImageTitleAdapter;
import com.melnodex.child.story.ui.adapter.IndexedItemAdapter;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.ui.widget.PullAndLoadListView;
import com.melnodex.ui.widget.duodialog.builder.DuoDialogBuilder;

import lib.common.base.log.Logger;
import com.melnodex.base.utils.ToastUtil;
import lib.base.util.callback.ItemCallback;
import lib.common.core.utils.JsonUtil;
import com.melnodex.base.utils.StringUtils;
import lib.core.ui.view.TextViewBinder;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class MyMediaWorksFrg extends LoadableFrg implements View.OnClickListener, AdapterView.OnItemClickListener {
    private final String TAG = "MyMediaWorksFrg";

    private HolderAdapter adapter;
    private PullAndLoadListView listView;
    private boolean loaded;
    /**
     * Rows currently shown. loadData2 refills it and onItemClick reads it by position, so its
     * order has to match the adapter's rows.
     */
    private FilterableList<MediaItem> items = new FilterableList<MediaItem>();
    private ItemCallback<MediaItem> callback = null;

    /**
     * Source records from the helper, in the same order as items; onClick uses it for the bounds
     * check and to pick the record to delete.
     */
    private List<FavoriteSong> works = null;

    /**
     * Selects the bean type and query in loadData2, the adapter type in onCreate and the playback
     * path in onItemClick. It must be set before onCreate runs, which newInstance does.
     */
    public boolean isVideo = false;


    /**
     * A null or empty list sets state 4 and leaves both the old items and the adapter content
     * untouched; otherwise it sets state 2 and gives the list to the adapter.
     */
    private void updateList(final FilterableList<MediaItem> items) {
        if (items == null || items.size() == 0) {
            setState(4);
        } else {
            setState(2);
            this.items = items;
            adapter.replaceItems(items);

        }

    }

    /**
     * Resets items and loaded so that the first loadData call queries the helper.
     */
    public static MyMediaWorksFrg newInstance(ItemCallback<MediaItem> callback, boolean mVideo) {
        MyMediaWorksFrg frg = new MyMediaWorksFrg();
        frg.items.clear();
        frg.loaded = false;
        frg.callback = callback;
        frg.isVideo = mVideo;
        return frg;
    }

    /**
     * Rebuilds items from every work of the current media type. If the query throws, the error is
     * logged and works keeps whatever value it had before.
     */
    private void loadData2() {
        FilterableList<MediaItem> items = new FilterableList<>();
        try {
            works = ContentManager.getInstance().getMySongSheetHelper().getByMediaType(isVideo);
        } catch (Exception e) {
            Logger.error("mediaworks", e);
        }

        MediaItem songBean;
        for (FavoriteSong favoriteSong : works) {
            if (isVideo) songBean = new VideoBean();
            else songBean = new AudioBean();

            // Besides the display fields, four values go into MediaItem fields with other names.
            // size holds the online id, which share and the publish check read. md5 holds the
            // online description, extra the online image, and category the record id used to
            // update the sheet after sharing.
            songBean.title = favoriteSong.getName();
            songBean.path = favoriteSong.getLocalPath();
            songBean.description = "$";
            songBean.tableId = favoriteSong.getTableId();
            songBean.coverUrl = favoriteSong.getLocalIconPath();
            songBean.playCount = favoriteSong.getPlayCount();
            songBean.fileName = favoriteSong.getFileName();
            songBean.size = favoriteSong.getMOnlineId();
            songBean.md5 = favoriteSong.getOnlineDesc();
            songBean.extra = favoriteSong.getOnlineImg();
            songBean.category = favoriteSong.getId();
            items.add(songBean);
        }


        // The existing list is refilled in place, so updateList receives this.items itself. An
        // empty result therefore clears items while the adapter keeps its previous rows.
        this.items.clear();
        this.items.addAll(items);
        // All works are read in one call, so load-more paging is switched off.
        listView.setLoadMoreEnabled(false);

        updateList(this.items);

    }

    /**
     * When neither the online description (md5) nor the online image (extra) is stored, they are
     * fetched by the online id in item.size, then shared and saved back to the record given by
     * item.category. Otherwise the share bean is built from the stored values and no request is
     * made.
     */
    private void share(final MediaItem item) {
        if (StringUtils.isEmpty(item.md5) && StringUtils.isEmpty(item.extra)) {
            RequestParams params = BabyApi.uvideoShare(item.size);
            RequestFactory.newJsonEntityRequest().executeRemoteOnly(params, new RequestCallbacks.EmptyCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject resultMap) {
                            if (resultMap == null) {
                                ToastUtil.show("出错了，请稍后重试");
                                return;
                            }
                            // A missing errcode counts as 0. Code -2 and any other non-zero code
                            // each show their own toast and end the share.
                            int status = JsonUtil.getInt(resultMap, "errcode", 0);
                            if (status != 0) {
                                if (status == -2) {
                                    ToastUtil.show("作品还未通过审核，请稍后再试");
                                } else {
                                    ToastUtil.show("出错了，未找到作品，请重新上传");
                                }
                                return;
                            }
                            try {
                                // Parse, share and the local update run in order inside one try. A
                                // parse failure skips both sharing and saving, a share failure
                                // skips saving, and the exception is dropped.
                                CommonBean bean = CommonBeanParser.getInstance().parse(resultMap);
                                ShareHelper.shareCommonBean(getHostActivity(), bean, "mywork");
                                ContentManager.getInstance().getMySongSheetHelper().updateSheetInfo(item.category, bean);
                            } catch (Exception e) {

                            }
                        }

                    }, new RequestCallbacks.ErrorCallback() {

                        @Override
                        public void onError(final ApiError error) {

                        }
                    }
            );
        } else {
            // Builds the share bean from the stored values: resource id from size, image from
            // extra, extraSubLabel from md5.
            CommonBean bean = new CommonBean.Builder()
                    .setFramePath("mywork")
                    .setResourceId(item.size).build();

            bean.image = item.extra;//image
            bean.extraSubLabel = item.md5;

            ShareHelper.shareCommonBean(getHostActivity(), bean, "mywork");
        }
    }

    @Override
    protected View createEmptyView(ViewGroup container) {
        View view = getInflater().inflate(R.layout.my_list_empty_view, container, false);

        // The action button gets an empty handler and is then hidden, so the empty view shows only
        // the hint text and its left icon.
        Button btn = TextViewBinder.bindButton(view, R.id.btn_action, new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        btn.setText("我要录故事");
        btn.setVisibility(View.GONE);

        TextView tv = TextViewBinder.bindText(view, R.id.empty_indicate_tv, "您的列表是空的\n快去给宝宝讲故事吧");
        tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_empty_myvideo, 0, 0, 0);

        return view;
    }

    @Override
    public void loadData() {
        // Data is loaded at most once until loaded is cleared again, which onItemClick does.
        if (loaded) {
            return;
        }

        // A non-empty items list is shown directly without a query, and loaded stays false on this
        // path.
        if (items != null && items.size() > 0) {
            updateList(items);
            return;
        }

        loadData2();
        loaded = true;
    }

    /*创建内容视图*/
    @Override
    protected View createContentView2(final ViewGroup container) {
        // Pull-to-refresh is off; onResume reloads instead. setAdapter relies on adapter having
        // been created in onCreate.
        View root = getInflater().inflate(R.layout.common_listview_fragment, container, false);
        listView = (PullAndLoadListView) root.findViewById(R.id.content_lv);
        listView.setFastScrollEnabled(true);
        listView.setOnItemClickListener(this);
        listView.setRefreshable(false);
        listView.setAdapter(adapter);
        return root;

    }

    protected int getMediaType() {
        return 21;
    }

    @Override
    public void onClick(final View v) {
        // Row buttons carry their row position as a tag, and views without a tag are ignored. A
        // tag whose text is not an integer makes parseInt throw.
        if (v.getTag() == null) {
            return;
        }
        final int position = Integer.parseInt(v.getTag().toString());
        // Bounds are checked against works, which loadData2 fills in the same order as the
        // adapter's rows.
        if (position < 0 || position >= works.size()) {
            return;
        }
        final MediaItem item = (MediaItem) adapter.getItem(position);
        switch (v.getId()) {
            case R.id.tv_delete:
                new DuoDialogBuilder.DialogBuilder(getActivity()).setTitle("提示")
                        .setMessage("是否要删除该作品？")
                        .setPositiveButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the stored record, then removes the same index from
                                // works and from the adapter so that later positions still line
                                // up. With 3 rows, deleting position 1 leaves both at size 2.
                                ContentManager.getInstance().getMySongSheetHelper().delete(works.get(position));
                                works.remove(position);
                                boolean success = adapter.removeItemAt(position);
                                if (success) {
                                    if (adapter.getCount() == 0) {
                                        // Removing the last row switches to state 4 instead of
                                        // refreshing an empty list.
                                        setState(4);
                                    } else {
                                        adapter.notifyDataSetChanged();
                                    }

                                    // A sync start is posted only after the adapter has removed
                                    // the row.
                                    EventBus.getDefault().post(new SyncEvent.SyncStart());
                                }
                                dialog.dismiss();
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                break;
            case R.id.tv_share:
                // An online id of 0 means the work has no published copy, so sharing is refused
                // with a toast.
                if (item.size != 0) {
                    share(item);
                } else {
                    ToastUtil.show("作品未发布，无法分享～～");
                }
                break;
        }
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // isVideo has to be set before this point, as newInstance does. Video rows use
        // ImageTitleAdapter and audio rows use IndexedItemAdapter.
        if (isVideo) {
            adapter = new ImageTitleAdapter(getHostActivity());
        } else {
            adapter = new IndexedItemAdapter(getHostActivity());
        }
        // The fragment registers itself with the adapter as the listener for clicks inside rows.
        adapter.setItemClickListener(this);
    }


    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        final MediaItem item = (MediaItem) adapter.getItem(position);
        // Nothing plays if the file at item.path no longer exists.
        File file = new File(item.path);
        if (!file.exists()) {
            ToastUtil.showLong("文件已被删除");
            return;
        }
        // Clearing loaded lets the next loadData call query the helper again.
        loaded = false;

        // For video the whole list is converted and played as a looping playlist that starts at
        // the tapped position, so position indexes both items and the converted list.
        if (isVideo) {
            FilterableList<CommonBean> list = new FilterableList<CommonBean>();
            for (MediaItem stem : items) {
                list.add(stem.toCommonBean());
            }
            CommonBean cb = new CommonBean.Builder().setMethod(103).setFramePath("").build();
            Playlist playlist = new Playlist(cb, list, position);
            playlist.setLooping(true);
            PlayerLocator.getPlayer().startPlayer(getHostActivity(), playlist);
        } else {
            // Audio plays only the tapped item, as a one-entry list started at index 0; the player
            // reads a local file from localPath (and needs a url), the path is kept in extraImage.
            CommonBean bean = new CommonBean();
            bean.url = bean.localPath = bean.extraImage = items.get(position).path;
            bean.isLocal = true;
            bean.hidden = true;
            bean.title = items.get(position).title;

            FilterableList<CommonBean> commonBeansList = new FilterableList<>();
            commonBeansList.add(bean);

            CommonBean parentCommonBean = new CommonBean();
            parentCommonBean.framePath = "testplay";
            PlayLauncher.getInstanceFor(getHostActivity()).playFromList(commonBeansList, parentCommonBean, 0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // items starts non-null and updateList only assigns non-null lists, so every resume
        // reloads from the helper whatever loaded says.
        if (items != null) {
            loadData2();
        }
    }
}
