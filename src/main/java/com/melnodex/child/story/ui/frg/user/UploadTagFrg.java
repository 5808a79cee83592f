/*
 * Title screen for tag picking on upload; it only inflates a shared grid layout and sets the title
 * "选择标签".
 */
package com.melnodex.child.story.ui.frg.user;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.frg.BaseTitleFrg;

/**
 * 上传界面的标签选择
 */
public class UploadTagFrg extends BaseTitleFrg {
  @Override
  protected View createContentView(ViewGroup container) {
    return getInflater().inflate(R.layout.common_gridview_fragment, container, false);
  }

  @Override
  public String getTitle() {
    return "选择标签";
  }


}
