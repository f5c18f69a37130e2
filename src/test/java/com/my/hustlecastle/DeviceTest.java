/*
 * Checks the Device helpers against values that Robolectric's shadows put into the system: locale,
 * SDK level, storage, build fields, vibrator and clipboard.
 */
package com.my.hustlecastle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Vibrator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    @Test
    public void deviceInfoComesFromTheSystem() {
        Game.start();
        // Country and language are read from the default locale, so they follow this setting.
        Locale.setDefault(new Locale("de", "AT"));
        assertEquals("AT", Device.getCountry());
        assertEquals("de", Device.getLanguage());
        assertEquals(35, Device.getAndroidVersion());
        // The test device reports no memory for the process.
        assertEquals(0, Device.getApplicationMemory(), 0);

        // The arguments are path, total blocks, free blocks and available blocks. With the
        // shadow's 4096-byte blocks, 2,000,000 blocks are 8,192,000,000 bytes, which is 7812.5 ×
        // 1,048,576.
        ShadowStatFs.registerStats("/data/game", 4_000_000, 2_000_000, 2_000_000);
        assertEquals(7812.5, Device.getFreeSpace("/data/game"), 0.001);
        // A path with no registered stats reads as 0 rather than failing.
        assertEquals(0, Device.getFreeSpace("/no/such/folder"), 0);
    }

    @Test
    public void emulatorIsToldByItsBuildFields() {
        assertFalse(Device.isEmulator());
        // A generic brand alone is not enough; the generic_x86 device name is what turns the
        // result true.
        ShadowBuild.setBrand("generic");
        assertFalse(Device.isEmulator());
        ShadowBuild.setDevice("generic_x86");
        assertTrue(Device.isEmulator());
    }

    @Test
    public void vibrationPlaysThePatternOfItsType() {
        HustleCastleActivity activity = Game.start().get();
        Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow must report a vibrator for supportsVibro to hold.
        shadowOf(vibrator).setHasVibrator(true);
        assertTrue(Device.supportsVibro());

        Device.vibrate(4);
        assertArrayEquals(new long[] {0, 25, 25, 50}, shadowOf(vibrator).getPattern());
        // Type 99 gets the single 50 ms pulse {0, 50}, unlike the two pulses of type 4.
        Device.vibrate(99);
        assertArrayEquals(new long[] {0, 50}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void copiedTextIsOnTheClipboard() {
        HustleCastleActivity activity = Game.start().get();
        Device.copyToSystemBuffer("castle code");
        // The copy is seen only after the main looper's queued tasks have run.
        Game.idle();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("castle code", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
