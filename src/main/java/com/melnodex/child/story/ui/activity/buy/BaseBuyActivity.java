package com.melnodex.child.story.ui.activity.buy;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.ui.activity.DdFragmentActivity;

/**
 * A purchase screen holding one purchase page. The page's back button closes the screen.
 */
public abstract class BaseBuyActivity extends DdFragmentActivity {
    protected abstract Fragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs the base setup before createFragment, since subclasses read the intent while
        // building the page.
        super.onCreate(savedInstanceState);
        Fragment frg = createFragment();
        // With no page to show (for example when a purchase bean could not be read), the screen
        // closes instead of staying blank.
        if (frg == null) {
            finish();
            return;
        }
        // Replace rather than add, so the content view only ever holds this one page.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, frg).commit();
    }
}
