// Stand-in for the Unity player (an engine, not rebuilt here) that plays the face-paint scene: it shows the scene id and the
// asset URL it was given through the Unity player prefs ("<package>.v2.playerprefs").
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences prefs = getSharedPreferences(getPackageName() + ".v2.playerprefs", Context.MODE_PRIVATE);
        TextView text = new TextView(this);
        text.setText("Unity scene " + prefs.getInt("scene_id", 0) + "\n" + prefs.getString("facepaint_url", ""));
        setContentView(text);
    }
}
