/*
 * Walks the start screens as a finger would. touch sends real DOWN and UP events at a view's
 * middle through its window and fails unless that view received the click. After each screen,
 * checkWhole walks the whole view tree and lists every shown control, text or picture that is
 * zero-sized or not wholly on screen. Native graphics mode and the fixed screen size give real
 * layout sizes and positions, which these checks read. Views under a scrolling container are
 * exempt from the edge check, since a list may hold them partly off screen.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.PlayActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The start on a phone of 360 by 740 dp: each bottom tab, the sign-in popups and a video row are
 * tapped where they show, and on each screen every control, picture and text that shows lies whole
 * on the screen (or in a list that scrolls), none 0 px.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class ScreenWalkTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @After
    public void close() {
        Screens.closeMain();
    }

    @Test
    public void eachTabIsReachedByATouchAndShowsItsControlsWhole() {
        MainActivity main = Screens.startMain();
        ViewGroup tabs = main.findViewById(R.id.main_tab_panel);
        // Tabs are visited from 1 to 4 and then 0, so the walk ends on tab 0, where the user row
        // is touched next.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            touch(main.getWindow().getDecorView(), tabs.getChildAt(tab));
            // Each tab gets 2 s of looper time to load its content before it is checked.
            Screens.idle(2000);
            checkWhole("tab " + tab, main.getWindow().getDecorView());
        }

        // 我的 is shown: its user row opens the sign-in popup, whose 手机号登录 opens the code page.
        touch(main.getWindow().getDecorView(), main.findViewById(R.id.user_panel));
        View signIn = latestPopup();
        checkWhole("sign-in", signIn);
        // A popup has its own window, so it is touched through its own root view.
        touch(signIn.getRootView(), signIn.findViewById(R.id.phone_login));
        View codePage = latestPopup();
        checkWhole("code page", codePage);
        touch(codePage.getRootView(), codePage.findViewById(R.id.iv_close));

        // 宝宝看's first row opens the play screen.
        touch(main.getWindow().getDecorView(), tabs.getChildAt(1));
        Screens.idle(2000);
        // Screens.waitFor retries until shownRow finds a row that is laid out.
        View row = Screens.waitFor(() -> shownRow(main.getWindow().getDecorView()));
        touch(main.getWindow().getDecorView(), row);
        ActivityController<PlayActivity> play = Robolectric.buildActivity(PlayActivity.class, Screens.nextStarted(PlayActivity.class)).setup();
        Screens.idle(2000);
        try {
            checkWhole("play screen", play.get().getWindow().getDecorView());
        } finally {
            play.pause().stop().destroy();
        }
    }

    /** The first shown row's v_container of the list that shows, once laid out. */
    private static View shownRow(View view) {
        // Only a visible content_rv is searched, so a hidden one on another tab is passed over. A
        // row of width 0 is not laid out yet. A matching list with no ready row returns null
        // without searching any further lists.
        if (view instanceof RecyclerView && view.getId() == R.id.content_rv && view.isShown()) {
            for (int i = 0; i < ((RecyclerView) view).getChildCount(); i++) {
                View row = ((RecyclerView) view).getChildAt(i).findViewById(R.id.v_container);
                if (row != null && row.isShown() && row.getWidth() > 0) {
                    return row;
                }
            }
            return null;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View row = shownRow(((ViewGroup) view).getChildAt(i));
            if (row != null) {
                return row;
            }
        }
        return null;
    }

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void checkWhole(String screen, View root) {
        List<String> faults = new ArrayList<>();
        check(root, faults);
        assertTrue(screen + ": " + faults, faults.isEmpty());
    }

    /** Touches the view's middle through the window, as a finger does, and fails unless the view takes the tap. */
    private static void touch(View window, View target) {
        // A one-element array lets the anonymous delegate record the click. performClick sends
        // TYPE_VIEW_CLICKED, so the flag shows that the target itself took the tap, not a view
        // over it.
        boolean[] clicked = new boolean[1];
        target.setAccessibilityDelegate(new View.AccessibilityDelegate() {
            @Override
            public void sendAccessibilityEvent(View host, int eventType) {
                clicked[0] |= eventType == AccessibilityEvent.TYPE_VIEW_CLICKED;
            }
        });
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // The middle in window coordinates: a 100×40 view at (20, 600) is touched at (70, 620).
        float x = at[0] + target.getWidth() / 2f;
        float y = at[1] + target.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // The UP follows 50 ms after the DOWN, a short tap.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Screens.idle(100);
        // The delegate is removed before the assertion, so a failure does not leave it on the
        // view.
        target.setAccessibilityDelegate(null);
        assertTrue(target + " not reached by a touch at " + x + "," + y, clicked[0]);
    }

    /** Lists each shown control, picture or text that is 0 px or not whole on the screen. */
    private static void check(View view, List<String> faults) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A view counts as shown content when it is a clickable leaf, a text with characters, or
        // an image with a drawable. Clickable groups are left out and their children are checked
        // instead.
        boolean shows = view.isClickable() && !(view instanceof ViewGroup)
                || view instanceof TextView && ((TextView) view).getText().length() > 0
                || view instanceof ImageView && ((ImageView) view).getDrawable() != null;
        if (shows) {
            Rect seen = new Rect();
            boolean inScroll = inScroll(view);
            // Zero width or height always fails. Outside a scrolling parent, the visible rectangle
            // must also match the view's size, unless the view has a transform. For example, a
            // 200×48 button half below the screen edge has a seen height of 24 and is listed.
            if (view.getWidth() == 0 || view.getHeight() == 0
                    || !inScroll && !(view.getGlobalVisibleRect(seen) && (!view.getMatrix().isIdentity()   // scaled: the seen part is smaller
                            || seen.width() == view.getWidth() && seen.height() == view.getHeight()))) {
                faults.add(describe(view));
            }
        }
        // Children are checked even when their parent is listed. A view that is not VISIBLE ends
        // the walk of its whole subtree.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                check(((ViewGroup) view).getChildAt(i), faults);
            }
        }
    }

    private static boolean inScroll(View view) {
        // Climbs parents until the parent is no longer a View. Any list, scroll view or pager
        // above the view makes it exempt.
        for (Object parent = view.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent instanceof AbsListView || parent instanceof ScrollView || parent instanceof RecyclerView
                    || parent instanceof android.support.v4.view.ViewPager || parent instanceof android.widget.HorizontalScrollView) {
                return true;
            }
        }
        return false;
    }

    private static String describe(View view) {
        // Builds a line such as TextView#title "Hi" at 0,700 360x80: the class, the id's entry
        // name, any text, the position on screen and the size.
        String id = view.getId() == View.NO_ID ? "" : "#" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        return view.getClass().getSimpleName() + id + text + " at " + at[0] + "," + at[1] + " " + view.getWidth() + "x" + view.getHeight();
    }
}
