/*
 * Wraps one SharedPreferences file that holds the SDK's persisted state: the install ID, push ID,
 * secure member token, and the JSON-serialized user and credentials. Keys come from the nested
 * companion objects, each of which prefixes its class name and an underscore. The secondary
 * constructor opens the private LavaSharedPrefs file from the application context and reads the
 * app version code. The companion hands out instances through SingletonCompanion.
 */
package com.melrarex.lavasdk.internal

import android.content.Context
import android.content.SharedPreferences
import androidx.core.content.pm.PackageInfoCompat
import java.util.UUID

internal class SPManager(
    val appContext: Context,
    private val sp: SharedPreferences
) {
    var sdkParams: LavaParams? = null
    var appVersion: Long? = null
    var enforceSecureMemberToken: Boolean = false

    val appInstallID: String
        /**
         * Synchronized so that concurrent first reads on this instance return the same ID. The new
         * ID is returned at once while apply writes it in the background.
         */
        @Synchronized get() {
            val id = sp.getString(AppInstall.INSTALL_ID, null)
            if (id == null) {
                val newId = UUID.randomUUID().toString()
                sp.edit().putString(AppInstall.INSTALL_ID, newId).apply()
                return newId
            }
            return id
        }


    var gcmId: String?
        get() = sp.getString(GCM.GCM_ID, null)
        set(id) = sp.edit().putString(GCM.GCM_ID, id).apply()

    var secureMemberToken: String?
        get() = sp.getString(SecureMemberToken.SECURE_MEMBER_TOKEN, null)
        set(token) { sp.edit().putString(SecureMemberToken.SECURE_MEMBER_TOKEN, token).commit() }

    var user: AuthedUser?
        get() = JsonUtils.fromJsonOrNull(sp.getString(Auth.USER_JSON, null), AuthedUser::class.java)
        set(u) { sp.edit().putString(Auth.USER_JSON, JsonUtils.toJson(u)).commit() }

    var userCredentials: UserCredentials?
        get() = JsonUtils.fromJsonOrNull(sp.getString(Auth.USER_CRED, null), UserCredentials::class.java)
        set(creds) = sp.edit().putString(Auth.USER_CRED, JsonUtils.toJson(creds)).apply()


    constructor(ctx: Context) : this(
        ctx.applicationContext,
        ctx.applicationContext.getSharedPreferences("LavaSharedPrefs", Context.MODE_PRIVATE)
    ) {
        // Any failure in the lookup stores Long.MIN_VALUE. Objects built with the primary
        // constructor keep appVersion null instead.
        appVersion = try {
            PackageInfoCompat.getLongVersionCode(ctx.packageManager.getPackageInfo(ctx.packageName, 0))
        } catch (err: Throwable) {
            Long.MIN_VALUE
        }
    }

    companion object : SingletonCompanion<SPManager, Context>(::SPManager) {
        object AppInstall {
            private val IDENTIFIER_APP_INSTALL = AppInstall::class.java.simpleName + "_"
            /**
             * Resolves to AppInstall_INSTALL_ID.
             */
            val INSTALL_ID = IDENTIFIER_APP_INSTALL + "INSTALL_ID"
        }

        private object Auth {
            private val IDENTIFIER_AUTH = Auth::class.java.simpleName + "_"
            val USER_JSON = IDENTIFIER_AUTH + "USER_JSON"
            val USER_CRED = IDENTIFIER_AUTH + "USER_CRED"
        }

        private object SecureMemberToken {
            private val IDENTIFIER_SECURE_MEMBER_TOKEN = Auth::class.java.simpleName + "_"
            val SECURE_MEMBER_TOKEN = IDENTIFIER_SECURE_MEMBER_TOKEN + "SECURE_MEMBER_TOKEN"
        }

        object GCM {
            private val IDENTIFIER_GCM = GCM::class.java.simpleName + "_"
            val GCM_ID = IDENTIFIER_GCM + "GCM_ID"
        }
    }
}
