// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.types;

/** A device type of the UPnP forum's own namespace. */
public class UDADeviceType extends DeviceType {
    public UDADeviceType(String type) {
        this(type, 1);
    }

    public UDADeviceType(String type, int version) {
        super(UDAServiceType.DEFAULT_NAMESPACE, type, version);
    }
}
