// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.registry;

import org.fourthline.cling.model.meta.LocalDevice;
import org.fourthline.cling.model.meta.RemoteDevice;

/** Hears devices come and go; each method does nothing unless overridden. */
public class DefaultRegistryListener {
    public void remoteDeviceDiscoveryStarted(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceDiscoveryFailed(Registry registry, RemoteDevice device, Exception ex) {
    }

    /**
     * Does nothing here; Cling's passes the device on to deviceAdded.
     */
    public void remoteDeviceAdded(Registry registry, RemoteDevice device) {
    }

    public void remoteDeviceRemoved(Registry registry, RemoteDevice device) {
    }

    public void localDeviceAdded(Registry registry, LocalDevice device) {
    }

    public void localDeviceRemoved(Registry registry, LocalDevice device) {
    }
}
