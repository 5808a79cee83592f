package com.melnodex.child.story.ui.activity;

import android.os.Bundle;

import com.melnodex.child.story.ui.frg.DuoWebViewFrg;

/**
 * Shows one web page: the url in "adUrl" under the title in "adTitle" (agreements, ad and splash
 * links).
 */
public class WebViewActivity extends DdFragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content,
                DuoWebViewFrg.newInstance(getIntent().getStringExtra("adTitle"),
                        getIntent().getStringExtra("adUrl"))).commit();
    }
}
