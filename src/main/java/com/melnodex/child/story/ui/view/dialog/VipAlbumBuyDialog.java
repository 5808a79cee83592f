/*
 * Dialog that offers an album at either its normal price or its VIP price and starts the matching
 * purchase page. onCreate binds the views and fills in both prices from the bean. Each time the
 * dialog is shown it resets to the normal price. Tapping either price box goes through
 * updateSelection, which records the choice in isVip, swaps the box backgrounds, relabels the buy
 * button and restyles the title. goToBuy then reads isVip to choose the VIP or the album purchase
 * flow.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;

public class VipAlbumBuyDialog extends Dialog implements View.OnClickListener {
    private String tag = "PlaylistDialog";
    private Activity activity;
    private CommonBean bean;
    private TextView priceText;
    private View priceView;
    private TextView vipPriceText;
    private View vipPriceView;
    private TextView buyButton;
    private TextView titleText;
    /**
     * Which price box is selected; goToBuy reads it, and every show resets it to false.
     */
    private boolean isVip = false;

    public VipAlbumBuyDialog(Activity context, int theme, CommonBean bean) {
        super(context, theme);
        activity = context;
        this.bean = bean;
    }

    /**
     * Both flows receive the bean's frame path, resource id and root id, with 0 as the third
     * argument, and the album flow also gets the whole bean. The dialog closes after launching.
     */
    private void goToBuy() {
        if(isVip) {
            BuyWebActivity.startVipBuy(activity, bean.framePath, 0, bean.resourceId, bean.rootId);
        } else {
            BuyWebActivity.startAlbumBuy(activity, bean.framePath, 0, bean.resourceId, bean.rootId, bean);
        }
        dismiss();
    }

    /**
     * Colours part of the title and shrinks everything from index 3 onward to 70% size. For the
     * VIP title the colour covers indexes 4 to 6 (end 7 is exclusive), and for the normal title
     * indexes 4 and 5. The string resources must therefore be long enough, or setSpan throws.
     */
    private void updateTitle(boolean vip) {
        Resources resources = getContext().getResources();
        SpannableString mprice_text;
        if(vip) {
            mprice_text = new SpannableString(resources.getString(R.string.album_buy_title2));
            mprice_text.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7380")), 4, 7, 33);
            mprice_text.setSpan(new RelativeSizeSpan(0.7F), 3, mprice_text.length(), 33);
        } else {
            mprice_text = new SpannableString(resources.getString(R.string.album_buy_title));
            mprice_text.setSpan(new ForegroundColorSpan(Color.parseColor("#ff7380")), 4, 6, 33);
            mprice_text.setSpan(new RelativeSizeSpan(0.7F), 3, mprice_text.length(), 33);
        }
        titleText.setText(mprice_text);
    }

    /**
     * The selected box gets the pressed background and the other box the normal one, so exactly
     * one box looks chosen.
     */
    private void updateSelection(boolean isVip) {
        this.isVip = isVip;
        if(isVip) {
            buyButton.setText("开通VIP，立享优惠价");
            priceView.setBackgroundResource(R.drawable.bg_audio_buy_single_normal);
            vipPriceView.setBackgroundResource(R.drawable.bg_audio_buy_single_pressed);
        } else {
            buyButton.setText("立即  购买");
            priceView.setBackgroundResource(R.drawable.bg_audio_buy_single_pressed);
            vipPriceView.setBackgroundResource(R.drawable.bg_audio_buy_single_normal);
        }

        updateTitle(isVip);
    }

    protected final void selectNormalPrice() {
        updateSelection(false);
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()) {
        case R.id.v_price:
            updateSelection(false);
            break;
        case R.id.v_vprice:
            updateSelection(true);
            break;
        case R.id.tv_buy:
            goToBuy();
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.popwindow_choose_vip_album);
        titleText = (TextView) findViewById(R.id.tv_title);
        buyButton = (TextView) findViewById(R.id.tv_buy);
        buyButton.setOnClickListener(this);

        priceText = (TextView) findViewById(R.id.tv_price);
        vipPriceText = (TextView) findViewById(R.id.tv_vprice);

        priceView = findViewById(R.id.v_price);
        vipPriceView = findViewById(R.id.v_vprice);
        priceView.setOnClickListener(this);
        vipPriceView.setOnClickListener(this);

        Resources resources = getContext().getResources();
        // bean.price and bean.vipPrice are held in cents and converted by BuyHelper before both
        // are formatted with the same string resource.
        String price = String.format(resources.getString(R.string.normal_duo_dian_s), BuyHelper.centsToYuan(bean.price));
        String vipPrice = String.format(resources.getString(R.string.normal_duo_dian_s), BuyHelper.centsToYuan(bean.vipPrice));
        priceText.setText(price);
        vipPriceText.setText(vipPrice);

        View contentLayout = findViewById(R.id.pop_content_layout);
        Drawable background = getContext().getResources().getDrawable(R.drawable.bg_audio_playlist);
        contentLayout.setBackground(background);

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {

            }
        });

        // Resetting on show means a reopened dialog always starts on the normal price, even if VIP
        // was picked before it was dismissed.
        setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                selectNormalPrice();
            }
        });
    }
}
