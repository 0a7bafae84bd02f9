/*
 * Covers the location bridge. Start asks for fine location, then reports a status: 0 when granted,
 * 3 when denied, 2 with no enabled provider. Each fix is reported as latitude and longitude. A
 * denial sets a never-ask flag that survives a relaunch until the permission is granted, and
 * returning from the settings screen reports the permission state.
 */
package jp.co.pelvimex.lib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import java.util.List;

import org.cocos2dx.javascript.GameTestBase;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class LocationServiceTest extends GameTestBase {
    /**
     * The only permission the service is expected to ask for.
     */
    private static final String[] FINE = { Manifest.permission.ACCESS_FINE_LOCATION };

    @Test
    public void startAsksForPermissionThenReportsOkAndEachFix() {
        launch();
        assertFalse(LocationService.staticIsNeverAsk());
        LocationService.staticStartService();
        idle();
        // The request uses the class's own request code and asks for fine location alone.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LocationService.PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(FINE, request.requestedPermissions);

        // The permission is granted in the shadow application and also delivered as granted in the
        // answer.
        shadowOf(app()).grantPermissions(FINE);
        answerPermission(LocationService.PERMISSION_REQUEST_CODE, FINE, PackageManager.PERMISSION_GRANTED);
        assertEquals(List.of("onStartServiceCallback 0"), calls);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.5);
        fix.setLongitude(139.75);
        // A simulated GPS fix comes back as latitude then longitude.
        locationManager().simulateLocation(fix);
        idle();
        assertTrue(calls.contains("onUpdateLocationCallback 35.5 139.75"));
        // Called once and idled before the checked call, so any work it posts has run by then.
        LocationService.staticIsServiceEnable();
        idle();
        assertTrue(LocationService.staticIsServiceEnable());
    }

    @Test
    public void deniedPermissionIsUnauthorized() {
        launch();
        LocationService.staticStartService();
        idle();

        // A denial reports 3 and sets the never-ask flag.
        answerPermission(LocationService.PERMISSION_REQUEST_CODE, FINE, PackageManager.PERMISSION_DENIED);

        assertEquals(List.of("onStartServiceCallback 3"), calls);
        assertTrue(LocationService.staticIsNeverAsk());
        // The flag is still set after a relaunch, so it is kept beyond the activity.
        controller.pause().stop().destroy();
        launch();
        assertTrue(LocationService.staticIsNeverAsk());

        // Once the permission is granted, the flag clears on the next launch.
        shadowOf(app()).grantPermissions(FINE);
        controller.pause().stop().destroy();
        launch();
        assertFalse(LocationService.staticIsNeverAsk());
    }

    @Test
    public void noEnabledProviderIsUserCancel() {
        shadowOf(app()).grantPermissions(FINE);
        // With both GPS and network providers off, start reports 2 even though permission is
        // granted.
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();

        LocationService.staticStartService();
        idle();

        assertEquals(List.of("onStartServiceCallback 2"), calls);
    }

    @Test
    public void returningFromTheSettingsScreenReportsTheService() {
        launch();
        LocationService.staticOpenSetting();
        idle();
        ShadowActivity.IntentForResult settings = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.getAction());
        // The settings screen is the app's own details page, addressed by a package URI.
        assertEquals("package:jp.co.gartazo.strikers", settings.intent.getDataString());

        shadowOf(app()).grantPermissions(FINE);
        // The result code is CANCELED, yet the callback reports true because the permission is
        // granted by then.
        shadowOf(activity).receiveResult(settings.intent, Activity.RESULT_CANCELED, new Intent());
        idle();

        assertEquals(List.of("LocationService.onSettingCallback true"), calls);
    }
}
