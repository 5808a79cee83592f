package com.gallavia.base.interfaces;

/**
 * A bean whose same-named fields can be copied from or to another object.
 */
public interface Copiable {
    /**
     * copyFrom fills this object from copyedObj; copyTo fills copiedObj from this.
     */
    void copyFrom(Object copyedObj);

    void copyTo(Object copiedObj);
}
