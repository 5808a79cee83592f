package com.melnodex.child.story.gson;

/**
 * The grade settings kept as JSON under "DUO_CONFIG_GRADE_JSON".
 */
public class GradeConfigBean {
    /**
     * Gson writes this under the field name, so renaming it changes the stored JSON key.
     */
    private boolean hasSetBirth;

    public void setHasSetBirth(boolean hasSetBirth) {
        this.hasSetBirth = hasSetBirth;
    }
}
