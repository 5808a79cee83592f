/*
 * Picks and hosts a single management fragment by an integer type code, with no tabs. The static
 * start methods pack an optional bean bundle, a title and the type into the launch Intent.
 * onSetupViews reads them back into the fields. addFragments then switches on the type to build
 * the matching fragment, registers this activity as its manage listener and adds it to the list
 * the base class supplies.
 */
package com.melnodex.child.story.ui.activity;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.frg.coll.CollPicListFrg;
import com.melnodex.child.story.ui.frg.down.AudioDownFrg;
import com.melnodex.child.story.ui.frg.down.BaseManageFrg;
import com.melnodex.child.story.ui.frg.down.VideoDownFrg;
import com.melnodex.child.story.ui.frg.down.VideoDowningFrg;

import java.util.ArrayList;

/**
 * 封装的管理activity，只作为管理Fragment的容器，按类型加载对应的Fragment
 * 不支持Tab
 */
public class MgtContainerActivity extends BaseMgtActivity {
    /**
     * Filled from the launch Intent in onSetupViews; addFragments relies on type and bean, and
     * provideTitle returns title.
     */
    private String title;
    private int type;
    private CommonBean bean;

    /**
     * Type codes that addFragments switches on; any other value produces no fragment.
     */
    public static final int MGT_TYPE_AUDIO = 101;
    public static final int MGT_TYPE_VIDEO = 102;
    public static final int MGT_TYPE_VIDEO_ING = 103;
    public static final int MGT_TYPE_PIC_LIST = 104;

    public static final String PARAM_BEAN = "PARAM_BEAN";
    public static final String PARAM_TITLE = "PARAM_TITLE";
    public static final String PARAM_TYPE = "PARAM_TYPE";

    /**
     * The bean goes in as a Bundle only when it is non-null, so the audio and video types need a
     * non-null bean because addFragments forwards it as the fragment's arguments.
     */
    public static void startManage(Activity act, CommonBean bean, String title, int type) {
        Intent itt = new Intent(act, MgtContainerActivity.class);
        if (bean != null)
            itt.putExtra(PARAM_BEAN, bean.toBundle());
        itt.putExtra(PARAM_TITLE, title);
        itt.putExtra(PARAM_TYPE, type);
        act.startActivity(itt);
    }

    public static void startAudioManage(Activity act, CommonBean bean) {
        // Falls back to a fixed title when no bean is given; otherwise the bean's own title is
        // shown.
        String title = bean == null ? "音频" : bean.title;
        startManage(act, bean, title, MGT_TYPE_AUDIO);
    }

    public static void startVideoManage(Activity act, CommonBean bean) {
        String title = bean == null ? "视频" : bean.title;
        startManage(act, bean, title, MGT_TYPE_VIDEO);
    }

    public static void startDowningManage(Activity act) {
        String title = "正在下载";
        startManage(act, null, title, MGT_TYPE_VIDEO_ING);
    }

    public static void startPicListColl(Activity act) {
        String title = "绘本合集";
        startManage(act, null, title, MGT_TYPE_PIC_LIST);
    }

    @Override
    protected String provideTitle() {
        return title;
    }

    @Override
    protected void onSetupViews() {
        // The bean is rebuilt with CommonBean.fromBundle from the same extra key startManage
        // wrote.
        bean = CommonBean.fromBundle(getIntent().getBundleExtra(PARAM_BEAN));
        title = getIntent().getStringExtra(PARAM_TITLE);
        // A missing type defaults to 0, which matches no case in addFragments, so the screen then
        // gets no fragment.
        type = getIntent().getIntExtra(PARAM_TYPE, 0);
        setIndicatorEnabled(false);
        // The size display is turned on only for the two video types, whether finished or in
        // progress.
        if (type == MGT_TYPE_VIDEO || type == MGT_TYPE_VIDEO_ING)
            setSizeVisible(true);
    }

    @Override
    protected void addFragments(ArrayList<BaseManageFrg> fragments) {
        BaseManageFrg fg = null;
        switch (type) {
            case MGT_TYPE_AUDIO: {
                fg = AudioDownFrg.newInstance();
                // Only the audio and video types pass the bean's Bundle as fragment arguments; the
                // in-progress and picture-list fragments get none.
                fg.setArguments(bean.toBundle());
            }
            break;
            case MGT_TYPE_VIDEO: {
                fg = VideoDownFrg.newInstance();
                fg.setArguments(bean.toBundle());
            }
            break;
            case MGT_TYPE_VIDEO_ING: {
                fg = VideoDowningFrg.newInstance();
            }
            break;
            case MGT_TYPE_PIC_LIST: {
                fg = CollPicListFrg.newInstance();
            }
            break;
            default:
        }

        // Reached with null when the type matched no case, and the list is then left unchanged.
        if (fg == null)
            return;

        // The fragment reports back through this activity before it joins the list the base class
        // displays.
        fg.setManageListener(this);
        fragments.add(fg);
    }

}
