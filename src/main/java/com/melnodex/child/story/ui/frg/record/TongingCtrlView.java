/*
 * Scrolling tuning panel for a recording session: it wires the music, voice and key seek bars, a
 * mute button, an echo switch and an effect grid, and passes the chosen values to a
 * SongStudioInterface. Use the activity constructor for a working panel. It stores the activity,
 * studio and listener, then runs initViews and initState, which load saved volumes, effect and
 * delay from RecordSettings and headset state from the listener or from the "temp" preferences.
 * Mute keeps the pre-mute voice and music levels in fields so confirmSettings can save them
 * instead of the zeroed bars. setDelayTip applies the negated delay to the studio and splits it
 * across three text views.
 */
package com.melnodex.child.story.ui.frg.record;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import cn.gallavia.songstudio.SongStudio;

import com.gallavia.ksing.bean.OpenSLConfig;
import com.gallavia.ksing.utils.AudioEffects;
import com.gallavia.ksing.utils.PreferenceUtils;
import com.gallavia.ksing.utils.RecordSettings;
import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.RecordFrgActivity;
import com.melnodex.child.story.ui.adapter.EffectListAdapter;
import com.melnodex.ui.widget.UnScrollGridView;
import com.garretra.songstudio.BaseSongStudio;
import com.garretra.songstudio.LocalVideoSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.util.List;

public class TongingCtrlView extends ScrollView implements View.OnClickListener {
    Activity activity;

    /**
     * Delay loaded for the current studio type in initViews; the same value also seeds skipTime
     * and, for BaseSongStudio, the studio's own totalDelayTime field.
     */
    public long totalDelayTime;
    private View delayLayout;
    private TextView delayPrefixText, delayNumberText, delayUnitText;

    SeekBar musicSeekBar = null;
    private SeekBar tempSeekBar = null;
    SeekBar rensengSeekBar = null;
    SeekBar keySeekBar;


    View muteButton;


    public ToggleButton echoSwitch;

    private ImageView effectIcon;

    private ImageView tipIcon;
    public boolean hasStarted = false;

    private final long delayStep = 10;

    boolean isHeadPhone = false;
    boolean isLowLatency = false;

    /**
     * Voice and music levels captured when mute is switched on; unmute restores them, and
     * confirmSettings saves them while mute is still on.
     */
    private int savedRensProgress;
    private int savedMusicProgress;

    /**
     * May be null; initState then reads the headset and low-latency flags from the "temp"
     * preferences instead.
     */
    EffectPanelListener listener;

    public RelativeLayout echoLayout;

    private List<AudioEffects.Effect> effectList;
    EffectListAdapter effectAdapter;
    private UnScrollGridView effectGridView;

    /**
     * setSelectEffect calls this without checking it, so it must be set before an effect is
     * chosen; setDelayTip and initViews skip their studio calls when it is null.
     */
    SongStudioInterface studio;

    public TongingCtrlView(Context context) {
        this(context, null);
    }

    public TongingCtrlView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * All fields are assigned before initViews runs, because initViews reads both activity and
     * studio; the delegated constructor has already inflated the layout.
     */
    public TongingCtrlView(Activity activity, SongStudioInterface studioInterface, EffectPanelListener effectPanelListener) {
        this(activity);
        this.activity = activity;

        this.studio = studioInterface;

        listener = effectPanelListener;
        initViews();
        initState();
    }

    /**
     * Echo starts from the saved "record_echo_v2" flag, which defaults to OpenSLConfig's echo
     * support, and is forced off when no headset is reported. For example, a saved true with the
     * headset unplugged leaves the switch unchecked.
     */
    public void initState() {
        boolean supportEcho = OpenSLConfig.getInstance().isSupportEcho();

        boolean echo = PreferenceUtils.getBoolean(activity, "record_echo_v2", supportEcho);
        echoLayout.setVisibility(VISIBLE);
        if (listener != null) {
            isHeadPhone = listener.isHeadsetPlugged();
            isLowLatency = listener.isLowLatency();
            if (!listener.isHeadsetPlugged()) {
                echo = false;
            }
        } else {
            SharedPreferences sharedPreferences = activity.getSharedPreferences("temp", Context.MODE_PRIVATE);
            isHeadPhone = sharedPreferences.getBoolean("isHeadPhone", false);
            isLowLatency = sharedPreferences.getBoolean("isLowLatency", false);
            sharedPreferences.getBoolean("needHide", false);

            if (!isHeadPhone) {
                echo = false;
            }
        }
        echoSwitch.setChecked(echo);
        // The flag is copied at this point, so later changes to isLowLatency do not reach the
        // click listener.
        final boolean lowLatency = isLowLatency;

        echoLayout.setOnClickListener(new EchoClickListener(this, lowLatency));
    }

