package com.belravel.tbfacepaint;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Face paint works on the camera picture: this asks for the camera permission and then opens the
 * face-paint player, which reads its scene and assets from the player prefs; without the
 * permission it closes.
 */
public class PermissionGateActivity extends Activity {
    private static final int CAMERA_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openPlayer();
        } else {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, CAMERA_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            openPlayer();
        } else {
            finish();
        }
    }

    private void openPlayer() {
        startActivity(new Intent(this, UnityPlayerActivity.class));
        finish();
    }
}
