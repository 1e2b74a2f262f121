/*
 * Checks that the start screen's privacy button starts PrivacyPolicyActivity, then builds that
 * activity from the same intent.
 */
package com.veldanex.workoutsuspension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start screen opens a section, here the privacy policy. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startOpensThePrivacyPolicy() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.main_privacidad).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        // findViewById returns null when the inflated layout lacks the id, so this confirms the
        // policy screen set its own layout.
        assertNotNull(policy.findViewById(R.id.toolbar));
    }
}
