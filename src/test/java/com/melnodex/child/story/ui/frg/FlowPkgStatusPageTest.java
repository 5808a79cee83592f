package com.melnodex.child.story.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.melnodex.child.story.R;
import com.melnodex.child.story.ui.activity.MainActivity;
import com.melnodex.child.story.ui.util.FragmentNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The data plan page: the phone's plan of the server (its use this day and month) and unsubscribing it. */
@RunWith(RobolectricTestRunner.class)
public class FlowPkgStatusPageTest {
    @BeforeClass
    public static void server() throws Exception {
        FrgPages.startServer();
    }

    @Test
    public void showsThePlansUseAndUnsubscribes() {
        MainActivity main = FrgPages.startMain();   // the app asks for the phone's plan at its start
        // Nothing in the app opens this page: it is opened as the app opens its pages.
        FragmentNavigator.showMainFragment(new FlowPkgStatusFrg(), "FlowPkgStatusFrg");
        FrgPages.idle(500);
        View page = FrgPages.page(main, FlowPkgStatusFrg.class).getView();
        TextView day = page.findViewById(R.id.flow_package_day);
        // The day line starts with 今日 only once the server's answer has filled it in.
        FrgPages.waitFor(() -> day.getText().toString().startsWith("今日") ? day : null);
        assertEquals("今日使用流量： 10.00 M", day.getText().toString());
        assertEquals("本月使用流量（上限为6G）： 500.00 M",
                ((TextView) page.findViewById(R.id.flow_package_month)).getText().toString());

        TextView unsubscribe = page.findViewById(R.id.unsubscribe_flow_package_tv);
        unsubscribe.performClick();
        // The unsubscribe tap opens a confirm dialog; it is the latest dialog shown.
        Dialog prompt = ShadowDialog.getLatestDialog();
        // tap() returns null when no 确定 button is shown or it takes no click.
        assertNotNull(FrgPages.tap(prompt.getWindow().getDecorView(), "确定"));
        FrgPages.waitFor(() -> unsubscribe.getText().toString().startsWith("已退订") ? unsubscribe : null);
        assertEquals("已退订（次月生效）", unsubscribe.getText().toString());
        // Once unsubscribed, the button takes no more taps.
        assertFalse(unsubscribe.hasOnClickListeners());
    }
}
