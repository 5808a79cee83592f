/*
 * Full-screen popup promoting free VIP. Its close icon dismisses it, and its share button opens a
 * web page keyed by a fixed tag and then dismisses it. Subclasses reuse the layout but replace
 * initContent and onClick.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.util.BasePopupWindow;
import com.melnodex.child.story.ui.util.PageJumpUtils;

public class GetFreeVipPopup extends BasePopupWindow implements View.OnClickListener {
    private String tagText;
    private String extraText;
    private Context hostContext;

    public GetFreeVipPopup(Context context) {
        super(context, LayoutInflater.from(context).inflate(R.layout.popwindow_get_free_vip, null), LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        super.setup();
        // Assigned only after setup has run, so nothing setup triggers can rely on this field.
        this.hostContext = context;
    }

    @Override
    protected void initContent(View view) {
        view.findViewById(R.id.tv_share_vip).setOnClickListener(this);
        view.findViewById(R.id.iv_close_btn).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.iv_close_btn:
                dismiss();
                break;
            case R.id.tv_share_vip:
                PageJumpUtils.openWebView("get_3_vip_popup");
                dismiss();
                break;
        }
    }
}
