/*
 * Dialog that shows details for one CommonBean: cover, title, play count, episode count, score, an
 * info line joined with '·' and a description. showDetail stores the bean and then shows the
 * dialog. The OnShowListener set in onCreate fills the views from that field. If the field is null
 * when the dialog shows, the views keep whatever they held before.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.parser.FormatUtils;
import com.melnodex.child.story.ui.util.imageloader.ImageDisplayManager;

import com.melnodex.base.utils.StringUtils;

public class VideoDetailDialog extends Dialog implements View.OnClickListener {

    private ImageView coverView;
    private TextView titleView;
    private TextView playCountView;
    private TextView countView;
    private TextView scoreView;
    private TextView otherInfoView;
    private TextView descView;
    private CommonBean bean;

    public VideoDetailDialog(@NonNull Context context) {
        super(context, R.style.PlaylistDialog);
    }

    /**
     * Builds the info line from year, region, language and category, in that order. The year is
     * the first four characters of releaseDate and is used only when it has at least four. A year
     * always gets a leading '·'. Region and language get a '·' only when something is already in
     * the builder. For example, region "R", no date or language, and category "C" give "R·C".
     */
    private void showOtherInfo(CommonBean bean) {
        StringBuilder sb = new StringBuilder();
        if (!StringUtils.isEmpty(bean.releaseDate) && bean.releaseDate.length() >= 4) {
            sb.append('·');
            sb.append(bean.releaseDate.substring(0, 4));
        }
        if (!StringUtils.isEmpty(bean.region)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.region);
        }
        if (!StringUtils.isEmpty(bean.language)) {
            if (sb.length() > 0) {
                sb.append('·');
            }
            sb.append(bean.language);
        }
        // An empty category is replaced by a fixed label. cate is therefore never empty, so a '·'
        // always comes before it. With every other field empty the line starts with '·'.
        String cate = StringUtils.isEmpty(bean.category) ? "动画片" : bean.category;
        if (cate.length() > 0) {
            sb.append('·');
        }
        sb.append(cate);
        // The category has just been appended, so the builder always holds text here and the view
        // is always updated.
        if (sb.length() > 0) {
            otherInfoView.setText(sb.toString());
        }
    }

    /**
     * The bean must be stored before show, because the show listener reads this field.
     */
    public void showDetail(CommonBean bean) {
        this.bean = bean;
        show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_close) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_video_detail);
        coverView = findViewById(R.id.iv_cover);
        titleView = findViewById(R.id.tv_title);
        playCountView = findViewById(R.id.tv_play_count);
        countView = findViewById(R.id.tv_nums);
        scoreView = findViewById(R.id.tv_score);
        otherInfoView = findViewById(R.id.tv_other);
        descView = findViewById(R.id.tv_des);
        findViewById(R.id.iv_close).setOnClickListener(this);

        this.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // A null bean leaves every view unchanged.
                if (bean != null) {
                    titleView.setText(bean.title);
                    playCountView.setText(FormatUtils.formatCount(bean.playCount) + "次播放");
                    countView.setText(String.format(getContext().getResources().getString(R.string.play_p_nums), bean.childCount));
                    scoreView.setText(bean.score + "分");
                    showOtherInfo(bean);
                    // An empty description is replaced by a fixed placeholder text.
                    descView.setText(StringUtils.isEmpty(bean.description) ? "暂无简介" : bean.description);
                    ImageDisplayManager.getInstance().display(coverView, bean.coverUrl, ImageDisplayManager.createOptions(R.drawable.default_vertical_big, 2));
                }
            }
        });
    }
}
