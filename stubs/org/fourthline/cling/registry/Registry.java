// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The devices known, local and remote, and who listens for changes. */
public class Registry {
    private final List<DefaultRegistryListener> listeners = new CopyOnWriteArrayList<>();
    private final List<RemoteDevice> remoteDevices = new CopyOnWriteArrayList<>();
    private final List<LocalDevice> localDevices = new CopyOnWriteArrayList<>();

    public void addListener(DefaultRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DefaultRegistryListener listener) {
        listeners.remove(listener);
    }

    public void addDevice(LocalDevice device) {
        if (localDevices.contains(device)) return;
        localDevices.add(device);
        // Listeners are called on the caller's thread here; Cling calls them through its registry
        // listener executor.
        for (DefaultRegistryListener l : listeners) l.localDeviceAdded(this, device);
    }

    public void addDevice(RemoteDevice device) {
        if (remoteDevices.contains(device)) return;
        remoteDevices.add(device);
        for (DefaultRegistryListener l : listeners) l.remoteDeviceAdded(this, device);
    }

    public void removeAllRemoteDevices() {
        List<RemoteDevice> removed = new ArrayList<>(remoteDevices);
        remoteDevices.clear();
        for (RemoteDevice device : removed) {
            for (DefaultRegistryListener l : listeners) l.remoteDeviceRemoved(this, device);
        }
    }
}
