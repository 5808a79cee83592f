// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.android;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import org.fourthline.cling.controlpoint.ControlPoint;
import org.fourthline.cling.registry.Registry;

/** The bound service that hands out the registry and the control point. */
public class AndroidUpnpServiceImpl extends Service {
    /**
     * Starts no UPnP stack; Cling's service builds one in onCreate.
     */
    private final Registry registry = new Registry();
    private final ControlPoint controlPoint = new ControlPoint(registry);
    private final Binder binder = new LocalBinder();

    class LocalBinder extends Binder implements AndroidUpnpService {
        @Override
        public Registry getRegistry() {
            return registry;
        }

        @Override
        public ControlPoint getControlPoint() {
            return controlPoint;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
