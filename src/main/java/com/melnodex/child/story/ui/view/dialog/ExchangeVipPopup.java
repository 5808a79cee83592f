/*
 * Variant of the free-VIP popup shown after a VIP code is redeemed. It rewrites the texts with a
 * success message plus either the VIP expiry date or a login hint, and every button in it only
 * closes it.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.UserManager;

import com.melnodex.base.utils.StringUtils;

public class ExchangeVipPopup extends GetFreeVipPopup {
    private TextView  shareVipText = null;

    public ExchangeVipPopup(Context context) {
        super(context);
    }

    /**
     * The parent's initContent is not called, so both click listeners are registered again here.
     */
    @Override
    protected void initContent(View view) {
        TextView v3 = (TextView)view.findViewById(R.id.tv_tips_free_vip_3);
        v3.setText("恭喜您，VIP兑换成功");
        shareVipText = (TextView) view.findViewById(R.id.tv_rec_share_vip);
        String time = UserManager.getInstance().getVipTime();
        if(!StringUtils.isEmpty(time))
            shareVipText.setText("vip有效期至 " + time);
        else
            shareVipText.setText("登录后VIP可绑定到账号");

        TextView btn = (TextView) view.findViewById(R.id.tv_share_vip);
        btn.setOnClickListener(this);
        btn.setText("继续分享得更多VIP");
        view.findViewById(R.id.iv_close_btn).setOnClickListener(this);
    }
    @Override
    public void onClick(View view) {
        dismiss();
    }
}
