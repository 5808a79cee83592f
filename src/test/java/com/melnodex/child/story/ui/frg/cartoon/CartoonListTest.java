/*
 * Drives the main screen to the video tab's cartoon category against the shared test server, waits
 * until the album list has data, and checks its titles. It then taps the first album and waits for
 * the episode grid to hold at least two items before checking their titles. Every wait goes
 * through FrgPages.waitFor with a lambda that returns null while the page is not ready. list()
 * finds a page's adapter by a breadth-first search of its view tree, and titles() renders beans as
 * a bracketed string for comparison.
 */
package com.melnodex.child.story.ui.frg.cartoon;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.KidsMode;
import com.melnodex.child.story.ui.util.FragmentNavigator;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.adapter.VideoGridAdapter;
import com.melnodex.child.story.ui.frg.CartoonlistFrg;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.rv.CartoonHomeFrgN;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The cartoon tab lists the category's albums from the server; an album opens its episode list. */
@RunWith(RobolectricTestRunner.class)
public class CartoonListTest {
    /**
     * Runs once for the class, so every test here shares one server.
     */
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void cartoonHomeListsAlbumsAndOpensOne() {
        MainActivity main = FrgPages.startMain();
        // The video tab's cartoon category, as a link to it switches the main screen.
        FragmentNavigator.switchMainTab(main, KidsMode.VIDEO, 26);
        // The page lookup is retried until the category switch has attached the fragment.
        CartoonHomeFrgN home = FrgPages.waitFor(() -> FrgPages.page(main, CartoonHomeFrgN.class));
        BaseQuickAdapter albums = FrgPages.waitFor(() -> {
            BaseQuickAdapter a = (BaseQuickAdapter) list(home.getView()).getAdapter();
            // An empty adapter counts as not ready, so the wait goes on until the server's albums
            // are bound.
            return a.getData().isEmpty() ? null : a;
        });
        assertEquals("[小熊动画]", titles(albums.getData()));

        // The handler is called directly with a null view and position 0, so it must work from the
        // adapter and position alone.
        home.onItemChildClick(albums, null, 0);   // the album's tap
        CartoonlistFrg episodes = FrgPages.waitFor(() -> FrgPages.page(main, CartoonlistFrg.class));
        VideoGridAdapter grid = FrgPages.waitFor(() -> {
            VideoGridAdapter a = (VideoGridAdapter) list(episodes.getView()).getAdapter();
            // A null adapter is tolerated because the grid may not be set yet, and two items are
            // needed because two episodes are expected.
            return a != null && a.getItemCount() >= 2 ? a : null;
        });
        List<CommonBean> shown = new ArrayList<>();
        for (int i = 0; i < grid.getItemCount(); i++) {
            // Positions whose getItem returns null are skipped, so only real beans are compared.
            if (grid.getItem(i) != null) {
                shown.add(grid.getItem(i));
            }
        }
        assertEquals("[小熊过河, 小熊找妈妈]", titles(shown));
    }

    /** The page's own list: the outermost RecyclerView (its header holds others). */
    private static RecyclerView list(View root) {
        // A queue gives breadth-first order, so the page's own RecyclerView is returned before any
        // nested list inside its header rows is reached.
        java.util.ArrayDeque<View> queue = new java.util.ArrayDeque<>();
        queue.add(root);
        while (!queue.isEmpty()) {
            View view = queue.poll();
            if (view instanceof RecyclerView) {
                return (RecyclerView) view;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    queue.add(((ViewGroup) view).getChildAt(i));
                }
            }
        }
        return null;
    }

    private static String titles(List<?> beans) {
        List<String> out = new ArrayList<>();
        for (Object b : beans) {
            // Each element is cast to CommonBean, so a list of any other type fails with
            // ClassCastException.
            out.add(((CommonBean) b).title);
        }
        // List.toString gives the "[a, b]" form that the assertions spell out.
        return out.toString();
    }
}
