/*
 * Checks the values a fresh Settings reports, and that its setters write through to the MyConfig
 * preferences, where both a raw SharedPreferences read and a second Settings instance see them.
 */
package com.quabeza.controlscenterdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void defaultsAndStorageInMyConfig() {
        Context context = RuntimeEnvironment.getApplication();
        Settings settings = new Settings(context);
        assertTrue(settings.isShowNotification());
        assertFalse(settings.isVibration());
        assertFalse(settings.isTapToOpen());
        assertFalse(settings.isShowOnLockScreen());
        assertEquals(Settings.ON_THE_BOTTOM, settings.getPositionShow());
        assertEquals(Settings.DEFAULT, settings.getWallPaper());
        assertEquals(0x23ff676a, settings.getIntColor());
        // Joining the four slots gives an empty string only if each slot is empty; a null slot
        // would add the text null.
        assertEquals("", settings.getObjectPinfo1() + settings.getObjectPinfo2() + settings.getObjectPinfo3() + settings.getObjectPinfo4());

        settings.setPositionShow(Settings.ON_THE_RIGHT);
        settings.setObjectPinfo4("com.example.notes");
        // Reading the raw key position_show, with a fallback of 0, shows the setter wrote to
        // storage and not just to a field.
        assertEquals(Settings.ON_THE_RIGHT, context.getSharedPreferences("MyConfig", Context.MODE_PRIVATE).getInt("position_show", 0));
        // A fresh instance can only return this package by reading it from storage.
        assertEquals("com.example.notes", new Settings(context).getObjectPinfo4());
    }
}
