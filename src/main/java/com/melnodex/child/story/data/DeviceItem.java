/*
 * Wraps a Cling UPnP Device together with a selection flag. Equality and hashing use only the
 * device's UDN, captured at construction. Two items wrapping different Device objects with the
 * same UDN therefore compare equal, whatever their selection state.
 */
package com.melnodex.child.story.data;

import org.fourthline.cling.model.meta.Device;
import org.fourthline.cling.model.types.UDN;

public class DeviceItem {

    protected boolean selected;
    private Device device;
    private UDN udn;

    /**
     * The device must be non-null, or reading its identity throws. The UDN is read once here and
     * never refreshed.
     */
    public DeviceItem(Device device) {
        this.device = device;
        this.udn = device.getIdentity().getUdn();
    }

    public Device getDevice() {
        return device;
    }

    /**
     * Reads the friendly name from the device's details on each call rather than caching it.
     */
    public String getFriendlyName2() {
        return device.getDetails().getFriendlyName();
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // The exact-class check means a subclass instance never equals a plain DeviceItem, even
        // with the same UDN.
        if (o == null || getClass() != o.getClass())
            return false;
        final DeviceItem that = (DeviceItem) o;
        return udn.equals(that.udn);
    }

    @Override
    public int hashCode() {
        return udn.hashCode();
    }
}
