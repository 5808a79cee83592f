/*
 * Drives DLNA casting with the Cling UPnP stack through one shared manager. showDevicePopup must
 * run first: it stores the activity, binds AndroidUpnpService, registers a connectivity receiver
 * and creates the device popup. When the service connects, the manager adds the registry listener,
 * builds castController on the control point, starts a search and registers a local media server
 * device. The listener keeps the devices list of MediaRenderer devices in step on the UI thread,
 * onDeviceSelected sets selectedDevice, and the playback calls forward to castController for that
 * device. release undoes the setup.
 */
package com.melnodex.child.story.dlna;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.os.IBinder;
import android.view.Gravity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.DeviceItem;
import com.melnodex.child.story.dlna.control.AvTransportControl;
import com.melnodex.child.story.dlna.server.MediaServerDevice;
import com.melnodex.child.story.dlna.time.NetworkUtils;
import com.melnodex.child.story.share.ShareHelper;
import com.melnodex.child.story.ui.adapter.DeviceListAdapter;
import com.melnodex.child.story.ui.view.dialog.CastDevicePopup;

import java.util.ArrayList;
import java.util.List;

import org.fourthline.cling.android.AndroidUpnpService;
import org.fourthline.cling.android.AndroidUpnpServiceImpl;
import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;
import org.fourthline.cling.model.types.DeviceType;
import org.fourthline.cling.registry.DefaultRegistryListener;
import org.fourthline.cling.registry.Registry;

/**
 * 投屏功能
 */
public class DLNAManager implements DeviceListAdapter.OnDeviceSelectListener {

    public static final String CAST_SCREEN_FAILED = "start_failed";
    public static final String CAST_SCREEN_SUCCESS = "start_successed";
    /**
     * Label reported under DLNA_EVENT each time the popup is shown.
     */
    public static final String SHOW = "show";
    public static final String DLNA_EVENT = "tv_dlna";
    public static final String DLNA_DEVICE_EVENT = "dlna_devices";
    /**
     * Device friendly names starting with this prefix are reported under this single label instead
     * of their full name.
     */
    public static final String APP_NAME = "示例应用";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built manager.
     */
    private static volatile DLNAManager instance;
    /**
     * Stays null until the first showDevicePopup; its being null is also what makes that method
     * run the one-time setup.
     */
    CastDevicePopup castDialog;
    /**
     * Set in onServiceConnected and cleared on disconnect or release; searchDevices does nothing
     * while it is null.
     */
    private AndroidUpnpService upnpService;
    private DeviceSelectListener deviceSelectListener;
    private Activity activity;
    private ControlPoint controlPoint;
    /**
     * The device that receives playback commands; null means no device is chosen.
     */
    private DeviceItem selectedDevice;
    // dlna设备列表
    private List<DeviceItem> devices;
    /**
     * Null until the service connects, so calls that use it without a check need a connected
     * service.
     */
    private AvTransportControl castController;
    private NetBroadcastReceiver netReceiver;
    private LocalDevice localDevice;
    private MediaServerDevice localDeviceHelper;
    // upnpService绑定监听器
    private DeviceRegistryListener registryListener = new DeviceRegistryListener();

    private DLNAManager() {
    }

    /**
     * The lock is taken only while no instance exists; the second null check stops two threads
     * from each creating one.
     */
    public static DLNAManager getInstance() {
        if(instance == null) {
            synchronized (DLNAManager.class) {
                if(instance == null) {
                    instance = new DLNAManager();
                }
            }
        }
        return instance;
    }

    /**
     * Undoes the binding and registration whenever an activity exists, removing the registry
     * listener while the service is connected; clearing instance makes the next getInstance start fresh. The local media server is
     * stopped either way.
     */
    public void release() {
        if(activity != null) {
            if(upnpService != null) {
                upnpService.getRegistry().removeListener(registryListener);
            }
            activity.unbindService(serviceConnection);
            activity.getWindow().getDecorView().removeCallbacks(hideCastDialogRunnable);
            // Pairs with registerReceiver in showDevicePopup.
            activity.unregisterReceiver(netReceiver);
            upnpService = null;
            activity = null;
            castDialog = null;
            devices = null;
            castController = null;
            instance = null;
        }
        if(localDeviceHelper != null) {
            localDeviceHelper.stop();
        }
    }

