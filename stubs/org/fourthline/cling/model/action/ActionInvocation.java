// Stand-in for the Cling UPnP/DLNA library: no network discovery here; one stand-in TV (see StandInTv) is "found" on search and plays, pauses, seeks and stops as told.
package org.fourthline.cling.model.action;

import org.fourthline.cling.model.meta.Service;

import java.util.HashMap;
import java.util.Map;

/** One action sent to a service, with its input and output arguments. */
public class ActionInvocation {
    private final Service service;
    private final String actionName;
    private final Map<String, String> input = new HashMap<>();
    private final Map<String, String> output = new HashMap<>();

    public ActionInvocation(Service service, String actionName) {
        this.service = service;
        this.actionName = actionName;
    }

    public Service getService() {
        return service;
    }

    public String getActionName() {
        return actionName;
    }

    /**
     * Unchecked string; Cling validates typed values against the action's arguments.
     */
    public void setInput(String name, String value) {
        input.put(name, value);
    }

    public String getInput(String name) {
        return input.get(name);
    }

    public void setOutput(String name, String value) {
        output.put(name, value);
    }

    public String getOutput(String name) {
        return output.get(name);
    }
}
