/*
 * Each test opens SearchFrg in the main screen's child layout against the shared test server. The
 * first checks that the input starts empty and that the history delete button is not shown. The
 * second searches a query, checks the grouped result rows, then taps the album row and checks that
 * the opened list fragment's arguments name album 2002. The third waits for the hot-audio flow
 * layout and checks its six titles.
 */
package com.melnodex.child.story.ui.frg.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.R;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.adapter.search.SearchContentEntity;
import com.melnodex.child.story.ui.frg.CartoonlistFrgN;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.SearchFrg;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The search page opens empty; a search typed on it shows its result groups; an album row opens the album. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultPageTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void theSearchOpensEmptyWithNoHistoryToDelete() {
        MainActivity main = FrgPages.startMain();
        // Replaces what the child layout shows; the following idle lets the fragment transaction
        // commit and the view be created.
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, SearchFrg.newInstance());   // the header's search button
        FrgPages.idle(500);
        View search = FrgPages.page(main, SearchFrg.class).getView();
        assertEquals("", ((EditText) search.findViewById(R.id.search_input_edit)).getText().toString());
        // isShown is false when the view or any ancestor is not visible.
        assertFalse(FrgPages.waitFor(() -> search.<View>findViewById(R.id.iv_his_del)).isShown());
    }

    @Test
    public void resultsShowByGroupAndAnAlbumRowOpensIt() {
        MainActivity main = FrgPages.startMain();
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, SearchFrg.newInstance());   // the header's search button
        FrgPages.idle(500);
        View search = FrgPages.page(main, SearchFrg.class).getView();
        ((EditText) search.findViewById(R.id.search_input_edit)).setText("小熊");
        // Setting the text first means the right button searches for it.
        search.findViewById(R.id.iv_right_btn).performClick();
        // The adapter is taken once, and the wait then polls the same object until its data fills.
        BaseQuickAdapter results = (BaseQuickAdapter) ((RecyclerView) search.findViewById(R.id.rv_result)).getAdapter();
        FrgPages.waitFor(() -> results.getData().isEmpty() ? null : results);
        List<String> rows = new ArrayList<>();
        for (Object o : results.getData()) {
            SearchContentEntity e = (SearchContentEntity) o;
            // Each row becomes "type:title", with an empty title for rows that carry no bean.
            rows.add(e.getItemType() + ":" + (e.getBean() == null ? "" : e.getBean().title));
        }
        // The videos 小熊过河 and 小熊找妈妈 under their title row, then the video albums (小熊动画).
        assertEquals("[21:, 15:, 21:, 18:小熊动画]", rows.toString());

        // Position 3 is the row whose bean is the album; the listener is called directly with a
        // null view.
        results.getOnItemChildClickListener().onItemChildClick(results, null, 3);   // the album row
        ContainerActivity album = FrgPages.open(ContainerActivity.class);
        CartoonlistFrgN list = FrgPages.page(album, CartoonlistFrgN.class);
        // The album bean reaches the list fragment through its arguments bundle, and fromBundle
        // reads the id back.
        assertEquals(2002, CommonBean.fromBundle(list.getArguments()).resourceId);
    }

    @Test
    public void theSearchPageShowsTheHotAudios() {
        MainActivity main = FrgPages.startMain();
        FragmentNavigator.replaceMainFragment(R.id.app_child_layout, SearchFrg.newInstance());   // the header's search button
        FrgPages.idle(500);
        ViewGroup audios = FrgPages.page(main, SearchFrg.class).getView().findViewById(R.id.v_cus_flow_layout_audio);
        // Waits until the server's hot audios have been added as children.
        FrgPages.waitFor(() -> audios.getChildCount() > 0 ? audios : null);
        // The server's six most played audios, under the hot keys.
        assertEquals("小星星|两只老虎|小红帽|三只小猪|世上只有妈妈好|ABC Song|", FrgPages.texts(audios));
    }
}
