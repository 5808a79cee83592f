// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model;

import org.fourthline.cling.model.meta.LocalService;

/** Makes the object that implements a local service when it is first needed. */
public class DefaultServiceManager<T> {
    private final LocalService service;
    private final Class<T> serviceClass;
    private T implementation;

    public DefaultServiceManager(LocalService service, Class<T> serviceClass) {
        this.service = service;
        this.serviceClass = serviceClass;
    }

    public synchronized T getImplementation() {
        if (implementation == null) {
            try {
                implementation = serviceClass.newInstance();
            } catch (Exception e) {
                throw new RuntimeException("Cannot create " + serviceClass.getName(), e);
            }
        }
        return implementation;
    }
}
