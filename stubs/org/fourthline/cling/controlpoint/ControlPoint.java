// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.controlpoint;

import org.fourthline.cling.registry.Registry;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Searches for devices and runs actions on them, off the calling thread. */
public class ControlPoint {
    private final Registry registry;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public ControlPoint(Registry registry) {
        this.registry = registry;
    }

    /** The stand-in TV answers every search. */
    public void search() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                registry.addDevice(org.fourthline.cling.android.StandInTv.get().getDevice());
            }
        });
    }

    /**
     * Returns nothing; Cling's execute returns a Future.
     */
    public void execute(ActionCallback callback) {
        executor.execute(callback);
    }
}
