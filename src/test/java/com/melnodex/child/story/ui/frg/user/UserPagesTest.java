/*
 * Drives the app's user pages under Robolectric, with one server started for the whole class. Each
 * test starts the main activity, signs in an account by phone number, and taps views as a user
 * would. Because the pages load asynchronously, every check polls with FrgPages.waitFor until the
 * expected state appears. Each test stores its activity in main so the @After step can log out
 * through it. Tests that change shared state, a like on the server or a static page size, undo the
 * change in finally blocks so later tests start from the same data.
 */
package com.melnodex.child.story.ui.frg.user;

import static com.melnodex.child.story.media.PlayTestEnv.setStatic;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.data.CommonBean;
import com.melnodex.child.story.data.user.DuoUser;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.activity.CropImageActivity;
import com.melnodex.child.story.ui.adapter.MineListAdapter;
import com.melnodex.child.story.ui.adapter.UserVideoAdapter;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.AttentionVideoListFrgAli;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.frg.LoadableFrg;
import com.melnodex.child.story.ui.frg.LocalAudioSelectedFrg;
import com.melnodex.child.story.ui.frg.MediaSelectedFrg;
import com.melnodex.child.story.ui.frg.MineTabFrg;
import com.melnodex.child.story.ui.frg.SVideoLikeListFrg;
import com.melnodex.child.story.ui.util.FragmentNav;
import com.melnodex.child.story.ui.util.PageJumpUtils;

import base.lib.app.callback.ErrorCallback;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

