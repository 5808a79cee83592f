/*
 * Wraps one PayResultBean set at construction; the null initializer is always replaced by the
 * constructor argument.
 */
package com.melnodex.child.story.event;

import com.melnodex.child.story.gson.PayResultBean;

public class PayResultEvent
{

    public PayResultEvent(PayResultBean result)
    {
        this.result = result;
    }

    public PayResultBean getResult()
    {
        return result;
    }

    private PayResultBean result = null;
}
