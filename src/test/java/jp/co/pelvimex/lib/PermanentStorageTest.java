/*
 * Tests key-value storage and the storage permission. A text store and a separate binary store
 * each keep, replace, read and remove values, and keys match exactly. Empty keys or values are not
 * stored, and a missing key reads as empty. The write permission request reports its result, a
 * denial sets a never-ask flag that survives a relaunch, and returning from settings reports
 * availability.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermanentStorageTest extends GameTestBase {
    /**
     * Every test launches the activity first.
     */
    @Before
    public void start() {
        launch();
    }

    @Test
    public void textStoreKeepsReplacesReadsAndRemovesValues() {
        // The arguments are value then key, so the third call replaces key a.
        PermanentStorage.staticSetStringForKey("1", "a");
        PermanentStorage.staticSetStringForKey("2", "b");
        PermanentStorage.staticSetStringForKey("3", "a");

        assertEquals("3", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("2", PermanentStorage.staticGetStringForKey("b"));

        PermanentStorage.staticRemove("a");
        // A removed key reads as empty, and other keys keep their values.
        assertEquals("", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("2", PermanentStorage.staticGetStringForKey("b"));
    }

    @Test
    public void binaryStoreKeepsReplacesReadsAndRemovesValues() {
        // The binary store follows the same value-then-key order and replacement rule.
        PermanentStorage.staticSetBinaryStringForKey("1", "x");
        PermanentStorage.staticSetBinaryStringForKey("2", "y");
        PermanentStorage.staticSetBinaryStringForKey("3", "x");

        assertEquals("3", PermanentStorage.staticGetBinaryStringForKey("x"));
        assertEquals("2", PermanentStorage.staticGetBinaryStringForKey("y"));

        // Binary removal has its own method, separate from the text remove.
        PermanentStorage.staticRemoveBinaryForKey("x");
        assertEquals("", PermanentStorage.staticGetBinaryStringForKey("x"));
        assertEquals("2", PermanentStorage.staticGetBinaryStringForKey("y"));
    }

    @Test
    public void removingATextValueLeavesTheBinaryStoreAlone() {
        PermanentStorage.staticSetBinaryStringForKey("kept", "x");
        PermanentStorage.staticSetStringForKey("1", "a");

        // The text remove clears the text store only, and the binary value survives.
        PermanentStorage.staticRemove("a");

        assertEquals("", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("kept", PermanentStorage.staticGetBinaryStringForKey("x"));
    }

    @Test
    public void aKeyIsNotReadFromARecordOfALongerKey() {
        PermanentStorage.staticSetStringForKey("1", "a");
        // Key ab begins with a, yet reading a must return only its own record.
        PermanentStorage.staticSetStringForKey("2", "ab");

        assertEquals("1", PermanentStorage.staticGetStringForKey("a"));
    }

    @Test
    public void replacingAValueKeepsTheKeyAndTakesTheOldValueLiterally() {
        PermanentStorage.staticSetStringForKey("1", "k1");
        PermanentStorage.staticSetStringForKey("5", "k1");
        // The old value holds ? and +, which are special in regular expressions. Replacing it must
        // still work and keep the key.
        PermanentStorage.staticSetStringForKey("https://example.com/?a+b", "url");
        PermanentStorage.staticSetStringForKey("https://example.com/", "url");

        assertEquals("5", PermanentStorage.staticGetStringForKey("k1"));
        assertEquals("https://example.com/", PermanentStorage.staticGetStringForKey("url"));
    }

    @Test
    public void emptyKeysAndValuesAreNotStoredAndAMissingKeyReadsEmpty() {
        // An empty value and an empty key are each ignored, so nothing ends up stored under a.
        PermanentStorage.staticSetStringForKey("1", "");
        PermanentStorage.staticSetStringForKey("", "a");

        assertEquals("", PermanentStorage.staticGetStringForKey("a"));
        assertEquals("", PermanentStorage.staticGetStringForKey(""));
        assertEquals("", PermanentStorage.staticGetBinaryStringForKey("missing"));
    }

    /**
     * Write access to external storage, the permission asked for here.
     */
    private static final String[] WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Test
    public void storagePermissionIsAskedForAndItsGrantReported() {
        // Before any grant the store is unavailable and the never-ask flag is false.
        assertFalse(PermanentStorage.staticIsAvailable());
        assertFalse(PermanentStorage.staticIsNeverAsk());

        PermanentStorage.staticRequestAvailable();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(PermanentStorage.PERMISSION_REQUEST_CODE, request.requestCode);
        // The grant is set in the shadow before the answer arrives, so availability reads true
        // afterwards.
        shadowOf(app()).grantPermissions(WRITE);
        answerPermission(PermanentStorage.PERMISSION_REQUEST_CODE, WRITE, PackageManager.PERMISSION_GRANTED);

        assertTrue(PermanentStorage.staticIsAvailable());
        assertFalse(PermanentStorage.staticIsNeverAsk());
        // The callback carries true for the grant.
        assertEquals(List.of("onRequestAvailableCallback true"), calls);
    }

    @Test
    public void deniedStoragePermissionIsReportedAndNeverAskedAgain() {
        PermanentStorage.staticRequestAvailable();
        // A denial leaves storage unavailable, reports false and sets never-ask.
        answerPermission(PermanentStorage.PERMISSION_REQUEST_CODE, WRITE, PackageManager.PERMISSION_DENIED);

        assertFalse(PermanentStorage.staticIsAvailable());
        assertTrue(PermanentStorage.staticIsNeverAsk());
        assertEquals(List.of("onRequestAvailableCallback false"), calls);
        // The never-ask flag is still set after a relaunch.
        controller.pause().stop().destroy();
        launch();
        assertTrue(PermanentStorage.staticIsNeverAsk());
    }

    @Test
    public void returningFromTheSettingsScreenReportsStorage() {
        PermanentStorage.staticOpenSetting();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());

        shadowOf(app()).grantPermissions(WRITE);
        // Returning from settings with the permission now granted reports true and makes storage
        // available.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_OK, new Intent());
        idle();

        assertEquals(List.of("PermanentStorage.onSettingCallback true"), calls);
        assertTrue(PermanentStorage.staticIsAvailable());
    }
}
