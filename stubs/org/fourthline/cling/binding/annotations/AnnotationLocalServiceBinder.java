// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.binding.annotations;

import org.fourthline.cling.model.meta.LocalService;
import org.fourthline.cling.model.types.UDAServiceType;
import org.fourthline.cling.support.contentdirectory.AbstractContentDirectoryService;

/** Describes a service class as a local service of its UPnP type. */
public class AnnotationLocalServiceBinder {
    public LocalService read(Class<?> clazz) {
        String type = AbstractContentDirectoryService.class.isAssignableFrom(clazz)
                ? "ContentDirectory" : clazz.getSimpleName();
        return new LocalService(new UDAServiceType(type));
    }
}
