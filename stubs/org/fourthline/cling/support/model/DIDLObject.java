// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.support.model;

import java.util.Arrays;
import java.util.List;

/** An entry of a DIDL-Lite document. */
public abstract class DIDLObject {
    public static class Class {
        private final String value;

        public Class(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String id;
    private final String parentID;
    private final String title;
    private final String creator;
    private final boolean restricted;
    private final Class clazz;
    private final List<Res> resources;

    protected DIDLObject(String id, String parentID, String title, String creator, boolean restricted,
                         Class clazz, Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.restricted = restricted;
        this.clazz = clazz;
        this.resources = Arrays.asList(resources);
    }

    public String getId() {
        return id;
    }

    public String getParentID() {
        return parentID;
    }

    public String getTitle() {
        return title;
    }

    public String getCreator() {
        return creator;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public Class getClazz() {
        return clazz;
    }

    public List<Res> getResources() {
        return resources;
    }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }
}
