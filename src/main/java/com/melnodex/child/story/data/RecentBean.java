/*
 * Adds three public integer slots to the fields inherited from CommonBean.
 */
package com.melnodex.child.story.data;

public class RecentBean extends CommonBean {
    public int slotOne;

    public int slotTwo;

    public int slotThree;
}
