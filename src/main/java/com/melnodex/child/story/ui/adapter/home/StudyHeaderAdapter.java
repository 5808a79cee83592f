/*
 * A video header whose cell taps open the bean through FeedItemActions with the parent bean, the
 * activity and the nav source.
 */
package com.melnodex.child.story.ui.adapter.home;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.controller.FeedItemActions;

public class StudyHeaderAdapter extends VideoHeaderAdapter
{
    private Activity activity;

    public StudyHeaderAdapter(FragmentActivity activity, CommonBean bean)
    {
        super(bean);
        this.activity = activity;
    }

    /**
     * Returning true skips the base fragment navigation.
     */
    @Override
    protected boolean handleClick(CommonBean bean)
    {
        FeedItemActions.openBeanWithSource(bean, parentBean, activity, "nav");
        return true;
    }
}
