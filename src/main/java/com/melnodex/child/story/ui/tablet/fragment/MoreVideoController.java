package com.melnodex.child.story.ui.tablet.fragment;

import android.app.Activity;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import com.melnodex.child.story.data.CommonBean;

/**
 * The "more videos" panel, built from its stub the first time it is shown; it names the item
 * whose videos it lists.
 */
class MoreVideoController {
    private final ViewStub stub;
    private final Activity activity;
    private View panel;

    MoreVideoController(ViewStub stub, Activity activity) {
        this.stub = stub;
        this.activity = activity;
    }

    void show(CommonBean bean) {
        if (panel == null) {
            panel = stub.inflate();
        }
        if (panel instanceof TextView) {
            ((TextView) panel).setText(bean.title);
        }
        panel.setVisibility(View.VISIBLE);
    }
}
