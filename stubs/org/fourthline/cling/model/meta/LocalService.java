// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.meta;

import org.fourthline.cling.model.DefaultServiceManager;
import org.fourthline.cling.model.types.ServiceType;

/** A service this app offers; its manager holds the implementing object. */
public class LocalService extends Service {
    private DefaultServiceManager<?> manager;

    public LocalService(ServiceType serviceType) {
        super(serviceType, null);
    }

    public void setManager(DefaultServiceManager<?> manager) {
        this.manager = manager;
    }

    public DefaultServiceManager<?> getManager() {
        return manager;
    }
}
