/*
 * Drives the app's phone login, the mine tab and the profile edit page in Robolectric against a
 * local server started once for the class. The class setup replaces System.out with a tee, so
 * everything the server prints also lands in a buffer; codeFor scans that buffer for the
 * verification code printed for a phone. Each test starts the main screen through Screens and
 * signs out whoever an earlier test left signed in, then walks popups, drawer rows and activities,
 * polling with Screens.waitFor until async answers arrive. signIn repeats the popup's two requests
 * without the UI, and each test that calls it signs out again at its end.
 */
package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.ListView;

import com.melnodex.child.story.event.AccountEvents;
import com.melnodex.child.story.ui.activity.BuyActivity;
import com.melnodex.child.story.ui.activity.CollActivity;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.MineListAdapter;
import com.melnodex.child.story.ui.util.ImgTakeUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import android.view.View;
import android.widget.EditText;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.frg.setting.AccountFrg;

import android.content.Intent;

import com.melnodex.child.story.api.BabyApi;
import com.melnodex.child.story.api.RequestCallbacks;
import com.melnodex.child.story.api.RequestFactory;
import com.melnodex.child.story.ui.activity.user.UserInfoEditActivity;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone login from the right menu's account row: ask a code, read it off the server, sign in; the
 * mine tab after a login; then the signed-in user's profile edit page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    /**
     * Holds the real stdout so the tee can keep forwarding to it and restoreOut can put it back.
     */
    private static final PrintStream OUT = System.out;
    /**
     * Grows for the whole class run and is never cleared. codeFor returns the first match, so each
     * test asks for a code for a different phone; a second request for the same phone would still
     * read the older code.
     */
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
        // Passes every byte both to the real stdout and into the buffer, one byte at a time, so a
        // printed code is readable as soon as it is written. The tee must be in place before any
        // code is requested, because codeFor only sees output written after this point.
        System.setOut(new PrintStream(new java.io.OutputStream() {   // the server prints the code
            @Override
            public void write(int b) {
                OUT.write(b);
                printed.write(b);
            }
        }, true));
    }

    @AfterClass
    public static void restoreOut() {
        // Only the stream is restored; the buffer keeps its contents.
        System.setOut(OUT);
    }

    @Test
    public void phoneCodeLoginRefusesAWrongCodeThenSignsIn() {
        MainActivity main = Screens.startMain();
        UserManager.getInstance().logout(main);   // whoever an earlier test signed in
        main.controller.toggleDrawer();
        Screens.frames(main);
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_account);
        Screens.click(latestPopup(), R.id.phone_login);
        View codePage = latestPopup();
        ((EditText) codePage.findViewById(R.id.et_phone)).setText("13800005678");
        Screens.click(codePage, R.id.iv_agree);
        Screens.click(codePage, R.id.tv_code_hint);
        // codeFor returns null until the server has printed a code for this phone, so waitFor
        // keeps polling until then.
        String code = Screens.waitFor(() -> codeFor("13800005678"));

        ((EditText) codePage.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
        // The code typed above is chosen to differ from the real one: a real "0000" gets "1111",
        // and anything else gets "0000". That guarantees the first attempt is wrong.
        Screens.click(codePage, R.id.tv_login);
        // String.valueOf turns a missing toast into "null" instead of throwing. The lambda maps a
        // match to a non-null value so the wait can end.
        Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败") ? "refused" : null);
        assertNull(UserManager.getInstance().getCurrentUser());

        ((EditText) codePage.findViewById(R.id.et_code)).setText(code);
        Screens.click(codePage, R.id.tv_login);
        // waitFor hands back the signed-in user once it is non-null, so isOnline is checked on
        // that user.
        assertTrue(Screens.waitFor(() -> UserManager.getInstance().getCurrentUser()).isOnline());
        Screens.frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AccountFrg") instanceof AccountFrg);
        // The account signed in by its phone keeps that phone: its phone row opens no change.
        main.getSupportFragmentManager().findFragmentByTag("AccountFrg").getView().findViewById(R.id.v_phone).performClick();
        assertEquals(main.getString(R.string.tip_cant_change_phone), String.valueOf(ShadowToast.getTextOfLatestToast()));
        // The phone row must not have started a ContainerActivity.
        assertNull(Screens.nextStarted(ContainerActivity.class));
    }

    @Test
    public void theLoginPopupClosedAndOpenedAgainStillOpensThePhoneCodePage() {
        MainActivity main = Screens.startMain();
        UserManager.getInstance().logout(main);
        main.controller.toggleDrawer();
        Screens.frames(main);
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_account);
        // Closes the popup with its close button, so the second tap on the account row below has
        // to build or reshow the popup from that closed state.
        Screens.click(latestPopup(), R.id.iv_close);
        Screens.frames(main);
        Screens.click(main.findViewById(R.id.main_right_drawer), R.id.btn_account);
        Screens.click(latestPopup(), R.id.phone_login);
        // The phone page is recognised by its phone field.
        assertNotNull(latestPopup().findViewById(R.id.et_phone));
    }

    @Test
    public void theMineTabRowsOpenTheirPagesAndALoginRefreshesTheUserOnce() throws Exception {
        MainActivity main = Screens.startMain();
        UserManager.getInstance().logout(main);
        ((ViewGroup) main.findViewById(R.id.main_tab_panel)).getChildAt(0).performClick();   // 我的
        Screens.idle(500);
        // The rows sit below the user panel, the list's header.
        ListView rows = main.findViewById(R.id.chapter_lv);
        tapRow(rows, "我已购的");
        assertNotNull(Screens.nextStarted(BuyActivity.class));
        tapRow(rows, "我收藏的");
        assertNotNull(Screens.nextStarted(CollActivity.class));

        // The counter is registered only around signIn, so it counts only the events caused by
        // that login and its refresh.
        EventCounter counter = new EventCounter();
        EventBus.getDefault().register(counter);
        signIn("13800006666");
        Screens.waitFor(() -> counter.events >= 2 ? counter : null);   // the login's, then the refresh's
        // Alternates running the main looper, where MAIN-mode subscribers get their events, with
        // real sleeps that give the network threads time. This lasts about one second in total. A
        // third refresh within that second would leave events at 3 and fail the check below.
        for (int i = 0; i < 20; i++) {   // a second more, in which no further refresh follows
            Screens.idle(50);
            Thread.sleep(50);
        }
        EventBus.getDefault().unregister(counter);
        assertEquals(2, counter.events);
        UserManager.getInstance().logout(main);
    }

    @Test
    public void theProfileEditPageSavesANewNameAndPicture() throws Exception {
        MainActivity main = Screens.startMain();
        UserManager.getInstance().logout(main);
        signIn("13800007777");

        // As the user's home page opens it with its edit button.
        Intent open = new Intent(main, UserInfoEditActivity.class).putExtra("user", UserManager.getInstance().getCurrentUser());
        ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class, open).setup();
        ((EditText) edit.get().findViewById(R.id.et_user_name)).setText("小雨妈妈");
        // A head picture picked and cropped: the crop page answers with its file.
        File picked = new File(main.getCacheDir(), "head.png");
        // Builds a 200 by 200 PNG in the cache directory to serve as the picked head picture.
        Bitmap photo = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ImgTakeUtils.getInstance().startCrop(edit.get(), Uri.fromFile(picked), 200, 200, 64 | ImgTakeUtils.PIC_TYPE_HEAD);
        // startCrop has started the crop page for a result. Feeding back RESULT_OK with the file's
        // Uri acts as if cropping finished on that file.
        Intent crop = shadowOf(edit.get()).getNextStartedActivityForResult().intent;
        shadowOf(edit.get()).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Screens.click(edit.get().getWindow().getDecorView(), R.id.btn_save);
        // Saving ends by finishing the page. waitFor returns the controller once that has
        // happened.
        Screens.waitFor(() -> edit.get().isFinishing() ? edit : null);
        assertEquals("小雨妈妈", UserManager.getInstance().getCurrentUser().getName());
        // The new picture, uploaded to the stand-in, is served from there at the profile's address.
        HttpURLConnection icon = (HttpURLConnection) new URL(UserManager.getInstance().getCurrentUser().getIcon()).openConnection();
        // A 200 status with a non-empty body shows the picture was uploaded to the address now
        // stored on the user.
        assertEquals(200, icon.getResponseCode());
        assertTrue(icon.getInputStream().readAllBytes().length > 0);
        edit.destroy();
        UserManager.getInstance().logout(main);
    }

    @Test
    public void theProfileEditPagesCameraChoiceHandsTheCameraAFileOfTheApp() throws Exception {
        MainActivity main = Screens.startMain();
        UserManager.getInstance().logout(main);
        signIn("13800008888");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // Robolectric's package manager knows no camera activity; this entry makes a lookup for
        // the image capture intent find one.
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), new ResolveInfo());

        Intent open = new Intent(main, UserInfoEditActivity.class).putExtra("user", UserManager.getInstance().getCurrentUser());
        ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class, open).setup();
        Screens.click(edit.get().getWindow().getDecorView(), R.id.btn_change_head);
        // The camera choice is a row of the dialog opened by the change-head button.
        Screens.click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.camera);   // 拍照
        Intent camera = shadowOf(edit.get()).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Scheme and authority are compared together: the camera must get a content Uri of the
        // app's provider, not a file Uri.
        assertEquals("content://com.melnodex.child.story.cameraprovider", output.getScheme() + "://" + output.getAuthority());
        edit.destroy();
        UserManager.getInstance().logout(main);
    }

    /** Signed in as the login popup signs in: a code asked for the phone, then the phone login. */
    private static void signIn(String phone) {
        // The answer is dropped by an empty callback. Only the code the server prints matters, and
        // codeFor reads it from the buffer.
        RequestFactory.newJsonObjectRequest().executePost(BabyApi.verifyCode(phone), null, false,
                new RequestCallbacks.EmptyCallback<JSONObject>(), null, true, true);
        String code = Screens.waitFor(() -> codeFor(phone));
        UserManager.getInstance().loginWithPhone(phone, code, null);
        // loginWithPhone gets no callback, so completion is detected by polling for a current
        // user.
        Screens.waitFor(() -> UserManager.getInstance().getCurrentUser());
    }

    /** Taps the row with this title as the list reports a tap: at its place, the header counted. */
    private static void tapRow(ListView list, String title) throws InterruptedException {
        // Positions count the list's header views. The header is not a MineData, so it is skipped,
        // and p is the position the list itself would report for the row.
        for (int p = 0; p < list.getCount(); p++) {
            Object row = list.getItemAtPosition(p);
            if (row instanceof MineListAdapter.MineData && title.equals(((MineListAdapter.MineData) row).title)) {
                Thread.sleep(600);   // the rows take one tap in 500 ms
                // There is no row view; p is passed both as the position and as the id.
                list.performItemClick(null, p, p);
                Screens.idle(500);
                return;
            }
        }
        // Reached only when no row with this title exists, for example if the list has not filled
        // yet.
        throw new AssertionError("no row " + title);
    }

    /** Counts the account events (login, refreshed user) posted while registered. */
    public static class EventCounter {
        int events;

        /**
         * With MAIN delivery the count only rises while the main looper runs, which is why the
         * test idles the looper while waiting.
         */
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onEvent(AccountEvents.PaySuccessEvent event) {
            events++;
        }
    }

    private static View latestPopup() {
        // Always reads the newest popup the application has shown, so each call sees the page that
        // the last click opened.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String codeFor(String phone) {
        // Rebuilds the pattern on each call and searches the whole buffer. Only the first code
        // printed for the phone is returned, or null if none has been printed yet.
        Matcher m = Pattern.compile("verify code for " + phone + " is (\\d+)").matcher(printed.toString());
        return m.find() ? m.group(1) : null;
    }
}
