// Stand-in for the Youku kubus library's event (com.youku.kubus.Event): a type and its data.
package com.youku.kubus;

public class Event {
    public String type;
    public Object data;
}
