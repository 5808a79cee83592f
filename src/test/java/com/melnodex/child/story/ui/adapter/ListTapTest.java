package com.melnodex.child.story.ui.adapter;

import static com.melnodex.child.story.media.PlayTestEnv.*;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.melnodex.child.story.R;
import com.melnodex.child.story.cache2.ContentManager;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.media.PlayListManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.activity.SplashWithAdActivity;
import com.melnodex.child.story.ui.controller.FeedItemActions;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.view.FloatingAudioOuterView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** A tap on a song row of an album plays that song. */
@RunWith(RobolectricTestRunner.class)
public class ListTapTest {
    @BeforeClass
    public static void start() throws Exception {
        startServer();
    }

    @After
    public void stopPlay() {
        stopPlaying();
    }

    @AfterClass
    public static void stop() {
        server.stop();
    }

    /**
     * The splash, then the main screen it opens, with the play service bound as Android binds it.
     * State a fresh process starts with: the process-wide content helpers follow this test's
     * database (App.onCreate opened it), no play lists in memory, and the floating button still offers the history.
     */
    public static MainActivity startMain() throws Exception {
        // Clears every instance field of the ContentManager singleton except daoSession. Its
        // caches are then rebuilt while the session App.onCreate opened for this test's database
        // stays.
        for (Field f : ContentManager.class.getDeclaredFields()) {
            if (!Modifier.isStatic(f.getModifiers()) && !f.getName().equals("daoSession")) {
                f.setAccessible(true);
                f.set(ContentManager.getInstance(), null);
            }
        }
        // hasPlayableAudio is static, so an earlier test's value would carry over. It is set to
        // true, as the floating button starts in a fresh process.
        Field history = FloatingAudioOuterView.class.getDeclaredField("hasPlayableAudio");
        history.setAccessible(true);
        history.set(null, true);
        forgetPlaylists();
        bindPlayService();
        Robolectric.buildActivity(SplashWithAdActivity.class).setup();
        run(2000);
        Intent next;
        // Started intents are drained in order until MainActivity's; others the splash started are
        // dropped.
        do {
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        } while (next != null && !MainActivity.class.getName().equals(next.getComponent().getClassName()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        run(500);
        return main;
    }

    /** Runs the main looper's clock on by the given time. */
    public static void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(millis, TimeUnit.MILLISECONDS);
    }

    /** Lets the clock run until the answers of requests on other threads bring the condition about. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Up to 1000 rounds, each running 50 ms of looper time and sleeping 10 ms of real time,
        // which is 50 s of clock and at least 10 s of wall time. The sleep gives request threads
        // real time to answer.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            run(50);
            Thread.sleep(10);
        }
        assertTrue(what, condition.getAsBoolean());
    }

    public static View row(RecyclerView list, int position) {
        // A 720 x 2000 layout makes the adapter bind its rows. A position outside that area has no
        // view holder.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aSongRowOfAnAlbumPlaysThatSong() throws Exception {
        MainActivity main = startMain();
        songs(10001, 10002, 10003); // the files the player will find
        CommonBean album = album(1001);
        // Item type 1, whose page lists AudioListAdapter rows, as the wait below checks.
        album.method = 1;
        FeedItemActions.openItem(main, album, "test", 0);
        // A one-slot array lets the lambda keep the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        await("the album's songs are listed", () -> (list[0] = main.findViewById(R.id.app_child_layout).findViewById(R.id.rv)) != null
                && list[0].getAdapter() instanceof AudioListAdapter && list[0].getAdapter().getItemCount() == 3);

        // Row 1 holds 10002, the second song passed to songs().
        row(list[0], 1).performClick();
        await("the tapped song plays", () -> PlayListManager.getPlayingId() == 10002 && PlayListManager.mPlaying);
    }

    @Test
    public void aWideVideoOfTheFollowedListShowsItsCoverOnTheFirstLayout() {
        // A bare activity hosts the list, so the adapter is checked apart from the app's screens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(screen);
        list.setLayoutManager(new LinearLayoutManager(screen));
        screen.setContentView(list);
        AttentionAdapter adapter = new AttentionAdapter();
        list.setAdapter(adapter);
        CommonBean video = new CommonBean();
        video.sortOrder = 1280;   // width and height of a 16:9 video
        video.extraCount = 720;
        adapter.setNewData(new ArrayList<>(Collections.singletonList(ItemWrapper.ofVideo(video))));
        // Checked after the first layout pass only. The cover must already have a height from the
        // 1280:720 ratio, not just after a later layout.
        assertTrue(row(list, 0).findViewById(R.id.view_outer).getHeight() > 0);
    }

    /** A feed item of a video collection (type 15, complex style) opens the collection's page, titled with the item. */
    @Test
    public void aVideoCollectionItemOpensItsPage() throws Exception {
        MainActivity main = startMain();
        CommonBean collection = album(71);
        collection.method = 15;
        collection.homeStyle = 4; // HomeStyle.COMPLEX
        FeedItemActions.openItem(main, collection, "test", 0);
        // texts() ends each text with '|', and the leading '|' covers the first one. Bars on both
        // sides make the title match a whole text, not part of a longer one.
        await("the page shows the item's title", () -> ("|" + FrgPages.texts(main.findViewById(R.id.app_child_layout))).contains("|album 71|"));
    }
}
