/*
 * Opens the main screen, switches to the tab whose 绘本 page lists picture books, and taps the first
 * book. It then builds the book reader from the intent that tap starts. It checks that the pager
 * shows the book's first page and that the next button turns to the second. Each step that depends
 * on server answers polls with Screens.waitFor. Afterwards playback is stopped and the main screen
 * destroyed so the next test starts without them.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.book.BookActivity;
import com.melnodex.child.story.ui.controller.MainPlayController;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.rv.PictureHomeFrgN;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Picture books: a book tapped in the 绘本 tab opens in the page turner, which shows its pages from the server. */
@RunWith(RobolectricTestRunner.class)
public class PictureBookTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void stopPlaying() {
        // Stops playback before the main screen is destroyed, so no play state carries into the
        // next test.
        MainPlayController.getInstance().stop();
        Screens.closeMain();
    }

    @Test
    public void aTappedBookShowsItsFirstPageAndTurnsToTheNext() {
        MainActivity main = Screens.startMain();
        main.switchTab(1);
        Screens.idle(500);
        // The video tab's 绘本 title, as a person taps it.
        Screens.waitFor(() -> FrgPages.tap(main.getWindow().getDecorView(), "绘本"));
        Screens.frames(main);
        PictureHomeFrgN books = (PictureHomeFrgN) Screens.waitFor(
                () -> MainListsTest.find(main.getSupportFragmentManager(), PictureHomeFrgN.class));
        RecyclerView list = (RecyclerView) books.getView().findViewById(R.id.content_rv);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 1 ? list : null);
        // Nothing lays the list out under the test. It is measured and laid out at 800 × 1600 so
        // the view holders that findViewHolderForAdapterPosition needs exist.
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 800, 1600);

        // The first book of stubs/server/content.json, 小熊的一天, below the list's header.
        int headers = ((com.chad.library.adapter.base.BaseQuickAdapter<?, ?>) list.getAdapter()).getHeaderLayoutCount();
        // Header rows come first in the adapter, so the first book sits at the header count. With
        // one header, it is position 1.
        list.findViewHolderForAdapterPosition(headers).itemView.findViewById(R.id.v_container).performClick();
        Intent open = Screens.nextStarted(BookActivity.class);
        assertNotNull("the book reader was not opened", open);

        // The reader is built from the captured intent, so it receives exactly the extras the
        // tapped book sent.
        BookActivity reader = Robolectric.buildActivity(BookActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) reader.findViewById(R.id.pager);
        // The pages come from the server, so the pager is polled until its adapter reports three.
        Screens.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3 ? pager : null);
        assertEquals(0, pager.getCurrentItem());
        View first = page(pager, "小熊的一天 - 小熊起床了");

        first.findViewById(R.id.picture_next).performClick();
        // Lets the page change settle on the main looper before the current item is read.
        Screens.idle(100);
        assertEquals(1, pager.getCurrentItem());
        page(pager, "小熊的一天 - 小熊去上学");
    }

    /** The pager's page view whose caption is the given text. */
    private static View page(ViewGroup pager, String caption) {
        // Only the pager's attached child views are searched, so the caption must be on a page the
        // pager has already built.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (caption.equals(((TextView) page.findViewById(R.id.picture_text)).getText().toString())) {
                return page;
            }
        }
        throw new AssertionError("no page shows " + caption);
    }
}
