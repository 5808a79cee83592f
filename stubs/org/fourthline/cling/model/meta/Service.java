// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.types.ServiceType;

/** A service of a device; its handler carries out the actions sent to it. */
public class Service {
    /** Carries out one action, filling its outputs; answers null or an error message. */
    public interface ActionHandler {
        String execute(ActionInvocation invocation);
    }

    private final ServiceType serviceType;
    private final ActionHandler handler;
    private Device device;

    public Service(ServiceType serviceType, ActionHandler handler) {
        this.serviceType = serviceType;
        this.handler = handler;
    }

    public ServiceType getServiceType() {
        return serviceType;
    }

    public Device getDevice() {
        return device;
    }

    void setDevice(Device device) {
        this.device = device;
    }

    public String execute(ActionInvocation invocation) {
        if (handler == null) return "Action not implemented: " + invocation.getActionName();
        return handler.execute(invocation);
    }
}
