// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.ValidationException;
import org.fourthline.cling.model.types.DeviceType;

/** A device this app offers on the network. */
public class LocalDevice extends Device {
    public LocalDevice(DeviceIdentity identity, DeviceType type, DeviceDetails details, LocalService[] services)
            throws ValidationException {
        super(identity, type, details, services);
        // Only the UDN is checked here; Cling validates the whole device.
        if (identity == null || identity.getUdn() == null) throw new ValidationException("Device has no UDN");
    }
}
