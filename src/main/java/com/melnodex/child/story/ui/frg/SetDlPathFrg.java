/*
 * Shows a non-refreshable list of download directories; the DownloadDirAdapter loads its own data
 * and also handles item taps as the list's click listener.
 */
package com.melnodex.child.story.ui.frg;

import android.view.View;
import android.view.ViewGroup;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.adapter.DownloadDirAdapter;
import com.melnodex.ui.widget.PullAndLoadListView;

public class SetDlPathFrg extends BaseTitleFrg {
   private DownloadDirAdapter adapter = null;

   @Override
   protected View createContentView(ViewGroup container) {
      View view = this.getInflater().inflate(R.layout.common_listview_fragment, container, false);
      PullAndLoadListView listView = (PullAndLoadListView)view.findViewById(R.id.content_lv);
      listView.setRefreshable(false);
      this.adapter = new DownloadDirAdapter(this.getHostActivity());
      // Data is loaded before the adapter is attached, each time the content view is built.
      this.adapter.loadData();
      listView.setAdapter(this.adapter);
      listView.setOnItemClickListener(this.adapter);
      return view;
   }

   @Override
   protected String getTitle() {
      return "选择下载目录";
   }
}