/**
 * A user's home page from the server: follow and unfollow, then the list of the user's fans; a
 * song of the device picked for upload goes up through the storage stand-in into the user's album,
 * with a cover picked from the gallery and cropped; the mine tab's liked list shows what the user liked.
 */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    /**
     * Runs once before the first test, so all tests in the class share the server's data. Anything
     * a test changes there, such as a follow or a like, it has to undo itself.
     */
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    /**
     * The current test's main activity, assigned by each test before it signs in. Until a test
     * reassigns it, it still holds the previous test's activity.
     */
    private Activity main;

    /**
     * Runs after every test, whether it passed or failed, so the next test's signIn starts signed
     * out.
     */
    @After
    public void signOut() {
        UserManager.getInstance().logout(main);
    }

    /**
     * Follow then unfollow leaves user 502's fan count at the starting value of 2, so the fans
     * list checked afterwards still holds exactly the two original fans, in the order the server
     * returns them.
     */
    @Test
    public void followFromTheUserHomeCountsAndTheFansListShowsTheFans() throws Exception {
        main = FrgPages.startMain();
        FrgPages.signIn("13800007777");   // a new account, following nobody
        PageJumpUtils.openUserHome(main, 0, 502, "豆豆爸爸");   // as a list's user row opens it
        UserHomeActivity home = FrgPages.open(UserHomeActivity.class);
        // The count is text of the form "N 粉丝". It is polled after each tap because the follow
        // state and the count change only once the request returns.
        TextView fans = home.findViewById(R.id.tv_fans_list_btn);
        // "0 粉丝" until the user's info is fetched; 乐乐妈妈 and 小明 follow 502.
        FrgPages.waitFor(() -> fans.getText().toString().equals("2 粉丝") ? fans : null);
        home.findViewById(R.id.tv_act_btn).performClick();   // ＋关注
        FrgPages.waitFor(() -> fans.getText().toString().equals("3 粉丝") ? fans : null);
        // The same button now undoes the follow, which restores the count that later tests, such
        // as the follow-feed test, expect for this user.
        home.findViewById(R.id.tv_act_btn).performClick();   // 取消关注
        FrgPages.waitFor(() -> fans.getText().toString().equals("2 粉丝") ? fans : null);

        // The fans page opens inside a ContainerActivity and its list fills only after its own
        // request, so the adapter is polled before the exact count is asserted.
        fans.performClick();
        ContainerActivity relations = FrgPages.open(ContainerActivity.class);
        UserRelationsFrg fansPage = FrgPages.waitFor(() -> FrgPages.page(relations, UserRelationsFrg.class));
        ListView list = fansPage.getView().findViewById(R.id.content_lv);
        UserListAdapter fans2 = (UserListAdapter) list.getAdapter();
        FrgPages.waitFor(() -> fans2.getCount() > 0 ? fans2 : null);
        assertEquals(2, fans2.getCount());
        assertEquals("乐乐妈妈", fans2.getItem(0).getName());
        assertEquals("小明", fans2.getItem(1).getName());
    }

    @Test
    public void aFollowedUsersLinkInTheFollowFeedOpensThatUsersHome() throws Exception {
        MainActivity home = FrgPages.startMain();
        main = home;
        FrgPages.signIn("13800000001");   // 乐乐妈妈, who follows 豆豆爸爸 (502)
        openMineRow(home, "我关注的");
        RecyclerView feed = FrgPages.waitFor(() -> {
            AttentionVideoListFrgAli page = FrgPages.page(home, AttentionVideoListFrgAli.class);
            RecyclerView rv = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.rv);
            return rv != null && rv.getAdapter() != null && rv.getAdapter().getItemCount() > 0 ? rv : null;
        });
        // Lays the feed out so it has row views; before layout, getChildAt(0) on a RecyclerView
        // returns null.
        FrgPages.layout(feed);
        feed.getChildAt(0).findViewById(R.id.tv_name).performClick();   // the author of 豆豆跳舞
        UserHomeActivity user = FrgPages.open(UserHomeActivity.class);
        TextView fans = user.findViewById(R.id.tv_fans_list_btn);
        // A count of 2 shows that the home opened is user 502's, the same user whose fans the
        // first test checks.
        FrgPages.waitFor(() -> fans.getText().toString().equals("2 粉丝") ? fans : null);
    }

    /**
     * A song is picked on the device list, switched for the other song through the media chooser,
     * and given an album and a cropped cover. After the upload, the test checks the stored file by
     * size and reads the album back from the server to see the work's title and cover size.
     */
    @Test
    public void aLocalSongPickedForUploadGoesUpIntoTheUsersAlbum() throws Exception {
        MainActivity home = FrgPages.startMain();
        main = home;
        long uid = FrgPages.signIn("13800000003").getUid();   // 小明, with his album 小明的歌
        File song = new File(home.getCacheDir(), "song.wav");
        // Only the length of this file is checked later, against the stored copy, so a few bytes
        // are enough.
        Files.write(song.toPath(), new byte[]{'R', 'I', 'F', 'F', 1, 2, 3, 4});
        // Set before the provider is registered, because both of its rows report this path.
        DeviceSongs.path = song.getPath();
        // Registers DeviceSongs under the authority "media", the one MediaStore URIs use, so the
        // pages' music queries reach it.
        Robolectric.setupContentProvider(DeviceSongs.class, "media");

        FragmentNav.show(home, R.id.app_child_layout, LocalAudioSelectedFrg.newInstance(null));
        ListView songs = FrgPages.waitFor(() -> listOf(home, LocalAudioSelectedFrg.class));
        songs.performItemClick(null, 0, 0);   // 我的录音一: its upload page opens
        UploadFrg upload = FrgPages.waitFor(() -> FrgPages.page(home, UploadFrg.class));
        FrgPages.idle(500);
        upload.getView().findViewById(R.id.tv_select_audio).performClick();
        ListView media = FrgPages.waitFor(() -> listOf(home, MediaSelectedFrg.class));
        // Position 1 is the provider's second row. The title field takes that row's name, which
        // the next assert checks.
        media.performItemClick(null, 1, 1);   // 我的录音二 instead
        FrgPages.idle(500);
        EditText title = upload.getView().findViewById(R.id.tv_item_title);
        assertEquals("我的录音二", title.getText().toString());

        upload.getView().findViewById(R.id.album_panel).performClick();
        ListView albums = FrgPages.waitFor(() -> FrgPages.page(home, UserAlbumSelectFrg.class) == null ? null
                : FrgPages.page(home, UserAlbumSelectFrg.class).getView().<ListView>findViewById(R.id.content_lv));
        // Waits until at least one album row follows the header rows, so the click at position
        // getHeaderViewsCount() picks the first album and not a header.
        FrgPages.waitFor(() -> albums.getCount() > albums.getHeaderViewsCount() ? albums : null);
        albums.performItemClick(null, albums.getHeaderViewsCount(), 0);   // 小明的歌
        // a tap on the cover opens the device's gallery; the user picks a photo and crops it
        File photo = new File(home.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 400 by 300 picture, so a square crop of it can be at most 300 by 300, the size
            // asserted at the end.
            Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Gives the image pick intent a match in the package manager, so tapping the cover finds
        // an activity to start.
        shadowOf(home.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), new ResolveInfo());
        upload.getView().findViewById(R.id.iv_change_cover).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // Hands the gallery intent back as answered, with the photo's file URI; the upload page
        // then starts CropImageActivity.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        CropImageActivity crop = FrgPages.open(CropImageActivity.class);
        View decor = crop.getWindow().getDecorView();   // the crop frame is placed once drawn
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        crop.findViewById(R.id.cropimg_okbtn).performClick();
        FrgPages.waitFor(() -> crop.isFinishing() ? crop : null);
        // The crop result is delivered by hand, using the crop's own start intent so it matches
        // the request the main activity made.
        shadowOf(home).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        upload.getView().findViewById(R.id.tv_upload_work).performClick();
        // Returns only once the upload page has been removed.
        FrgPages.waitFor(() -> upload.isAdded() ? null : upload);   // the page closes once the work is made
        assertEquals("作品上传成功", ShadowToast.getTextOfLatestToast());

        // Exactly one entry must exist under the storage directory, and its first file must have
        // the song's byte length.
        File[] stored = new File(home.getFilesDir(), "oss/your-bucket-name/user_video").listFiles();
        assertEquals(1, stored.length);
        assertEquals(song.length(), stored[0].listFiles()[0].length());   // the song's file, stored
        AtomicReference<JSONObject> answer = new AtomicReference<>();
        // Asks the server directly for the album's stories. The new work has to be at index 0 of
        // the "list" array for the later checks to pass.
        RequestFactory.newJsonObjectRequest().executeRemoteOnly(BabyApi.albumStoryList(uid, 3001, 0, 30),
                new RequestCallbacks.EmptyCallback<JSONObject>() {
                    @Override
                    public void onResult(JSONObject result) {
                        answer.set(result);
                    }
                }, error -> { });
        JSONObject work = FrgPages.waitFor(answer::get).getJSONArray("list").getJSONObject(0);
        assertEquals("我的录音二", work.getString("name"));
        // The "pic" value is a URL; the decoded picture must be 300 by 300, the crop of the 400 by
        // 300 photo.
        try (InputStream in = new URL(work.getString("pic")).openStream()) {
            Bitmap cover = BitmapFactory.decodeStream(in);   // the photo as cropped for a cover
            assertEquals("300x300", cover.getWidth() + "x" + cover.getHeight());
        }
    }

    /**
     * Makes two albums for a new account, then lists them one per page, so the second arrives only
     * through load-more.
     */
    @Test
    public void theAlbumChoiceLoadsTheUsersNextPageOfAlbums() throws Exception {
        MainActivity home = FrgPages.startMain();
        main = home;
        FrgPages.signIn("13800007778");   // a new account
        for (String name : new String[]{"第一张", "第二张"}) {
            AtomicReference<JSONObject> made = new AtomicReference<>();   // as the album-making page sends it
            RequestFactory.newJsonObjectRequest().executePost(BabyApi.makeAlbum(name, null), null, false,
                    new RequestCallbacks.EmptyCallback<JSONObject>() {
                        @Override
                        public void onResult(JSONObject result) {
                            made.set(result);
                        }
                    }, error -> { }, true, true);
            // Each creation is awaited before the next is sent, which fixes the order the final
            // assert relies on.
            FrgPages.waitFor(made::get);
        }
        // Restored to 30 in the finally block, even when an assert fails, so later tests load full
        // pages.
        setStatic(LoadableFrg.class, "pageSize", 1);   // one album a page, so the second comes by load-more
        try {
            FragmentNav.show(home, R.id.app_child_layout, UserAlbumSelectFrg.newInstance(0, null));
            ListView albums = FrgPages.waitFor(() -> FrgPages.page(home, UserAlbumSelectFrg.class) == null ? null
                    : FrgPages.page(home, UserAlbumSelectFrg.class).getView().<ListView>findViewById(R.id.content_lv));
            FrgPages.waitFor(() -> {
                // Laying out on every poll shows the list's end again after each page arrives,
                // which makes it ask for the next page.
                FrgPages.layout(albums);   // the list is shown to its end, where it asks for more
                return albums.getCount() == albums.getHeaderViewsCount() + 2 ? albums : null;
            });
            // The second album follows the first, one row past the headers, so the albums come
            // back in the order they were made.
            assertEquals("第二张", ((CommonBean) albums.getItemAtPosition(albums.getHeaderViewsCount() + 1)).title);
        } finally {
            setStatic(LoadableFrg.class, "pageSize", 30);
        }
    }

    /**
     * Likes a video through the user's own call, opens the liked list from the mine tab, and
     * finally undoes the like so the server's data stays as other tests expect.
     */
    @Test
    public void theLikedVideosListShowsTheVideosTheUserLiked() throws Exception {
        MainActivity home = FrgPages.startMain();
        main = home;
        DuoUser dad = FrgPages.signIn("13800000002");   // 豆豆爸爸, whose own video is 豆豆跳舞
        like(dad, true);
        try {
            openMineRow(home, "我喜欢的");
            UserVideoAdapter liked = FrgPages.waitFor(() -> {
                SVideoLikeListFrg page = FrgPages.page(home, SVideoLikeListFrg.class);
                RecyclerView grid = page == null || page.getView() == null ? null : page.getView().findViewById(R.id.recycler);
                return grid != null && ((UserVideoAdapter) grid.getAdapter()).getData().size() > 0 ? (UserVideoAdapter) grid.getAdapter() : null;
            });
            // Only the video liked above is in the list; the account's own video is not.
            assertEquals(1, liked.getData().size());
            assertEquals("乐乐狗回家", liked.getData().get(0).title);
        } finally {
            like(dad, false);
        }
    }

    /** Taps the mine tab's row of that title. */
    private static void openMineRow(MainActivity home, String title) {
        // Later rows are only reachable once the tab's fragment has a view, hence the poll for its
        // list.
        home.switchTab(0);   // 我的
        ListView rows = FrgPages.waitFor(() -> {
            MineTabFrg mine = FrgPages.page(home, MineTabFrg.class);
            return mine == null || mine.getView() == null ? null : mine.getView().<ListView>findViewById(R.id.chapter_lv);
        });
        // Scans past the header rows; rows of other types are skipped. Each matching row is
        // clicked, with its position passed as both position and id.
        for (int i = rows.getHeaderViewsCount(); i < rows.getCount(); i++) {
            Object row = rows.getItemAtPosition(i);
            if (row instanceof MineListAdapter.MineData && title.equals(((MineListAdapter.MineData) row).title)) {
                rows.performItemClick(null, i, i);
            }
        }
    }

    /** The like (or its undo) of 乐乐狗回家 that the short video page's like button sends. */
    private static void like(DuoUser user, boolean on) {
        // Stays null until a callback runs, so waitFor(done::get) ends on success or on error, and
        // the assert then fails if an error came back.
        AtomicReference<Boolean> done = new AtomicReference<>();
        ErrorCallback answer = new ErrorCallback() {
            @Override
            public void success() {
                done.set(true);
            }

            @Override
            public void onError(int errorCode) {
                done.set(false);
            }
        };
        if (on) {
            user.collectVideo(12009, answer);
        } else {
            user.uncollectVideo(12009, answer);
        }
        assertEquals(true, FrgPages.waitFor(done::get));
    }

    /**
     * Returns null until the page has a view and its choose-music list holds rows, so it can serve
     * as a waitFor condition. Both music pages use this list id.
     */
    private static ListView listOf(MainActivity home, Class<? extends android.support.v4.app.Fragment> page) {
        android.support.v4.app.Fragment f = FrgPages.page(home, page);
        ListView list = f == null || f.getView() == null ? null : f.getView().findViewById(R.id.lv_choose_music_list);
        return list != null && list.getAdapter() != null && list.getCount() > 0 ? list : null;
    }

    /** The device's music as MediaStore lists it: two songs the user recorded, one file for both. */
    public static class DeviceSongs extends ContentProvider {
        /**
         * Static, because Robolectric creates the provider instance itself; the test sets the path
         * before registering it.
         */
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            // Each row gives a name and then the path, so the cursor fits only a query for two
            // columns in that order; addRow throws on any other count. The same two rows come back
            // for any URI, selection or order.
            MatrixCursor songs = new MatrixCursor(columns);
            songs.addRow(new Object[]{"我的录音一", path});
            songs.addRow(new Object[]{"我的录音二", path});
            return songs;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes are not supported: insert returns no URI, and delete and update report zero rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