    /**
     * Must run before restoreProgress, which needs the adapter in order to mark the saved effect
     * index.
     */
    private void setupEffectGrid() {
        effectList = AudioEffects.getEffects();

        effectAdapter = new EffectListAdapter(activity);
        effectAdapter.setData(effectList);

        effectGridView.setAdapter(effectAdapter);
        effectGridView.setOnItemClickListener(new EffectItemClickListener(this));
    }

    private void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_record_tonging_panel, this);
    }

    /**
     * Only inflates the layout; view lookups and listeners come from initViews, which only the
     * activity constructor calls.
     */
    public TongingCtrlView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflateLayout();
    }


    private void initViews() {
        echoSwitch = (ToggleButton) findViewById(R.id.sb_echo);
        echoLayout = (RelativeLayout) findViewById(R.id.rl_echo);

        effectGridView = (UnScrollGridView) findViewById(R.id.record_effect_gridview);

        muteButton = findViewById(R.id.record_btn_mute);
        muteButton.setOnClickListener(this);

        delayLayout = findViewById(R.id.btn_tonging_delay_layout);
        delayPrefixText = (TextView) findViewById(R.id.tv_delay_prefix);
        delayNumberText = (TextView) findViewById(R.id.tv_delay_number);
        delayUnitText = (TextView) findViewById(R.id.tv_delay_unit);
        // The delay read-out starts hidden.
        delayLayout.setVisibility(GONE);


        findViewById(R.id.tonging_btn_finish).setOnClickListener(this);

        musicSeekBar = (SeekBar) findViewById(R.id.audio_process_music);
        musicSeekBar.setOnSeekBarChangeListener(seekBarListener);

        rensengSeekBar = (SeekBar) findViewById(R.id.audio_process_rensheng);
        rensengSeekBar.setOnSeekBarChangeListener(seekBarListener);

        keySeekBar = (SeekBar) findViewById(R.id.audio_process_key);
        keySeekBar.setOnSeekBarChangeListener(seekBarListener);
        // A stored key value above -1 is applied only when the key row is visible in the inflated
        // layout.
        if (RecordFrgActivity.progress > -1) {
            if (findViewById(R.id.audio_process_key_layout).getVisibility() == VISIBLE) {
                keySeekBar.setProgress(RecordFrgActivity.progress);
            }
        }

        findViewById(R.id.btn_diao_reduce).setOnClickListener(new KeyReduceClickListener(this));
        findViewById(R.id.btn_diao_add).setOnClickListener(new KeyAddClickListener(this));

        setupEffectGrid();
        // Array order is voice, music, effect index, matching restoreProgress's parameters.
        Integer[] progressVal = RecordSettings.getVolumeSettings(activity);

        restoreProgress(progressVal[0], progressVal[1], progressVal[2]);

        // 不同录制方式使用各自保存的延迟
        if (studio instanceof SongStudio) {
            totalDelayTime = RecordSettings.getSongStudioDelay(activity);
        } else if (studio instanceof LocalVideoSongStudio) {
            totalDelayTime = RecordSettings.getLocalVideoDelay(activity);
        } else {
            totalDelayTime = RecordSettings.getDefaultDelay(activity);
        }

        // BaseSongStudio instances also receive the delay directly in their field, alongside the
        // skip time set below.
        if (studio instanceof BaseSongStudio) {
            ((BaseSongStudio) studio).totalDelayTime = totalDelayTime;
        }

        // Skip time starts equal to the loaded delay and reaches the studio only when one is set.
        skipTime = totalDelayTime;
        if (studio != null) {
            studio.setSkipTime(skipTime);
        }

    }

    /**
     * SeekBar.setProgress calls seekBarListener with fromUser false whenever the value changes, so
     * restored levels pass through the same listener as drags.
     */
    private void restoreProgress(int rensThreshold, int musicThreshold, int effectId) {
        rensengSeekBar.setProgress(rensThreshold);
        musicSeekBar.setProgress(musicThreshold);
        if (effectAdapter != null) {
            effectAdapter.setSelectedIndex(effectId);
        }
    }

    /**
     * The grid is marked first; AudioEffects.getEffect then looks up the same index, and if it
     * returns null only the grid changes.
     */
    private void setSelectEffect(int index) {

        if (effectAdapter != null)
            effectAdapter.setSelectedIndex(index);
        AudioEffects.Effect effectItem = AudioEffects.getEffect(index);
        if (effectItem != null)
            studio.setEffectByName(effectItem.type.getId());
    }

    public void applySelectedEffect() {
        setSelectEffect(getSelectEffectIndex());
    }

    /**
     * Saves the bars as they stand, so while muted this stores zeros, unlike confirmSettings.
     */
    public void saveEffectSettings() {
        RecordSettings.saveSessionSettings(activity, rensengSeekBar.getProgress(), musicSeekBar.getProgress(), getSelectEffectIndex());
    }

    /**
     * Returns 0 when the grid adapter does not exist yet.
     */
    private int getSelectEffectIndex() {
        return effectAdapter == null ? 0 : effectAdapter.getSelectedIndex();
    }

    /**
     * Shared by the music, voice and key bars.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new VolumeSeekBarListener(this);

    private PopupWindow.OnDismissListener dismissListener = new PanelDismissListener(this);

    public boolean firstShow = true;


    public long skipTime;

    /**
     * While muted both bars read 0, so the levels captured at mute time are saved instead.
     * onDismiss runs after the save and does nothing here.
     */
    public void confirmSettings() {
        if (muteButton != null && muteButton.isSelected()) {
            RecordSettings.saveSettings(activity, this.savedRensProgress,
                    this.savedMusicProgress,
                    getSelectEffectIndex());
        } else {
            RecordSettings.saveSettings(activity, rensengSeekBar.getProgress(),
                    musicSeekBar.getProgress(),
                    getSelectEffectIndex());
        }
        onDismiss();
    }

    public void setFirstTongingTimeTip(String content) {
        delayPrefixText.setText("人声没有");
        delayNumberText.setText("");
        delayUnitText.setText("移动");

    }

    /**
     * Nothing happens when no studio is set. The studio gets the negated time; for example, time
     * -1250 gives setDelay(1250, false) and the forward-shift prefix.
     */
    final void setDelayTip(long time) {
        if (studio != null) {
            studio.setDelay(-1 * time, false);
            // Zero shows the no-shift text with an empty number.
            if (time == 0) {
                delayPrefixText.setText("人声没有");
                delayNumberText.setText("");
                delayUnitText.setText("移动");
            } else {
                String warning = "人声后移";
                if (time > 0) {
                    warning = "人声后移";
                } else {
                    time = 0 - time;
                    warning = "人声前移";
                }

                // Uses the absolute value; 1250 splits into second 1 and millis 250.
                int millis = (int) (time % 1000);
                int second = (int) (time / 1000);

                String timeStr = "";
                String unitStr = "毫秒";
                if (second > 0) {
                    // Whole seconds show alone with the seconds unit, for example 2000 gives "2".
                    // Otherwise the seconds and millis are joined under the milliseconds unit, so
                    // 1250 gives "1秒250". Values under a second, such as 40, give "40"
                    // milliseconds.
                    if (millis == 0) {
                        timeStr = second + "";
                        unitStr = "秒";
                    } else {
                        timeStr = second + "秒" + millis;
                    }
                } else {
                    timeStr = millis + "";
                }

                delayPrefixText.setText(warning);
                delayNumberText.setText(timeStr);
                delayUnitText.setText(unitStr);

            }
        }


    }


    public void onDismiss() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_textview:
                break;
            case R.id.tonging_btn_finish: {
                break;
            }
            // The button's selected state doubles as the mute flag that confirmSettings checks.
            case R.id.record_btn_mute:
                // 静音时记下当前音量，取消静音时恢复
                if (muteButton != null) {
                    if (muteButton.isSelected()) {
                        muteButton.setSelected(false);
                        rensengSeekBar.setProgress(savedRensProgress);
                        musicSeekBar.setProgress(savedMusicProgress);
                    } else {
                        muteButton.setSelected(true);
                        savedRensProgress = rensengSeekBar.getProgress();
                        savedMusicProgress = musicSeekBar.getProgress();
                        rensengSeekBar.setProgress(0);
                        musicSeekBar.setProgress(0);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * initState reads both flags from it; toggleEcho is not called anywhere in this class.
     */
    public interface EffectPanelListener {

        boolean isHeadsetPlugged();

        boolean isLowLatency();

        void toggleEcho();
    }


}
