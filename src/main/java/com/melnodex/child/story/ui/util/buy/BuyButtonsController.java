/*
 * Drives the buy and free-preview controls of a story or album screen. The constructor finds the
 * buttons under a root view and registers this object as their click listener. bind then copies
 * the item and decides which buy controls and which free entry to show. Clicks lead to the VIP
 * purchase page, to the album purchase dialog or page, or to a caller-supplied free callback. The
 * single-item buy dialog waits for onDataReady before it opens. Both dialogs are created on first
 * use and then reused, so the album dialog keeps the bean that was bound when it was first built.
 */
package com.melnodex.child.story.ui.util.buy;

import android.app.Activity;
import android.graphics.Color;
import android.support.constraint.Guideline;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.App;
import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.buy.BuyHelper;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.FilterableList;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.buy.BuyWebActivity;
import com.melnodex.child.story.ui.view.dialog.SingleBuyDialog;
import com.melnodex.child.story.ui.view.dialog.VipAlbumBuyDialog;
import com.melnodex.child.story.util.DensityUtil;

public class BuyButtonsController implements View.OnClickListener{
    private TextView buyVipButton;
    private View albumBuyLayout;
    private TextView albumBuyVipText;
    private TextView albumBuyDuoText;
    /**
     * Set only in the non-VIP album price branch, where it is true when the normal and VIP prices
     * are equal; onBuyClick reads it to skip the VIP dialog.
     */
    private boolean isBought;
    private View freeLayout;
    private ImageView freeIcon;
    private TextView freeText;
    private FreeClickListener freeClickListener;
    private Guideline guideline;
    private Activity activity;
    private boolean albumMode;
    private VipAlbumBuyDialog playlistDialog;
    private SingleBuyDialog listDialog;
    private CommonBean bean;
    /**
     * One-shot guard: the first call to updateBuyButtons sets it, so later bind calls on the same
     * controller never redraw the buy buttons.
     */
    private boolean priceLoaded = false;
    /**
     * Mode 1 hides every buy control and the reward button; any other value shows them according
     * to the bean.
     */
    private int mode;
    private boolean dataReady = false;
    /**
     * -1 means no dialog request is waiting; any value of 0 or more is a position to replay in
     * onDataReady.
     */
    private int pendingPosition = -1;
    private int pendingOffset;

    public BuyButtonsController(ViewGroup root, Activity activity, boolean albumMode) {
        buyVipButton = root.findViewById(R.id.tv_buy_vip);
        albumBuyLayout = root.findViewById(R.id.v_album_buy);
        albumBuyVipText = root.findViewById(R.id.tv_album_buy_vip);
        albumBuyDuoText = root.findViewById(R.id.tv_album_buy_duo);
        freeLayout = root.findViewById(R.id.v_free);
        freeIcon = root.findViewById(R.id.iv_free);
        freeText = root.findViewById(R.id.tv_free);
        guideline = root.findViewById(R.id.guideline);
        // The VIP button may be missing from the layout, so it is checked. The other three ids are
        // assumed present, and a missing one would throw NullPointerException here.
        if (null != buyVipButton) {
            root.findViewById(R.id.tv_buy_vip).setOnClickListener(this);
        }
        root.findViewById(R.id.tv_album_buy_vip).setOnClickListener(this);
        root.findViewById(R.id.tv_album_buy_duo).setOnClickListener(this);
        root.findViewById(R.id.v_free).setOnClickListener(this);
        this.activity = activity;
        this.albumMode = albumMode;
    }

    private Activity getActivity() {
        return activity;
    }

