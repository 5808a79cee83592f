/*
 * Side popup that lists devices found for casting and lets the user pick one, refresh the search
 * or open Wi-Fi settings. The owner feeds it devices through setDevices, connectivity through
 * updateNetState and search progress through setRefreshing, and it passes a selection listener on
 * to the list adapter. The refreshing flag drives both the spinning refresh icon and whether a
 * manual search may start. The device list and click tag stored here are reported as analytics
 * events when the popup is dismissed.
 */
package com.melnodex.child.story.ui.view.dialog;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.provider.Settings;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnodex.child.story.config.AppConfig;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.DeviceItem;
import com.melnodex.child.story.dlna.DLNAManager;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.DeviceListAdapter;
import com.melnodex.child.story.ui.util.BasePopupWindow;

import java.util.List;

public class CastDevicePopup extends BasePopupWindow implements View.OnClickListener {
    /**
     * Picks the layout and the window width: the normal form wraps its content and the portrait
     * form spans AppConfig.WIDTH. Both fill the height through the constructor.
     */
    public static enum ShowType {
        SHOW_TYPE_NORMAL(R.layout.view_cast_screen, WindowManager.LayoutParams.WRAP_CONTENT),
        SHOW_TYPE_PORTRAIT(R.layout.view_cast_screen_p, AppConfig.WIDTH);

        private int width;
        private int layoutRes;

        ShowType(int layoutRes, int width) {
            this.layoutRes = layoutRes;
            this.width = width;
        }

        public int getLayoutRes() {
            return layoutRes;
        }

        public int getWidth() {
            return width;
        }
    }

    private DeviceListAdapter adapter;
    private RecyclerView deviceList;
    private ImageView refreshButton;
    private ImageButton dismissButton;
    private View noNetView;
    private TextView netStateText;
    private Button wifiSettingButton;
    private String clickTag;
    /**
     * Starts true, so a first setRefreshing(true) changes nothing, and the first
     * setRefreshing(false) is the call that stops the icon animation and collapses the adapter.
     */
    private boolean refreshing = true;
    /**
     * Last list passed to setDevices; only dismiss reads it, to count devices, and a null list
     * counts as zero.
     */
    private List<DeviceItem> devices;

    public CastDevicePopup(Context context, ShowType type) {
        super(context, LayoutInflater.from(context).inflate(
                type.getLayoutRes(), null), type.getWidth(), WindowManager.LayoutParams.MATCH_PARENT);
        super.setup();
        setAnimationStyle(R.style.RightFade);
    }

    @Override
    protected void initContent(View view) {
        deviceList = (RecyclerView) view.findViewById(R.id.rv_device);
        deviceList.setLayoutManager(new LinearLayoutManager(context, OrientationHelper.VERTICAL, false));

        // The adapter starts with no data; rows arrive through setDevices.
        adapter = new DeviceListAdapter(context, null);
        deviceList.setAdapter(adapter);

        refreshButton = (ImageView) view.findViewById(R.id.bt_refresh_device);
        refreshButton.setOnClickListener(this);

        noNetView = view.findViewById(R.id.view_net_state);
        netStateText = (TextView) view.findViewById(R.id.tv_net_state);

        wifiSettingButton = (Button) view.findViewById(R.id.btn_setting_wifi);
        wifiSettingButton.setOnClickListener(this);

        dismissButton = (ImageButton) view.findViewById(R.id.bt_dismiss);
        dismissButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // A null list reports zero, and the step1 event is sent only for a non-empty list. For
        // example, three devices send both events with label "3", while none sends just the first
        // event with "0".
        int count;
        if(devices == null) {
            count = 0;
        } else {
            count = devices.size();
        }

        ShareHelper.onEventWithLabel("dlna_device_nums", "" + count);
        if(count > 0) {
            ShareHelper.onEventWithLabel("dlna_device_step1_nums", "" + count);
        }

        // The click tag is reported once and then cleared, so a later dismiss without a new
        // setClickTag sends no step2 event.
        if(!TextUtils.isEmpty(clickTag)) {
            ShareHelper.onEventWithLabel("dlna_device_step2_click", clickTag);
            clickTag = null;
        }
    }
    
    public boolean isRefreshing() {
        return refreshing;
    }

    public void updateNetState(int state) {
        // State 0 hides the list and refresh button and shows the no-network text, and 2 does the
        // same with the mobile-network text. State 1 shows the list and refresh button but leaves
        // the old message text in its now hidden view. Any other value changes nothing.
        switch (state) {
            case 0: // no network
                deviceList.setVisibility(View.GONE);
                noNetView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                netStateText.setText(R.string.nonet_can_not_cast_screen);
                break;
            case 1: // wifi
                deviceList.setVisibility(View.VISIBLE);
                noNetView.setVisibility(View.GONE);
                refreshButton.setVisibility(View.VISIBLE);
                break;
            case 2: // mobile network
                deviceList.setVisibility(View.GONE);
                noNetView.setVisibility(View.VISIBLE);
                refreshButton.setVisibility(View.GONE);
                netStateText.setText(R.string.mobilenet_can_not_cast_screen);
                break;
        }
    }

    public void setAdapterListener(DeviceListAdapter.OnDeviceSelectListener listener) {
        adapter.setListener(listener);
    }

    public void setRefreshing(boolean refreshing) {
        // Repeated values return early, so the animation is never started or stopped twice. The
        // refresh icon's drawable must implement Animatable, or the casts below throw
        // ClassCastException.
        if(this.refreshing == refreshing) {
            return;
        }

        this.refreshing = refreshing;
        adapter.setExpanded(refreshing);
        if(refreshing) {
            ((Animatable)refreshButton.getDrawable()).start();
        } else {
            ((Animatable)refreshButton.getDrawable()).stop();
        }
    }

    public void setDismissButtonVisible(boolean visible) {
        dismissButton.setVisibility(visible? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_refresh_device:
                // Manual searches are ignored while a search is shown as running; only
                // setRefreshing changes that flag.
                if(refreshing) {
                    break;
                }

                DLNAManager.getInstance().searchDevices();
                break;
            case R.id.btn_setting_wifi:
                Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                context.startActivity(intent);
                break;
        }
    }

    public void setClickTag(String clickTag) {
        this.clickTag = clickTag;
    }

    /**
     * Updates the adapter first, then keeps the same list reference for the device count reported
     * on dismiss.
     */
    public void setDevices(List<DeviceItem> devices) {
        adapter.update(devices);

        this.devices = devices;
    }
}
