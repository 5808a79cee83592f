/*
 * Carries one CommonBean, fixed at construction and readable only through getBean; null is stored
 * as given.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.data.CommonBean;

public class BeanEvent
{
    public BeanEvent(CommonBean bean)
    {
        this.bean = bean;
    }


    public CommonBean getBean()
    {
        return bean;
    }

    private CommonBean bean;
}
