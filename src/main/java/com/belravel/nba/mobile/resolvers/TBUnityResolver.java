/*
 * Stores a scene id and an asset root URL taken from the YCUrl in a multi-process
 * SharedPreferences file named after the package. It then returns an Intent for
 * PermissionGateActivity. getFeatures registers the single YC_UNITY feature.
 */
package com.belravel.nba.mobile.resolvers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.tbfacepaint.PermissionGateActivity;

public class TBUnityResolver extends AbstractYcUrlResolver
{
        @Override
        public Intent resolve(YCUrl url, Context context)
        {
                int scene_id = 0;
                String url_root = "https://assets.example/shared/Unity/UnityAssetBundles/";
                // A missing or non-numeric scene_id throws and is swallowed. scene_id then stays
                // 0, and facepaint_url is never read, so url_root keeps its default.
                try
                {
                        scene_id = Integer.parseInt(url.getQueryParameter("scene_id"));
                        if (url.getQueryParameter("facepaint_url") != null) url_root = url.getQueryParameter("facepaint_url");
                } catch (Exception e) {}

                SharedPreferences prefs = context.getSharedPreferences(context.getPackageName() + ".v2.playerprefs", Context.MODE_MULTI_PROCESS);
                SharedPreferences.Editor prefsEditor = prefs.edit();
                prefsEditor.putInt("scene_id", scene_id);
                prefsEditor.putString("facepaint_url", url_root);
                // commit writes synchronously, so both values are stored before the Intent is
                // returned.
                prefsEditor.commit();

                return new Intent(context, PermissionGateActivity.class);
        }

        @Override
        public String[] getFeatures()
        {
                return new String[]{"YC_UNITY"};
        }
}
