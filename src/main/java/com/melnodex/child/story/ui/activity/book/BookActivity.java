package com.melnodex.child.story.ui.activity.book;

import android.app.Activity;
import android.content.Intent;

import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.PictureStoryView;

import java.util.ArrayList;

/**
 * The picture book page turner. The book to show is set through PlayListManager.setPictureStory
 * before this opens; its pages are loaded by PictureStoryView.
 */
public class BookActivity extends PictureStoryView {
    /**
     * Opens the picture book page turner; the book shown is the one already set through
     * PlayListManager.setPictureStory, not taken from the arguments.
     */
    public static void start(Activity activity, ArrayList<CommonBean> list, int index) {
        activity.startActivity(new Intent(activity, BookActivity.class));
    }
}
