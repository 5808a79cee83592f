// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.meta;

public class DeviceDetails {
    private final String friendlyName;

    public DeviceDetails(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
