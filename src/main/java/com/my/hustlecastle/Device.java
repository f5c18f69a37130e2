/*
 * Stateless static helpers that report device properties and drive vibration and the clipboard.
 * Most methods catch every exception and return a fixed fallback (0, false or true) instead of
 * throwing. Several use UnityPlayer.currentActivity as their context, so they need a current
 * activity.
 */
package com.my.hustlecastle;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.os.Vibrator;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Locale;

public final class Device {
    private static final String TAG = Device.class.getSimpleName();

    private Device() {}

    /**
     * Returns true if any build property matches a known emulator marker; some checks lowercase
     * the value first so that mixed case still matches. && binds tighter than ||, so the generic
     * check needs both BRAND and DEVICE to start with "generic".
     */
    public static boolean isEmulator() {
        try {
            return Build.FINGERPRINT.startsWith("generic")
                    || Build.MODEL.contains("google_sdk")
                    || Build.MODEL.toLowerCase().contains("droid4x")
                    || Build.MODEL.contains("Emulator")
                    || Build.MODEL.contains("Android SDK built for x86")
                    || Build.MANUFACTURER.contains("Genymotion")
                    || Build.HARDWARE.equals("goldfish")
                    || Build.HARDWARE.equals("vbox86")
                    || Build.PRODUCT.equals("sdk")
                    || Build.PRODUCT.equals("google_sdk")
                    || Build.PRODUCT.equals("sdk_x86")
                    || Build.PRODUCT.equals("vbox86p")
                    || Build.BOARD.toLowerCase().contains("nox")
                    || Build.BOOTLOADER.toLowerCase().contains("nox")
                    || Build.HARDWARE.toLowerCase().contains("nox")
                    || Build.PRODUCT.toLowerCase().contains("nox")
                    || Build.SERIAL.toLowerCase().contains("nox")
                    || Build.BRAND.startsWith("generic") && Build.DEVICE.startsWith("generic")
                    || "google_sdk".equals(Build.PRODUCT);
        }catch (Exception e){
            // Any exception, such as a null build field, counts as an emulator.
            return true;
        }
    }

    public static String getCountry()
    {
        return Locale.getDefault().getCountry();
    }

    public static String getLanguage()
    {
        return Locale.getDefault().getLanguage();
    }

    public static double getFreeSpace(String storage)//Запрос свободного/доступного места в мегабайтах.
    {
        try
        {
            // Throws, and so yields 0, for a path that is not a valid mounted location.
            StatFs stat = new StatFs(storage);
            double availableBlocks = stat.getAvailableBlocksLong();//Количество свободных блоков.
            double blockSizeBytes = stat.getBlockSizeLong();//Размер блока в байтах.

            // The division is done in double, so small block counts are not lost. For example,
            // 262144 blocks of 4096 bytes give 262144 / 1048576 = 0.25, and 0.25 times 4096 = 1024
            // MB.
            return availableBlocks / (1024*1024) * blockSizeBytes;
        }catch (Exception e)
        {
            return 0;
        }
    }

    public static double getApplicationMemory()//Memory used by the application process (total PSS) in megabytes.
    {
        try
        {
            Activity context = UnityPlayer.currentActivity;
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            final Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (memInfo.length > 0) {
                // getTotalPss reports kilobytes, so 204800 KB becomes 200.0 MB. An empty result
                // array also returns 0.
                int totalPss = memInfo[0].getTotalPss();
                return totalPss / 1024.0;
            }
        }catch (Exception e)
        {
            return 0;
        }
        return 0;
    }

    public static int getAndroidVersion()
    {
        return Build.VERSION.SDK_INT;
    }

    public static boolean supportsVibro() {
        try {
            Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            // A missing vibrator service throws on this call, which is caught and reported as
            // false.
            return vibrator.hasVibrator();
        } catch (Exception ignored) {}

        return false;
    }

    public static void vibrate(int type) {
        long[] pattern;

        // Patterns are in milliseconds: first a delay, then alternating on and off times. Type 4
        // waits 0, vibrates 25, pauses 25, then vibrates 50. Unknown types fall back to a single
        // 50 ms buzz, the same as type 2.
        switch (type) {
            case 1:
                pattern = new long[] {0, 25};
                break;
            case 2:
                pattern = new long[] {0, 50};
                break;
            case 3:
                pattern = new long[] {0, 75};
                break;
            case 4:
                pattern = new long[] {0, 25, 25, 50};
                break;
            case 5:
                pattern = new long[] {0, 50, 25, 25};
                break;
            case 6:
                pattern = new long[] {0, 25, 25, 50, 25, 25, 25, 25};
                break;
            default:
                pattern = new long[] {0, 50};
        }

        try {
            Vibrator vibrator = (Vibrator) UnityPlayer.currentActivity.getSystemService(Context.VIBRATOR_SERVICE);
            if (vibrator != null) {
                // A repeat index of -1 plays the pattern once.
                vibrator.vibrate(pattern, -1);
            }
        } catch (Exception ignored) {}
    }

    public static void copyToSystemBuffer(final String text)
    {
        final Activity activity = UnityPlayer.currentActivity;
        try {
            // The clipboard is set on the UI thread. The catch covers only posting the task, such
            // as a null activity, not failures inside run.
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData clip = ClipData.newPlainText("text_data", text);
                    clipboard.setPrimaryClip(clip);
                }
            });
        }catch (Exception e)
        {
            Log.d(TAG, "Failed to copy to system clipboard: " + (e.getMessage() == null ? "no message" : e.getMessage()));
        }
    }

}
