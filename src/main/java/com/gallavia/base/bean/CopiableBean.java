/*
 * Copies properties into or out of this object through BeanCopier. Any exception from the copy is
 * caught and ignored, so callers get no sign of failure.
 */
package com.gallavia.base.bean;

import com.gallavia.base.interfaces.Copiable;
import com.gallavia.base.utils.BeanCopier;

public class CopiableBean implements Copiable {
    @Override
    public void copyFrom(Object copyedObj) {
        try {
            BeanCopier.copy(copyedObj,this);
        } catch (Exception e) {
        }
    }

    @Override
    public void copyTo(Object copiedObj) {
        try {
            BeanCopier.copy(this,copiedObj);
        } catch (Exception e) {

        }
    }
}
