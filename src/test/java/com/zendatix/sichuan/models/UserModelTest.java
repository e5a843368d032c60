/*
 * Checks that a user written by UserModel.save comes back field for field once the singleton is
 * cleared by reflection, and that logout stores an empty user.
 */
package com.zendatix.sichuan.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class UserModelTest {

    @Test
    public void signedInUserSurvivesSaveAndANewProcessLoad() throws Exception {
        UserModel user = UserModel.getInstance();
        user.setmAppId(10007);
        user.setSecretKey("0123abcd");
        user.setAreaCode(1003);
        user.setmDeviceToken("jpush-id");
        user.setmOBDid("OBD42");
        user.save();

        // a new process starts with no instance and loads user.sdf
        Field instance = UserModel.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // With the static instance nulled, the next getInstance has to build the user from what
        // save stored.
        instance.set(null, null);
        UserModel loaded = UserModel.getInstance();

        // A different object with equal fields shows the values came from storage, not from the
        // kept instance.
        assertNotSame(user, loaded);
        assertEquals(10007, loaded.getmAppId());
        assertEquals("0123abcd", loaded.getSecretKey());
        assertEquals(1003, loaded.getAreaCode());
        assertEquals("jpush-id", loaded.getmDeviceToken());
        assertEquals("OBD42", loaded.getmOBDid());

        // logout overwrites the stored user with an empty one
        loaded.logout();
        // Cleared again so getInstance reads what logout stored: appId 0 and an empty secret.
        instance.set(null, null);
        assertEquals(0, UserModel.getInstance().getmAppId());
        assertEquals("", UserModel.getInstance().getSecretKey());
    }
}
