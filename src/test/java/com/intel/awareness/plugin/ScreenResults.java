package com.intel.awareness.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.robolectric.shadows.ShadowToast;

/** What a configure screen hands back when its Add is tapped (see Screens for opening it). */
final class ScreenResults {
    private ScreenResults() {
    }

    /** Taps Add and returns the param of the RESULT_OK result the screen finished with. */
    static String add(Activity screen, int addId) {
        Screens.tap(screen, addId);
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return Screens.result(screen);
    }

    /** Taps Add and checks that the screen refused it with this toast and returned nothing. */
    static void refused(Activity screen, int addId, String toast) {
        Screens.tap(screen, addId);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getResultIntent());
    }
}
