/*
 * Tests the face-paint link resolver and the camera-permission gate that comes after it. Resolving
 * a YC_UNITY link returns an intent for the gate. As a side effect it writes the scene ID and the
 * asset root into the player's own shared-preferences file. The gate starts the player only when
 * the camera permission is granted; otherwise it finishes without starting anything.
 */
package com.belravel.nba.mobile.resolvers;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.belravel.nba.mobile.application.IntegrationInitializer;
import com.belravel.nba.mobile.util.urlresolver.YCUrlResolver;
import com.belravel.tbfacepaint.PermissionGateActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TBUnityResolverTest {
    @Test
    public void faceLinkWritesThePlayerPrefsAndTheGateOpensThePlayerWithCamera() {
        Application app = RuntimeEnvironment.getApplication();
        new IntegrationInitializer().init(Robolectric.buildActivity(Activity.class).get());
        // The facepaint_url value is percent-encoded in the link and must be stored decoded.
        String link = "yc://feature/YC_UNITY?scene_id=3&facepaint_url=https%3A%2F%2Fassets.example%2Fbucs%2F";
        assertEquals(PermissionGateActivity.class.getName(), YCUrlResolver.get().getIntent(link, app).getComponent().getClassName());
        // The values go to a separate private preferences file named after the package, not to
        // default preferences.
        SharedPreferences prefs = app.getSharedPreferences(app.getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        assertEquals(3, prefs.getInt("scene_id", 0));
        assertEquals("https://assets.example/bucs/", prefs.getString("facepaint_url", null));
        // without an asset link the default asset root stays
        YCUrlResolver.get().getIntent("yc://feature/YC_UNITY?scene_id=4", app);
        // A link without facepaint_url replaces the root stored by the previous link with the
        // default one, so an old value does not carry over.
        assertEquals("https://assets.example/shared/Unity/UnityAssetBundles/", prefs.getString("facepaint_url", null));

        // With the permission already granted, the gate must start the player during setup and
        // finish itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        PermissionGateActivity gate = Robolectric.buildActivity(PermissionGateActivity.class).setup().get();
        assertEquals(UnityPlayerActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void withoutTheCameraTheGateCloses() {
        // With the permission denied, the gate must ask for CAMERA as its first requested
        // permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        PermissionGateActivity gate = Robolectric.buildActivity(PermissionGateActivity.class).setup().get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(gate).getLastRequestedPermission().requestedPermissions[0]);
        // Taken off the queue here so that the null check at the end sees only what the result
        // handler starts.
        shadowOf(gate).getNextStartedActivity(); // the permission request
        // Delivers a denial for request code 1; the gate must finish and start nothing.
        gate.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(gate.isFinishing());
        assertNull(shadowOf(gate).getNextStartedActivity());
    }
}
