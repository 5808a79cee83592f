/*
 * Shared string keys for the frm family of parameters.
 */
package com.melnodex.child.story.ui.util;

public interface FromParams {
    String PARAM_FRM_ROOTID = "frmRootid";
    String PARAM_FRM = "frm";
    String PARAM_FRM_PID = "frmpid";
    String PARAM_FRM_RID = "frmrid";
}
