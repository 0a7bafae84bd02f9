/*
 * Exercises the device utility bridge under Robolectric. It covers the synchronous getters for OS,
 * locale, model, ids and installed packages, and the NuPlayer detector at several API levels. It
 * also covers clipboard writes and reads with an asynchronous callback, and the browser and mail
 * intents. The advertising id request answers from a background thread, and the file helpers
 * return a JSON listing of the app's files directory.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Locale;

import org.cocos2dx.javascript.GameTestBase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.util.ReflectionHelpers;

public class FWMiscTest extends GameTestBase {
    /** Waits, boundedly, for a result that a background thread sends to the GL thread. */
    private void awaitCallback() throws InterruptedException {
        // Polls at most 250 times with 20 ms sleeps, about 5 seconds, and stops as soon as any
        // call arrives. Each idle() runs whatever the background thread has posted to the main
        // looper.
        for (int i = 0; i < 250 && calls.isEmpty(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    @Test
    public void deviceFactsComeFromTheDevice() {
        launch();
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        installPlayServices();

        assertEquals(Build.VERSION.RELEASE, FWMisc.staticGetOSVersion());
        assertEquals(Locale.getDefault().toString(), FWMisc.staticGetLanguage());
        assertEquals(Build.MODEL, FWMisc.staticGetDeviceName());
        // Each UUID call makes a fresh value, so two calls never match.
        assertNotEquals(FWMisc.staticGetUUID(), FWMisc.staticGetUUID());
        // The UDID comes from the secure ANDROID_ID setting written at the start of this test.
        assertEquals("android-id-1", FWMisc.staticGetUDID());
        assertEquals("1.0", FWMisc.staticGetBundleVersion());
        assertEquals(Locale.getDefault().getCountry(), FWMisc.staticGetCountryCode());
        assertEquals(Build.BRAND, FWMisc.staticGetCarrierName());
        // installPlayServices makes the Play services package present, so it counts as installed,
        // while an unknown package does not.
        assertTrue(FWMisc.staticCheckInstall("com.google.android.gms"));
        assertFalse(FWMisc.staticCheckInstall("com.example.absent"));
        // Under the test's default SDK level this reports true.
        assertTrue(FWMisc.staticUseNewAudioSystem());
    }

    @Test
    public void nuPlayerBeforeApi23DependsOnTheSystemProperties() {
        try {
            // SDK_INT is a final static field, so it is overwritten by reflection. With no
            // property set, API 22 counts as NuPlayer because use-awesome reads false.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
            assertTrue(NuPlayerDetector.isUsingNuPlayer());
            // Forcing the use-awesome property turns the API 22 answer to false.
            ShadowSystemProperties.override("persist.sys.media.use-awesome", "true");
            assertFalse(NuPlayerDetector.isUsingNuPlayer());

            // Below API 21 the answer follows use-nuplayer, which reads false until it is
            // overridden.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 19);
            assertFalse(NuPlayerDetector.isUsingNuPlayer());
            ShadowSystemProperties.override("media.stagefright.use-nuplayer", "true");
            assertTrue(NuPlayerDetector.isUsingNuPlayer());
        } finally {
            // Restoring 35 in finally keeps later tests at the usual level even if an assertion
            // above fails.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
    }

    @Test
    public void clipboardTextIsSetReadAndSentBack() {
        launch();
        // An empty clipboard reads as an empty string, not null.
        assertEquals("", FWMisc.staticGetTextClipboard());

        FWMisc.staticSetTextClipboard("friend code 1234");
        // The callback form answers through the GL thread, so idle() must run before calls holds
        // the text.
        FWMisc.staticGetTextClipboardFromCallback();
        idle();

        assertEquals("friend code 1234", FWMisc.staticGetTextClipboard());
        assertEquals(List.of("onRequestTextCallback friend code 1234"), calls);
    }

    @Test
    public void browserAndMailerAreStarted() {
        launch();
        FWMisc.staticOpenBrowser("https://example.com/help");
        FWMisc.staticOpenMailer("support@example.com", "Help", "Body text");

        // The newest start comes first.
        Intent mail = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:support@example.com", mail.getDataString());
        assertEquals("Help", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Body text", mail.getStringExtra(Intent.EXTRA_TEXT));
        Intent browser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.com/help", browser.getDataString());
    }

    @Test
    public void advertisingIdIsSentAndKeptWithPlayServices() throws Exception {
        // Play services is installed before launch here. The id is fetched off the main thread, so
        // awaitCallback waits for the answer.
        installPlayServices();
        launch();
        FWMisc.staticRequestIDFA();
        awaitCallback();
        // The first answer is kept and calls is cleared, so the second request is checked on its
        // own.
        String first = calls.get(0);
        calls.clear();

        FWMisc.staticRequestIDFA();
        awaitCallback();

        // The callback holds a 36-character id of hex digits and dashes, then false. The repeat
        // request must give the very same string.
        assertTrue(first.matches("onIDFACallback [0-9a-f-]{36} false"));
        assertEquals(List.of(first), calls);
    }

    @Test
    public void advertisingIdIsEmptyWithoutPlayServices() throws Exception {
        launch();
        FWMisc.staticRequestIDFA();
        awaitCallback();

        // Without Play services the id is empty, which leaves two spaces between the callback name
        // and false.
        assertEquals(List.of("onIDFACallback  false"), calls);
    }

    @Test
    public void filesAreListedWithSizesAndTimesAsJson() throws Exception {
        launch();
        File files = app().getFilesDir();
        File saves = new File(files, "saves");
        saves.mkdirs();
        new File(files, "logs").mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(saves, "slot1.dat"))) {
            // Twelve zero bytes give the size checked in the listing below.
            out.write(new byte[12]);
        }

        // The directory list is one string that contains the path of each subdirectory.
        String dirs = FWMisc.staticGetDirArray();
        assertTrue(dirs.contains(saves.getPath()));
        assertTrue(dirs.contains(new File(files, "logs").getPath()));

        // The listing is JSON with a total size and a data array. Each entry is a string array of
        // path relative to the files directory, size and lastModified.
        JSONObject listing = new JSONObject(FWMisc.staticGetFileArray("saves"));
        assertEquals(12, listing.getLong("size"));
        JSONArray entry = listing.getJSONArray("data").getJSONArray(0);
        assertEquals("/saves/slot1.dat", entry.getString(0));
        assertEquals("12", entry.getString(1));
        assertEquals(String.valueOf(new File(saves, "slot1.dat").lastModified()), entry.getString(2));
        // An empty name lists from the files directory itself, which here yields one data entry.
        assertEquals(1, new JSONObject(FWMisc.staticGetFileArray("")).getJSONArray("data").length());
        // A missing directory gives an empty string instead of JSON.
        assertEquals("", FWMisc.staticGetFileArray("missing"));
    }
}
