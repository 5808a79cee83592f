// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.support.avtransport.callback;

import org.fourthline.cling.controlpoint.ActionCallback;
import org.fourthline.cling.model.action.ActionInvocation;
import org.fourthline.cling.model.meta.Service;

/** Seeks to a relative time given as "hh:mm:ss". */
public abstract class Seek extends ActionCallback {
    public Seek(Service service, String relativeTimeTarget) {
        super(new ActionInvocation(service, "Seek"));
        actionInvocation.setInput("InstanceID", "0");
        actionInvocation.setInput("Unit", "REL_TIME");
        actionInvocation.setInput("Target", relativeTimeTarget);
    }

    @Override
    public void success(ActionInvocation invocation) {
    }
}
