/*
 * Groups marker classes that carry no data with two small holders: one pairs a timestamp with a
 * title and URL, the other pairs a timestamp with an on/off flag. Each holder is filled once by
 * its constructor and then only read through getters, since neither has setters.
 */
package com.melnodex.child.story.event;

public class AccountEvents
{
    static public class UserLogoutEvent
    {

    }

    static public class AccountRefreshEvent
    {

    }

    static public class PaySuccessEvent
    {

    }

    static public class DetailInfo
    {
        public DetailInfo(long since, String title, String url)
        {
            // The constructor argument since is stored as timestamp, so the field initializer of
            // zero is always overwritten here.
            timestamp = since;
            this.title = title;
            this.url = url;
        }

        public String getUrl()
        {
            return url;
        }

        public String getTitle()
        {
            return title;
        }

        public long getTimestamp()
        {
            return timestamp;
        }

        private long timestamp = 0;
        private String title;
        private String url;


    }

    static public class StateInfo
    {
        public StateInfo(long since, boolean isValid)
        {
            this.since = since;
            // isValid is stored as active, so isActive returns exactly the flag given at
            // construction.
            active = isValid;
        }

        public long getSince()
        {
            return since;
        }


        public boolean isActive()
        {
            return active;
        }

        private long since = 0;
        private boolean active = false;
    }
}
