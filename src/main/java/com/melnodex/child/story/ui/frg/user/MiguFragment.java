/*
 * Shows a fixed list of tracks built from paired code and title arrays, and plays one when it is
 * tapped. A tap on a track with no stream URL first gets a token for the current user's phone
 * number. It then posts the code and token to request the URL, caches the URL on the track and
 * plays it; later taps play the cached URL directly. The playingTrack field drives both playback
 * and row highlighting: playTrack sets it and notifies only rows whose playing flag flipped, and
 * the adapter colors rows from it. When a track finishes, the completion listener replays
 * playingTrack, so the same track starts again.
 */
package com.melnodex.child.story.ui.frg.user;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.api.RequestParams;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.media.BookAudioPlayer;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;
import com.melnodex.child.story.ui.util.payment.CmccWebUtils;

import lib.common.base.log.Logger;
import lib.common.core.utils.JsonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MiguFragment extends BaseTitleFrg {
    public static final String TAG = MiguFragment.class.getSimpleName();
    public static final int REQUESTY_TYPE_MIGU = 10001;
    private BookAudioPlayer player;
    private MiguAdapter songAdapter;
    private int playingColor = Color.parseColor("#00d3de");
    private int normalColor = Color.parseColor("#3b424c");

    /**
     * Releases the player built in initPlayer and unregisters its headset receiver.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        player.release();
        player.unregisterHeadsetReceiver();
    }

    /**
     * Builds the list and fills it from buildTracks, pauses other active music, then creates the
     * player that playTrack uses.
     */
    @Override
    protected View createContentView(ViewGroup contentView) {
        View view = getInflater().inflate(R.layout.frg_buy_audio, contentView, false);
        RecyclerView listView = (RecyclerView) findView(view, R.id.recycler);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        songAdapter = new MiguAdapter();
        songAdapter.bindToRecyclerView(listView);
        // Clicks arrive through the child-click listener because bindTrackItem registers
        // v_container as a clickable child.
        songAdapter.setOnItemChildClickListener((adapter, child, position) -> onTrackClick(adapter, child, position));
        songAdapter.setNewData(buildTracks());
        pauseOtherMusic();
        initPlayer();
        return view;
    }

    @Override
    protected String getTitle() {
        return "咪咕音乐白金会员专区";
    }

    /**
     * Pairs codes and titles by index and stops at the shorter array, so an unpaired entry is
     * dropped; the 23 codes and 23 titles give 23 tracks.
     */
    private List<MiguTrack> buildTracks() {
        List<MiguTrack> list = new ArrayList<>();
        for (int i = 0; i < trackCodes.length && i < trackTitles.length; i++) {
            MiguTrack track = new MiguTrack();
            track.title = trackTitles[i];
            track.code = trackCodes[i];
            list.add(track);
        }
        return list;
    }

    /**
     * Field initializers run at construction, so this array and trackTitles are filled before
     * createContentView calls buildTracks, even though they are declared after it.
     */
    private String[] trackCodes = new String[]{
            "69536900061",
            "69536900059",
            "69536900058",
            "69536900056",
            "69536900055",
            "69536900054",
            "69536900052",
            "69536900050",
            "69536900033",
            "69536900032",
            "69536900031",
            "69536900030",
            "69536900028",
            "69536900027",
            "69536900026",
            "69536900025",
            "69536900024",
            "69536900023",
            "69536900022",
            "69536900021",
            "69536900020",
            "69536900019",
            "69536900018"
    };

    private String[] trackTitles = new String[]{
            "我喜欢一个人这没错啊,错的是她不喜欢我",
            "我希望往后余生",
            "你知道立刻有的拼音是什么吗",
            "感谢威利斯凯利 感谢后羿",
            "除了两情相悦其他的喜欢都是心酸",
            "有什么可以忘记过去",
            "您所拨打的电话已关机",
            "你打不过我吧",
            "用这铃声秒杀身边小嗨妹子",
            "我爱你",
            "我们分手吧",
            "梦醒了，你走了",
            "原谅我的自作多情",
            "您的电话已欠费",
            "您拨叫的用户已发财",
            "你喜不喜欢我",
            "号码暂时无法接通",
            "拨叫的用户已穿越",
            "拨打的用户正在睡觉",
            "拨打的用户在美国",
            "拨打的电话已停机",
            "拨打的电话已关机",
            "拨打的电话是空号"
    };

    /**
     * Null until the first playTrack call; row binding compares each row against it.
     */
    private MiguTrack playingTrack;

    /**
     * streamUrl stays empty until fetchPlayUrl stores one, so a first tap goes through
     * authorization and later taps play the cached URL.
     */
    private void onTrackClick(BaseQuickAdapter adapter, View view, int position) {
        MiguTrack track = songAdapter.getData().get(position);

        if (TextUtils.isEmpty(track.streamUrl)) {
            authorizeThenPlay(track);
        } else {
            playTrack(track);
        }
    }

    /**
     * Row model: code is sent in the URL request, playing records the row's last highlight state,
     * and streamUrl caches the fetched address.
     */
    public class MiguTrack {
        private String code;
        private String title;
        private boolean playing;
        private String streamUrl;
    }

    public class MiguAdapter extends BaseQuickAdapter<MiguTrack, BaseViewHolder> {

        public MiguAdapter() {
            super(R.layout.item_list_audio);
        }

        private void bindTrackItem(BaseViewHolder helper, MiguTrack track) {
            helper.addOnClickListener(R.id.v_container);
            // Layout positions start at 0, so the first row shows 1.
            int pos = helper.getLayoutPosition() + 1;
            String strIndex = String.format(Locale.getDefault(), "%d", pos);
            helper.setText(R.id.item_index, strIndex);
            helper.setText(R.id.item_title, track.title);
            ImageView playIcon = (ImageView) helper.getView(R.id.icon_playing);
            // ad stays null unless the icon's drawable is an AnimationDrawable, and in that case
            // the start and stop calls are skipped.
            AnimationDrawable ad = null;
            if (playIcon.getDrawable() instanceof AnimationDrawable) {
                ad = (AnimationDrawable) playIcon.getDrawable();
            }
            // A matching row hides its index, shows the animated icon and takes playingColor.
            // Either branch saves the outcome in track.playing for playTrack's change check.
            if (playingTrack != null && playingTrack.code == track.code) {
                playIcon.setVisibility(View.VISIBLE);
                helper.setVisible(R.id.item_index, false);
                helper.setTextColor(R.id.item_title, playingColor);
                if (ad != null) {
                    ad.start();
                }
                track.playing = true;
            } else {
                track.playing = false;
                helper.setVisible(R.id.icon_playing, false);
                helper.setVisible(R.id.item_index, true);
                helper.setTextColor(R.id.item_title, normalColor);
                if (ad != null) {
                    ad.stop();
                }
            }
            // The share, VIP mark, play count and download controls from the shared row layout are
            // hidden here.
            helper.setGone(R.id.iv_share, false);
            helper.setGone(R.id.item_vip_mark, false);
            helper.setGone(R.id.tv_item_playcnt, false);
            helper.setGone(R.id.v_download, false);

            helper.setText(R.id.item_subtitle, "咪咕音乐");
        }

        @Override
        protected void convert(@NonNull BaseViewHolder baseViewHolder, MiguTrack miguTrack) {
            bindTrackItem(baseViewHolder, miguTrack);
        }
    }

    /**
     * The completion listener is attached to the underlying MediaPlayer returned by getPlayer.
     */
    private void initPlayer() {
        player = new BookAudioPlayer(getHostActivity());
        MediaPlayer mp = player.getPlayer();
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                playTrack(playingTrack);
            }
        });
    }

    /**
     * Posts the code and token. A null reply, an empty streamUrl or a request error plays nothing,
     * while a non-empty URL is cached on the track and played.
     */
    private void fetchPlayUrl(MiguTrack track, String token) {
        RequestParams params = BabyApi.playUrl(token, track.code);
        RequestFactory.newJsonObjectRequest().executePost(params, null, false, new RequestCallbacks.EmptyCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject) {
                if (jsonObject == null) {
                    return;
                }
                String code = JsonUtil.getString(jsonObject, "resCode", "");
                if (TextUtils.equals(code, "999009")) {
                    // token过期
                    CmccWebUtils.getInstance().clearSession();
                    // Clearing the session before retrying sends the retry through requestToken
                    // again for the same track.
                    authorizeThenPlay(track);
                    return;
                }
                String url = JsonUtil.getString(jsonObject, "streamUrl", "");
                if (!TextUtils.isEmpty(url)) {
                    track.streamUrl = url;
                    playTrack(track);
                }
            }
        }, error -> {
            Logger.d("TAG", "error");
        }, true, true);
    }

    /**
     * Calls playOrPause on MainPlayController once, only when the audio service reports active
     * music; a missing service or silence leaves it alone.
     */
    private void pauseOtherMusic() {
        AudioManager am = (AudioManager) getHostActivity().getSystemService(Context.AUDIO_SERVICE);
        if (am != null && am.isMusicActive()) {
            Logger.d(TAG, "isMusicActive");
            MainPlayController.getInstance().playOrPause();
        }
    }

    /**
     * Opens the URL, then recomputes each row's playing flag and notifies only rows whose flag
     * changed, tested with XOR below. Switching from row 2 to row 5 rebinds just those two rows;
     * replaying the same track rebinds none.
     */
    private void playTrack(MiguTrack track) {
        playingTrack = track;
        player.open(track.streamUrl);

        for (int i = 0; i < songAdapter.getItemCount(); i++) {
            MiguTrack item = songAdapter.getItem(i);
            if (item != null) {
                boolean playing = item.playing;
                item.playing = track.code == item.code;

                if (item.playing ^ playing) {
                    songAdapter.notifyItemChanged(i);
                }
            }
        }
    }

    /**
     * Returns silently, so the tap does nothing, when there is no current user or no phone number;
     * otherwise the token from requestToken goes to fetchPlayUrl.
     */
    private void authorizeThenPlay(MiguTrack track) {
        DuoUser user = UserManager.getInstance().getCurrentUser();
        if (user == null || TextUtils.isEmpty(user.getPhone())) {
            return;
        }

        CmccWebUtils.getInstance().requestToken(user.getPhone(), token -> {
            fetchPlayUrl(track, token);
        });
    }
}
