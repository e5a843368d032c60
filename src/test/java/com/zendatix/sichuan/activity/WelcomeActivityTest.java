/*
 * Checks WelcomeActivity's routing and device id: the first launch starts GuideActivity and
 * finishes itself, and a second launch in the same test starts Login instead, so the first run
 * leaves state that decides the route. The static deviceId, deviceUuid and DEVICE_ID fields hold
 * one non-empty value, which the second launch keeps.
 */
package com.zendatix.sichuan.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void firstRunOpensGuideAndLaterRunsOpenLoginWithOneStableDeviceId() {
        WelcomeActivity first = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Intent next = shadowOf(first).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(first.isFinishing());

        String id = WelcomeActivity.deviceId;
        assertNotNull(id);
        // Rules out the value no_id as well as the empty string.
        assertFalse(id.isEmpty() || id.equals("no_id"));
        assertEquals(id, WelcomeActivity.deviceUuid);
        assertEquals(id, WelcomeActivity.DEVICE_ID);

        // A second launch in the same test now goes to Login, and deviceId is unchanged.
        WelcomeActivity later = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        next = shadowOf(later).getNextStartedActivity();
        assertEquals(Login.class.getName(), next.getComponent().getClassName());
        assertEquals(id, WelcomeActivity.deviceId);
    }
}
