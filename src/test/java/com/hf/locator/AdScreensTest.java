/*
 * Opens the AdvertTest screen and checks that a banner appears in its adContainer and that every
 * slot of its icon group has a name and an icon. It then moves to ScreenSec and checks that its
 * banner appears too.
 */
package com.hf.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixretra.moreapp.AdvertView;
import com.ixretra.test.AdvertTest;
import com.ixretra.test.ScreenSec;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AdScreensTest extends AppTestCase {

    @Test
    public void adScreensShowBannerAndIconGroupAndOpenTheNextScreen() {
        // setup runs the activity through create, start and resume, so the ad helpers have run
        // before the checks.
        AdvertTest ads = Robolectric.buildActivity(AdvertTest.class).setup().get();
        assertBanner(ads);
        ViewGroup group = ads.findViewById(R.id.relgroup);
        assertEquals(View.VISIBLE, group.getVisibility());
        // Every child of relgroup is a slot that needs a non-empty name and an icon drawable.
        for (int i = 0; i < group.getChildCount(); i++) {
            View slot = group.getChildAt(i);
            assertFalse(((TextView) slot.findViewById(R.id.icongroup_name)).getText().toString().isEmpty());
            assertNotNull(((ImageView) slot.findViewById(R.id.icongroup_iconview)).getDrawable());
        }
        // The next screen is taken from the started intents and must show its own banner.
        click(ads, R.id.nextscreen);
        assertBanner(next(ScreenSec.class));
    }

    /** Waits for the screen's banner to be placed in its adContainer. */
    private static void assertBanner(Activity activity) {
        ViewGroup container = activity.findViewById(R.id.adContainer);
        // The banner is added asynchronously, so the test waits until the container holds exactly
        // one child, which must be an AdvertView with text.
        waitFor("a banner", () -> container.getChildCount() == 1);
        assertFalse(((AdvertView) container.getChildAt(0)).getText().toString().isEmpty());
    }
}
