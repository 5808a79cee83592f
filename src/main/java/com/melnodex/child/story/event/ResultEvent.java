/*
 * SkinReadyEvent carries one ThemeConfig set by its constructor; the null field initializer is
 * always overwritten by the argument.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.ThemeConfig;

public class ResultEvent
{
    public static class SkinReadyEvent
    {
        public SkinReadyEvent(ThemeConfig data)
        {
            this.data = data;
        }


        public ThemeConfig getData()
        {
            return data;
        }

        private ThemeConfig data = null;
    }
}
