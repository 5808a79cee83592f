package com.melnodex.child.story;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The start: Android creates the manifest's application, App, before any screen. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void androidStartsTheApp() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof App);
        assertSame(RuntimeEnvironment.getApplication(), App.getInstance());
    }
}
