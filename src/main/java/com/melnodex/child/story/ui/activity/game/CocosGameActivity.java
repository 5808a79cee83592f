package com.melnodex.child.story.ui.activity.game;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;

import java.io.File;

/**
 * Runs an unpacked game bundle. CocosLoadingActivity passes the folder in "game_dir"; the game's
 * index.html there is run in a web view.
 */
public class CocosGameActivity extends BaseActivity {
    protected WebView webView;

    /**
     * Overridden by GameServerActivity, which finds the folder from the game bean instead.
     */
    protected String getGameDir() {
        return getIntent().getStringExtra("game_dir");
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        // JavaScript and file access are needed to run the game's index.html from a local folder
        // through a file URI.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);
        setContentView(webView);
        String dir = getGameDir();
        // Without a folder the web view stays empty.
        if (dir != null) {
            webView.loadUrl(android.net.Uri.fromFile(new File(dir, "index.html")).toString());
        }
    }

    @Override
    protected void onDestroy() {
        // The web view is destroyed before super.onDestroy; onCreate always sets it, so it is
        // never null here.
        webView.destroy();
        super.onDestroy();
    }
}
