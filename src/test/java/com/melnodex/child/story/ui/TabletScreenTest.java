package com.melnodex.child.story.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.melnodex.child.story.R;
import com.melnodex.child.story.media.PlayService;
import com.melnodex.child.story.ui.tablet.TabletMainActivity;
import com.melnodex.child.story.ui.tablet.fragment.DuoModuleFragment;
import com.melnodex.child.story.ui.tablet.navigation.DuoNavigator;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The tablet main screen: the side bar's tabs switch the module page shown. */
@RunWith(RobolectricTestRunner.class)
public class TabletScreenTest {
    @BeforeClass
    public static void server() throws Exception {
        Screens.startServer();
    }

    @Test
    public void sideBarTabsSwitchThePage() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayService.class),
                Robolectric.setupService(PlayService.class).onBind(new Intent(app, PlayService.class)));
        TabletMainActivity tablet = Robolectric.buildActivity(TabletMainActivity.class).setup().get();
        Screens.idle(1000);
        Fragment cartoon = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_CARTOON);
        assertNotNull(cartoon);
        assertTrue(cartoon.isVisible());

        ((DuoNavigator) tablet.findViewById(R.id.navigator)).selectTab(1);
        Screens.idle(1000);
        Fragment song = tablet.getSupportFragmentManager().findFragmentByTag(DuoModuleFragment.TYPE_SONG);
        assertNotNull(song);
        assertTrue(song.isVisible());
        assertTrue(cartoon.isHidden());
    }
}
