/*
 * Builds a local UPnP MediaServer device that exposes MediaContentDirectory as its only service,
 * for registration elsewhere through getLocalDevice. The device's UDN is derived from the wlan0
 * interface address. An HttpServer is started on a background thread that also records the static
 * base URL buildUrl prefixes to relative paths, and stop shuts that server down.
 */
package com.melnodex.child.story.dlna.server;

import android.content.Context;

import java.util.UUID;

import org.fourthline.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.meta.DeviceDetails;
import org.fourthline.cling.model.meta.DeviceIdentity;
import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDADeviceType;
import org.fourthline.cling.model.types.UDN;

import com.melnodex.child.story.dlna.time.NetworkUtils;

public class MediaServerDevice {

    private static final String DEVICE_TYPE = "MediaServer";
    public static final String DMS_DESC = "MSI MediaServer";
    public static final String LOGO = "app_logo.png";
    private static final int DEVICE_VERSION = 1;

    private LocalDevice localDevice;
    private HttpServer httpServer;
    /**
     * Static and assigned only by the background thread started in the constructor, so buildUrl's
     * result depends on that thread having run.
     */
    private static String baseUrl;
    private UDN udn;
    private Context context;
    /**
     * Device type name
     */
    private static final String DEVICE_TYPE_NAME = "MediaServer";

    public MediaServerDevice(Context context) {
        this.context = context;
        // The annotation binder reads the service description from MediaContentDirectory.
        // DefaultServiceManager then creates the instance that handles the actions.
        LocalService service = new AnnotationLocalServiceBinder().read(MediaContentDirectory.class);
        service.setManager(new DefaultServiceManager<>(service, MediaContentDirectory.class));
        String addr = NetworkUtils.getInterfaceAddress("wlan0");
        // nameUUIDFromBytes is deterministic, so the same wlan0 address yields the same UDN on
        // every start.
        UDN udn = UDN.valueOf(UUID.nameUUIDFromBytes(addr.getBytes()).toString());
        try {
            // If validation fails the trace is printed and localDevice stays null, which
            // getLocalDevice then returns.
            localDevice = new LocalDevice(new DeviceIdentity(udn),
                    new UDADeviceType(DEVICE_TYPE), new DeviceDetails(
                    "Local Media Server"), new LocalService[]{service});
        } catch (ValidationException e) {
            e.printStackTrace();
        }
        // The HTTP server and local address lookup run off the calling thread
        new Thread(new Runnable() {

            @Override
            public void run() {
                httpServer = new HttpServer();
                baseUrl = "http://" + NetworkUtils.getLocalAddress(MediaServerDevice.this.context).getHostAddress() + ":" + httpServer.getPort();
            }
        }).start();
    }

    public LocalDevice getLocalDevice() {
        return localDevice;
    }

    public String buildUrl(String relativeUrl) {
        return baseUrl + relativeUrl;
    }

    public void stop() {
        // httpServer is assigned on the background thread, so it can still be null if stop runs
        // before that thread does.
        if (httpServer != null) {
            httpServer.stop();
        }
    }
}
