package com.melnodex.child.story.ui.frg.user;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.data.user.UserManager;
import com.melnodex.child.story.ui.activity.ContainerActivity;
import com.melnodex.child.story.ui.adapter.user.UserListAdapter;
import com.melnodex.child.story.ui.activity.user.UserHomeActivity;
import com.melnodex.child.story.ui.frg.FrgPages;
import com.melnodex.child.story.ui.util.PageJumpUtils;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A user's home page from the server: follow and unfollow, then the list of the user's fans. */
@RunWith(RobolectricTestRunner.class)
public class UserPagesTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    private Activity main;

    @After
    public void signOut() {
        UserManager.getInstance().logout(main);
    }

    @Test
    public void followFromTheUserHomeCountsAndTheFansListShowsTheFans() throws Exception {
        main = FrgPages.startMain();
        FrgPages.signIn("13800007777");   // a new account, following nobody
        PageJumpUtils.openUserHome(main, 0, 502, "豆豆爸爸");   // as a list's user row opens it
        UserHomeActivity home = FrgPages.open(UserHomeActivity.class);
        TextView fans = home.findViewById(R.id.tv_fans_list_btn);
        // "0 粉丝" until the user's info is fetched; 乐乐妈妈 and 小明 follow 502.
        FrgPages.waitFor(() -> fans.getText().toString().equals("2 粉丝") ? fans : null);
        home.findViewById(R.id.tv_act_btn).performClick();   // ＋关注
        FrgPages.waitFor(() -> fans.getText().toString().equals("3 粉丝") ? fans : null);
        home.findViewById(R.id.tv_act_btn).performClick();   // 取消关注
        FrgPages.waitFor(() -> fans.getText().toString().equals("2 粉丝") ? fans : null);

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
}
