// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.support.model;

import java.util.ArrayList;
import java.util.List;

/** The items of a DIDL-Lite document. */
public class DIDLContent {
    private final List<DIDLObject> items = new ArrayList<>();

    public List<DIDLObject> getItems() {
        return items;
    }
}