    /**
     * This is a no-op until a device is selected; progress is passed to the controller unchanged.
     */
    public void seekTo(int progress) {
        if(selectedDevice != null && selectedDevice.getDevice() != null) {
            castController.seek(selectedDevice.getDevice(), progress);
        }
    }

    /**
     * Only one listener is kept, and each call replaces the previous one.
     */
    public void setDeviceSelectListener(DeviceSelectListener l) {
        deviceSelectListener = l;
    }

    // 设置播放监听
    public void setListener(AvTransportControl.TransportListener l) {
        if(castController != null) {
            castController.setListener(l);
        }
    }

    // 显示投屏弹框
    public void selectDevice() {
        // Does nothing until showDevicePopup has created the popup.
        if(activity == null || castDialog == null) {
            return;
        }
        // The popup is anchored at the top right of the activity's decor view with no offset.
        castDialog.showAtLocationAndNotify(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, 0, 0);
    }

    /**
     * 点击投屏操作
     *
     * @param a activity
     */
    public void showDeviceDialog(Activity a) {
        // Uses the normal show type with the dismiss button visible.
        showDevicePopup(a, true, CastDevicePopup.ShowType.SHOW_TYPE_NORMAL);
    }

    /**
     * 点击投屏操作
     *
     * @param a      activity
     * @param isLong 关闭时，是否带动画
     * @param type   显示类型
     */
    public void showDevicePopup(Activity a, boolean isLong, CastDevicePopup.ShowType type) {
        // Only the first call does setup; later calls ignore the argument a and keep using the
        // activity stored here.
        if(null == castDialog) {
            activity = a;
            // The binding completes asynchronously in onServiceConnected, so upnpService and
            // castController stay null until then.
            activity.bindService(new Intent(activity, AndroidUpnpServiceImpl.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
            // 注册网络监听广播
            IntentFilter filter = new IntentFilter();
            filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            netReceiver = new NetBroadcastReceiver();
            activity.registerReceiver(netReceiver, filter);

            castDialog = new CastDevicePopup(a, type);
            castDialog.setAdapterListener(this);
            // 显示网络情况
            castDialog.updateNetState(NetworkUtils.getNetworkType());
            // The registry callbacks return early while devices is null, so discovered devices are
            // collected only from this point on.
            devices = new ArrayList<>();
        }
        castDialog.showAtLocationAndNotify(activity.getWindow().getDecorView(), Gravity.RIGHT | Gravity.TOP, 0, 0);
        // isLong controls whether the dismiss button is shown.
        castDialog.setDismissButtonVisible(isLong);
        ShareHelper.onEventWithLabel(DLNA_EVENT, SHOW);
        ShareHelper.onEvent("dlna_step1_show");
    }

    public void startPlay(CommonBean bean) {
        if(selectedDevice != null) {
            // This sends the bean's play URL along with its id, title and total time to the
            // selected device.
            castController.setUri(selectedDevice.getDevice(), bean.getPlayUrl(), bean.resourceId, bean.title, bean.totalTime);
        }
    }

    public void playBeanAt(CommonBean bean, String formatId) {
        if(selectedDevice != null) {
            // The URL comes from the local media server for formatId; localDeviceHelper is created
            // only once the service has connected.
            castController.setUri(selectedDevice.getDevice(), localDeviceHelper.buildUrl(formatId), bean.resourceId,
                    bean.title, bean.totalTime);
        }
    }

    public void stopCasting() {
        // The player panel calls this for every video it loads, cast or not (as seek, it asks
        // the device only when one is selected).
        if(selectedDevice != null && selectedDevice.getDevice() != null) {
            castController.stop(selectedDevice.getDevice());
        }
    }

    @Override
    public void onDeviceSelected(final DeviceItem d) {
        // Picking the already selected device, as judged by DeviceItem.equals, is reported as
        // "repeat" and leaves the selection and the popup as they are.
        if(d.equals(selectedDevice)) {
            ShareHelper.onEventWithLabel("dlna_step2_click", "repeat");
            castDialog.setClickTag("repeat");
            return;
        }
        ShareHelper.onEventWithLabel("dlna_step2_click", "normal");
        castDialog.setClickTag("normal");
        // Devices named with the APP_NAME prefix are reported under one label, and every other
        // device under its own friendly name.
        if(d.getFriendlyName2().startsWith(APP_NAME)) {
            ShareHelper.onEventWithLabel(DLNA_DEVICE_EVENT, APP_NAME);
        }else {
            ShareHelper.onEventWithLabel(DLNA_DEVICE_EVENT, d.getFriendlyName2());
        }
        selectedDevice = d;
        // After this loop, only items equal to d are marked selected and all others are cleared.
        for(DeviceItem item : devices) {
            item.setSelected(item.equals(d));
        }
        castDialog.setDevices(devices);
        castDialog.dismiss();

        if(deviceSelectListener != null) {
            deviceSelectListener.onDeviceSelected(d);
        }
    }

    // 断开连接
    public void disconnect() {
        // Needs showDevicePopup and a connected service first, since devices, castDialog and
        // castController are used without checks.
        selectedDevice = null;
        for(DeviceItem item : devices) {
            item.setSelected(false);
        }
        castDialog.setDevices(devices);
        castController.setPlaying(false);
    }

    public DeviceSelectListener getDeviceSelectListener() {
        return deviceSelectListener;
    }

    // 刷新播放位置
    public void updatePosition() {
        // Needs a selected device and a connected service.
        castController.requestPositionInfo(selectedDevice.getDevice());
    }

    public DeviceItem getSelectedDevice() {
        return selectedDevice;
    }

    // 刷新播放状态
    public void updateState() {
        castController.requestTransportInfo(selectedDevice.getDevice());
    }

    // 判断是否处于播放中
    public boolean isCasting() {
        // Reports false before the service connects.
        if(castController != null) {
            return castController.isPlaying();
        }
        return false;
    }

    // 暂停
    public void pause() {
        castController.pause(selectedDevice.getDevice());
    }

    // 播放
    public void resume() {
        castController.play(selectedDevice.getDevice());
    }

    // 播放暂停切换
    public void togglePlayPause() {
        // Both branches need a selected device and a connected service.
        if(castController.isPlaying()) {
            pause();
        }else {
            resume();
        }
    }

    /**
     * 搜索设备，释放搜索状态
     */
    public void searchDevices() {
        // Runs after service connection and whenever the receiver sees network type 1.
        if(upnpService == null) {
            return;
        }
        activity.getWindow().getDecorView().removeCallbacks(hideCastDialogRunnable);
        // Restarting the 3000 ms timer keeps the spinner running until 3 s after the last search
        // or newly added device; a device found 2.5 s after a search keeps it until 5.5 s.
        activity.getWindow().getDecorView().postDelayed(hideCastDialogRunnable, 3000);
        devices.clear();
        castDialog.setDevices(devices);
        // Clearing the list and the registry's remote devices means devices that answer again
        // arrive afresh through remoteDeviceAdded.
        upnpService.getRegistry().removeAllRemoteDevices();
        // Replies to the search reach registryListener.
        controlPoint.search();
        castDialog.setRefreshing(true);
    }

    /**
     * Stops the popup's refreshing indicator when the timer runs out.
     */
    private Runnable hideCastDialogRunnable = new Runnable() {
        @Override
        public void run() {
            castDialog.setRefreshing(false);
        }
    };

    private ServiceConnection serviceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            // The binder returned by AndroidUpnpServiceImpl is used directly as the service.
            upnpService = (AndroidUpnpService) service;
            // 为注册表添加监听器
            upnpService.getRegistry().addListener(registryListener);
            // 保存controlPoint
            controlPoint = upnpService.getControlPoint();
            castController = new AvTransportControl(controlPoint);
            // 获取设备列表
            searchDevices();
            localDeviceHelper = new MediaServerDevice(activity);
            if(localDeviceHelper != null) {
                // The local MediaServerDevice is added to the registry, and the reference is kept
                // in localDevice.
                upnpService.getRegistry().addDevice(localDevice = localDeviceHelper.getLocalDevice());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Only upnpService is cleared; controlPoint and castController keep their values.
            upnpService = null;
        }
    };

    /**
     * 显示投屏条件回调处理
     */
    public interface DeviceSelectListener {

        /**
         * @param d 选中的dlna设备
         */
        void onDeviceSelected(DeviceItem d);
    }

    /**
     * 网络状态监听处理
     */
    public class NetBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                // The popup always shows the new network type, and only type 1 starts a fresh
                // search.
                int state = NetworkUtils.getNetworkType();
                castDialog.updateNetState(state);
                if(state == 1) {
                    searchDevices();
                }
            }
        }
    }

    /**
     * 注册表监听
     */
    protected class DeviceRegistryListener extends DefaultRegistryListener {

        @Override
        public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
        }

        @Override
        public void remoteDeviceDiscoveryFailed(Registry registry, final RemoteDevice device, final Exception ex) {
        }

        @Override
        public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
            DeviceType type = device.getType();
            // Only devices whose type is schemas-upnp-org MediaRenderer are listed; every other
            // remote device is ignored.
            if(type.getNamespace().equals("schemas-upnp-org") && type.getType().equals("MediaRenderer")) {
                addDevice(device);
            }
        }

        @Override
        public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
            DeviceType type = device.getType();
            if(type.getNamespace().equals("schemas-upnp-org") && type.getType().equals("MediaRenderer")) {
                removeDevice(device);
            }
        }

        @Override
        public void localDeviceAdded(Registry registry, LocalDevice device) {
        }

        public void localDeviceRemoved(Registry registry, LocalDevice device) {
        }

        /**
         * Called on a registry thread; the item is built there and the list is changed on the UI
         * thread.
         */
        public void addDevice(Device device) {
            if(activity == null) {
                return;
            }
            final DeviceItem item = new DeviceItem(device);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    // Checked again on the UI thread because release may have run between posting
                    // and running.
                    if(devices == null || activity == null) {
                        return;
                    }
                    // 查看是否已存在
                    int index = devices.indexOf(item);
                    // 保持select状态
                    if(item.equals(selectedDevice)) {
                        item.setSelected(true);
                        // selectedDevice is pointed at the new instance so it matches the object
                        // held in the list.
                        selectedDevice = item;
                    }
                    if(index >= 0) {
                        // Replacing the item at the same index keeps the list order stable when a
                        // device is rediscovered.
                        devices.remove(item);
                        devices.add(index, item);
                    }else {
                        devices.add(item);
                    }
                    castDialog.setDevices(devices);
                    activity.getWindow().getDecorView().removeCallbacks(hideCastDialogRunnable);
                    // Each new device pushes the spinner's hide time out by another 3000 ms.
                    activity.getWindow().getDecorView().postDelayed(hideCastDialogRunnable, 3000);
                }
            });
        }

        public void removeDevice(Device device) {
            if(activity == null) {
                return;
            }
            // A fresh DeviceItem is enough for removal, because the list removes whichever entry
            // equals it.
            final DeviceItem item = new DeviceItem(device);
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    if(devices == null) {
                        return;
                    }
                    devices.remove(item);
                    castDialog.setDevices(devices);
                }
            });
        }
    }

}
