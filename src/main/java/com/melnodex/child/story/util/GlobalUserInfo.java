package com.melnodex.child.story.util;

/**
 * The child's sex and grade chosen in the app; -1 while not chosen.
 */
public class GlobalUserInfo {
    public static int global_sex = -1;
    public static int global_grade = -1;
}
