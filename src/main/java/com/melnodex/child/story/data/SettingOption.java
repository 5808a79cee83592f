/*
 * Title, subtitle and enabled flag for one setting entry; enabled starts true.
 */
package com.melnodex.child.story.data;

public class SettingOption {
    public String title;
    public String subtitle;
    public boolean enabled = true;
}
