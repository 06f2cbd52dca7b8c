/*
 * Launching SplashActvity starts iKeyHolderMainActivity and finishes the splash screen; the main
 * activity, started with that same intent, then leaves GContext.busy set.
 */
package com.welvanex.ikeyholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest extends AppTestBase {

    @Test
    public void splashOpensTheMainScreen() {
        ActivityController<SplashActvity> splash = Robolectric.buildActivity(SplashActvity.class).setup();
        // The intent the splash screen fired is reused below to launch the main activity as the
        // system would.
        Intent next = Shadows.shadowOf(splash.get()).getNextStartedActivity();
        assertEquals(iKeyHolderMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.get().isFinishing());

        Robolectric.buildActivity(iKeyHolderMainActivity.class, next).setup();
        assertTrue(GContext.busy);
    }
}
