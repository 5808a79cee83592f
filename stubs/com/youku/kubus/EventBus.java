// Stand-in for the Youku kubus library's event bus (com.youku.kubus.EventBus): keeps the last
// sticky event of each type.
package com.youku.kubus;

import java.util.HashMap;
import java.util.Map;

public class EventBus {

    private final Map<String, Event> stickyEvents = new HashMap<String, Event>();

    public synchronized void postSticky(Event event) {
        stickyEvents.put(event.type, event);
    }

    public synchronized Event getStickyEvent(String type) {
        return stickyEvents.get(type);
    }
}
