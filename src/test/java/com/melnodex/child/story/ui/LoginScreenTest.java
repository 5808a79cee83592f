package com.melnodex.child.story.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Phone login from the right menu's account row: ask a code, read it off the server, sign in; then
 * the signed-in user's profile edit page.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {
    private static final PrintStream OUT = System.out;
    private static final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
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
        String code = Screens.waitFor(() -> codeFor("13800005678"));

        ((EditText) codePage.findViewById(R.id.et_code)).setText(code.equals("0000") ? "1111" : "0000");
        Screens.click(codePage, R.id.tv_login);
        Screens.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("登录失败") ? "refused" : null);
        assertNull(UserManager.getInstance().getCurrentUser());

        ((EditText) codePage.findViewById(R.id.et_code)).setText(code);
        Screens.click(codePage, R.id.tv_login);
        assertTrue(Screens.waitFor(() -> UserManager.getInstance().getCurrentUser()).isOnline());
        Screens.frames(main);
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("AccountFrg") instanceof AccountFrg);
    }

    @Test
    public void theProfileEditPageSavesANewName() {
        MainActivity main = Screens.startMain();
        UserManager.getInstance().logout(main);
        // Signed in as the login popup signs in: a code asked for the phone, then the phone login.
        RequestFactory.newJsonObjectRequest().executePost(BabyApi.verifyCode("13800007777"), null, false,
                new RequestCallbacks.EmptyCallback<JSONObject>(), null, true, true);
        String code = Screens.waitFor(() -> codeFor("13800007777"));
        UserManager.getInstance().loginWithPhone("13800007777", code, null);
        Screens.waitFor(() -> UserManager.getInstance().getCurrentUser());

        // As the user's home page opens it with its edit button.
        Intent open = new Intent(main, UserInfoEditActivity.class).putExtra("user", UserManager.getInstance().getCurrentUser());
        ActivityController<UserInfoEditActivity> edit = Robolectric.buildActivity(UserInfoEditActivity.class, open).setup();
        ((EditText) edit.get().findViewById(R.id.et_user_name)).setText("小雨妈妈");
        Screens.click(edit.get().getWindow().getDecorView(), R.id.btn_save);
        Screens.waitFor(() -> edit.get().isFinishing() ? edit : null);
        assertEquals("小雨妈妈", UserManager.getInstance().getCurrentUser().getName());
        edit.destroy();
        UserManager.getInstance().logout(main);
    }

    private static View latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static String codeFor(String phone) {
        Matcher m = Pattern.compile("verify code for " + phone + " is (\\d+)").matcher(printed.toString());
        return m.find() ? m.group(1) : null;
    }
}
