/*
 * Runs BasePermissionActivity under Robolectric to check hasPermission. It must return true for a
 * granted permission and false otherwise, and it must start a system request only for a real
 * permission that is missing.
 */
package app.editor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class BasePermissionActivityTest {
    @Test
    public void hasPermissionAsksOnlyForMissingOnes() {
        BasePermissionActivity activity = Robolectric.buildActivity(BasePermissionActivity.class).create().get();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);

        assertTrue(activity.hasPermission(Manifest.permission.CAMERA));
        // An empty name counts as not held, yet neither this call nor the granted CAMERA check may
        // start a request, as the null right after shows.
        assertFalse(activity.hasPermission(""));
        assertNull(shadow.getLastRequestedPermission());

        assertFalse(activity.hasPermission(Manifest.permission.RECORD_AUDIO));
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        // The missing permission is requested with code 1007, as the only entry of the requested
        // array.
        assertEquals(1007, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
    }
}
