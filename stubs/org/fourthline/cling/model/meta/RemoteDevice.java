// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.types.DeviceType;

/** A device found on the network. */
public class RemoteDevice extends Device {
    public RemoteDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, Service[] services) {
        super(identity, type, details, services);
    }
}
