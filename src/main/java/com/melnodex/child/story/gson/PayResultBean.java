/*
 * Result of a payment with method, type and count. isPresent tests method against METHOD_PRESENT
 * (2), and isDuo tests type against TYPE_DUO (4).
 */
package com.melnodex.child.story.gson;

public class PayResultBean {
    public static final int METHOD_BUY = 1;//1.购买 2.赠送
    public static final int METHOD_PRESENT = 2;//1.购买 2.赠送
    /**
     * Only TYPE_DUO is tested by the methods here; any other type, TYPE_VIP included, makes isDuo
     * false.
     */
    public static final int TYPE_VIP = 1;
    public static final int TYPE_DUO = 4;

    private int method;
    private int type;
    private int count;

    public int getCount() {
        return count;
    }

    public int getMethod() {
        return method;
    }

    public int getType() {
        return type;
    }

    public boolean isDuo() {
        return type == TYPE_DUO;
    }

    public boolean isPresent() {
        return method == METHOD_PRESENT;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setMethod(int method) {
        this.method = method;
    }

    public void setType(int type) {
        this.type = type;
    }

    public PayResultBean() {
    }

    public PayResultBean(int method, int type, int count) {
        this.method = method;
        this.type = type;
        this.count = count;
    }
}
