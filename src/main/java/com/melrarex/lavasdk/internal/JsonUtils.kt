/*
 * Wraps one shared Gson instance, created lazily on first use, to serialise values and parse JSON,
 * and returns null when the input string is null.
 */
package com.melrarex.lavasdk.internal

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

object JsonUtils {
    val gson: Gson by lazy { Gson() }

    fun toJson(value: Any?): String? {
        return gson.toJson(value)
    }

    fun <T> fromJsonOrNull(json: String?, classOfT: Class<T>): T? {
        if (json == null) {
            return null
        }
        return gson.fromJson(json, classOfT)
    }

    fun fromJsonSliceStringMap(json: String?): Map<String, String>? {
        if (json == null) {
            return null
        }
        // A fresh Gson with a TypeToken keeps the generic Map<String, String> type, which a plain
        // Class argument would lose to erasure.
        return Wrapper.retVal({
            Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type)
        })
    }
}
