package com.melnodex.child.story.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.util.ParentDialog;

/**
 * The screen shown when playing must stop: 1 the play limit is used up, 2 it is sleep time, 3 the
 * sleep timer ran out (other values are the minutes the timer ran). Only a parent check closes
 * it; Back does nothing.
 */
public class TimerEndActivity extends DdFragmentActivity implements View.OnClickListener {
    public static final String PARAM_TYPE = "PARAM_TYPE";

    public static void start(Context context, int type) {
        Intent itt = new Intent(context, TimerEndActivity.class);
        itt.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        itt.putExtra(PARAM_TYPE, type);
        context.startActivity(itt);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int type = getIntent().getIntExtra(PARAM_TYPE, 3);
        TextView tv = new TextView(this);
        tv.setGravity(Gravity.CENTER);
        String text;
        if (type == 1) {
            text = "今天的观看时间用完了，休息一下吧";
        } else if (type == 2) {
            text = "现在是休息时间，明天再来吧";
        } else if (type == 3) {
            text = "定时结束了，休息一下吧";
        } else {
            text = "已经播放" + type + "分钟了，休息一下吧";
        }
        tv.setText(text);
        tv.setOnClickListener(this);
        setContentView(tv);
        ShareHelper.onEventWithLabel("timer_end", String.valueOf(type));
    }

    @Override
    public void onClick(View v) {
        ParentDialog.show(this, new ParentDialog.DismissListener() {
            @Override
            public void onPass() {
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
    }
}
