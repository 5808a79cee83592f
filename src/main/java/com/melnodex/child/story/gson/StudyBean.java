package com.melnodex.child.story.gson;

/**
 * One study item in the reply to a study purchase; the screens only reload on it.
 */
public class StudyBean {
}