    /**
     * Formats the price in yuan from cents into the resource string, then colours only the single
     * character at the first '|'. For example, a '|' at index 5 gets a span over 5..6. A '|' at
     * index 0, or no '|', leaves the text plain.
     */
    private CharSequence buildPriceText(int aduoPrice) {
        String duoText = String.format(App.getContext().getResources().getString(R.string.album_buy_price), BuyHelper.centsToYuan(aduoPrice));
        SpannableString duoSpan = new SpannableString(duoText);
        int quantityValueIndex = duoText.indexOf("|");
        if (quantityValueIndex > 0) {
            duoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#ffc4c9")), quantityValueIndex, quantityValueIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return duoSpan;
    }

    /**
     * The free entry is shown only when the recommended bean is not in buy state 2 and the bound
     * bean is. Every hiding path also sets the guideline to 0, while the showing path leaves it
     * where it was. Method 15 switches the label and icon to the video preview.
     */
    private void updateFreeVisibility(CommonBean freeBean) {
        if (freeBean == null) {
            freeLayout.setVisibility(View.GONE);
            guideline.setGuidelinePercent(0.0f);
            return;
        }

        if (freeBean.buyState == 2) {
            freeLayout.setVisibility(View.GONE);
            guideline.setGuidelinePercent(0.0f);
        } else if (null != bean && bean.buyState == 2) {
            freeLayout.setVisibility(View.VISIBLE);
            if (bean.method == 15) {
                freeText.setText("试看");
                freeIcon.setImageResource(R.drawable.ic_buy_free_video);
            }
        } else {
            freeLayout.setVisibility(View.GONE);
            guideline.setGuidelinePercent(0.0f);
        }
    }

    private void updateBuyButtons(int buyState, boolean usingVip, int priceType, int aduoPrice, int vprice) {
        if (priceLoaded) {
            return;
        }
        // Set before the buyState check, so a bean whose state is not 2 still uses up the single
        // allowed update.
        priceLoaded = true;
        if (buyState != 2) {
            return;
        }
        if (priceType == 1) {
            albumBuyLayout.setVisibility(View.VISIBLE);
            if (usingVip) {
                // A user who can already use VIP gets no album buy layout at all.
                if (UserManager.getInstance().canUseVip()) {
                    albumBuyLayout.setVisibility(View.GONE);
                } else {
                    albumBuyVipText.setVisibility(View.VISIBLE);
                    // Posted so that it runs after layout, when getWidth returns the real button
                    // width. It lowers the size one pixel at a time until the text fits, then
                    // applies it in pixels.
                    albumBuyVipText.post(new Runnable() {
                        @Override
                        public void run() {
                            // 缩小字号直到文字能放进按钮宽度
                            String vipText = "开通VIP免费听";
                            TextPaint tp = new TextPaint(albumBuyVipText.getPaint());
                            int width = albumBuyVipText.getWidth();
                            int textSize = (int) tp.getTextSize();
                            while (tp.measureText(vipText) > width) {
                                textSize--;
                                tp.setTextSize(textSize);
                            }
                            albumBuyVipText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                        }
                    });
                    albumBuyDuoText.setText(buildPriceText(aduoPrice));
                }
            } else {
                albumBuyVipText.setVisibility(View.GONE);
                // Equal prices (for example 990 and 990 cents) give the plain single-price text.
                // Different prices give the two-price string on a gradient background.
                isBought = aduoPrice == vprice;
                if (isBought) {
                    albumBuyDuoText.setText(buildPriceText(aduoPrice));
                } else {
                    albumBuyDuoText.setBackgroundResource(R.drawable.bg_audio_gradiant_vip_bottom);
                    String duoText = String.format(App.getContext().getResources().getString(R.string.album_buy_vprice), BuyHelper.centsToYuan(aduoPrice), BuyHelper.centsToYuan(vprice));
                    SpannableString duoSpan = new SpannableString(duoText);
                    // The whole string gets the dark colour first, then the '|' character gets a
                    // second colour span of its own.
                    duoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#653d00")), 0, duoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    int quantityValueIndex = duoText.indexOf("|");
                    if (quantityValueIndex > 0) {
                        duoSpan.setSpan(new ForegroundColorSpan(Color.parseColor("#b48649")), quantityValueIndex, quantityValueIndex + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    albumBuyDuoText.setText(duoSpan);
                }
            }
        } else if (priceType == 2) {
            if (usingVip) {
                if (null != buyVipButton) {
                    buyVipButton.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Marks the data as ready for the rest of this controller's life. A waiting request is
     * replayed with the list passed here, the bound bean and the last stored offset, and then
     * cleared.
     */
    public void onDataReady(FilterableList<CommonBean> list) {
        dataReady = true;
        if (pendingPosition >= 0) {
            getListDialog().showBuyDialog(pendingPosition, list, bean, pendingOffset);
            pendingPosition = -1;
        }
    }

    /**
     * Returns true if the dialog opened now and false if it was deferred. The offset is stored in
     * both cases. Repeated calls before the data is ready keep only the last position.
     */
    public boolean showBuyDialogWhenReady(int position, FilterableList<CommonBean> list, int offset) {
        pendingOffset = offset;
        if (dataReady) {
            getListDialog().showBuyDialog(position, list, bean, offset);
            return true;
        } else {
            pendingPosition = position;
            return false;
        }
    }

    /**
     * Needs bind to have run first, because it reads bean. The VIP upsell dialog opens only for an
     * album without the VIP flag, not yet marked as bought, for a user who cannot use VIP; every
     * other case opens the album purchase page.
     */
    public void onBuyClick() {
        if (bean.vipFlag == 0 && !isBought && !UserManager.getInstance().canUseVip()) {
            getBuyDialog().show();
        } else {
            BuyWebActivity.startAlbumBuy(getActivity(), bean.framePath, 0, bean.resourceId, bean.rootId, bean);
        }
    }
    public void dismissBuyDialog() {
        if (null != playlistDialog) {
            playlistDialog.dismiss();
        }
    }

    public void dismissListDialog() {
        if (null != listDialog) {
            listDialog.dismiss();
        }
    }

    /**
     * Built once as a full-width sheet at the bottom. Its height is a quarter of the width left
     * after 44dp, plus 161dp. If dip2px returned 132 and 483 with a width of 1080, that gives
     * (1080-132)/4 = 237 and a height of 720.
     */
    protected VipAlbumBuyDialog getBuyDialog() {
        if (playlistDialog == null) {
            playlistDialog = new VipAlbumBuyDialog(getActivity(), R.style.PlaylistDialog, bean);
            Window window = playlistDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConfig.WIDTH;
            int itemWidth = (AppConfig.WIDTH - DensityUtil.dip2px(44.0f)) / 4;
            int offset = DensityUtil.dip2px(161.0f);
            lp.height = itemWidth + offset;
            window.setAttributes(lp);
        }
        return playlistDialog;
    }
    /**
     * Full-width bottom sheet whose height wraps its content. It is created once and shared by
     * both the immediate and the deferred show paths.
     */
    protected SingleBuyDialog getListDialog() {
        if (listDialog == null) {
            listDialog = new SingleBuyDialog(getActivity(), R.style.PlaylistDialog, getActivity(), albumMode);
            Window window = listDialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.mypopwindow_anim_style);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = AppConfig.WIDTH;
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            window.setAttributes(lp);
        }
        return listDialog;
    }

    /**
     * Looks only at the album buy layout, not the separate VIP button.
     */
    public boolean isBuyVisible() {
        return albumBuyLayout != null && albumBuyLayout.getVisibility() == View.VISIBLE;
    }

    public void setFreeClickListener(FreeClickListener freeClickListener) {
        this.freeClickListener = freeClickListener;
    }

    /**
     * Does nothing if either argument is null. Outside mode 1 this only ever makes the button
     * visible and attaches this listener; it never hides the button.
     */
    public void bindView(View rewardBtn, CommonBean rcmdBean) {
        if (null == rewardBtn || null == rcmdBean) {
            return;
        }
        if (mode == 1) {
            rewardBtn.setVisibility(View.GONE);

        } else {
            if (rcmdBean.priceType == 2 && rcmdBean.vipFlag == 1) {
                rewardBtn.setVisibility(View.VISIBLE);
                rewardBtn.setOnClickListener(this);
            }
        }
    }
    /**
     * The mode and the bean copy are stored before any view update, so the click handlers and the
     * dialogs read this copy. The free entry is evaluated only outside mode 1.
     */
    public void bind(int mode, CommonBean bean, CommonBean rcmdBean) {
        this.bean = CommonBean.copy(bean);
        this.mode = mode;
        if (mode == 1) {
            albumBuyLayout.setVisibility(View.GONE);
            if (null != buyVipButton) {
                buyVipButton.setVisibility(View.GONE);
            }
        } else {
            updateBuyButtons(this.bean.buyState, this.bean.vipFlag == 1, this.bean.priceType, this.bean.price, this.bean.vipPrice);
            updateFreeVisibility(rcmdBean);
        }
    }

    @Override
    public void onClick(View view) {
        // Both VIP buttons open the same VIP purchase page with the bound bean's frame path and
        // ids.
        switch (view.getId()) {
            case R.id.tv_album_buy_vip:
            case R.id.tv_buy_vip:
                BuyWebActivity.startVipBuy(getActivity(), bean.framePath, 0, bean.resourceId, bean.rootId);
                break;
            case R.id.tv_album_buy_duo:
                onBuyClick();
                break;
            case R.id.v_free:
                if (null != freeClickListener) {
                    freeClickListener.onFreeClick();
                }
                break;
        }
    }

    public interface FreeClickListener {
        void onFreeClick();
    }
}
