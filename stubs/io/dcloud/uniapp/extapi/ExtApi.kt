/*
 * Stand-in for the uni-app x runtime's uni.* API (host program, not served): key-value storage kept as JSON in the
 * app's shared preferences (a missing key reads ""), and toasts as Android toasts.
 */
package io.dcloud.uniapp.extapi

import android.content.Context
import android.content.SharedPreferences
import android.widget.Toast
import io.dcloud.uts.UTSAndroid
import io.dcloud.uts.UTSArray
import io.dcloud.uts.UTSJSONObject
import org.json.JSONArray
import org.json.JSONObject
import uts.sdk.modules.DCloudUniPrompt.ShowToastOptions

private fun storage(): SharedPreferences = UTSAndroid.appContext!!.getSharedPreferences("uni-storage", Context.MODE_PRIVATE)

fun setStorageSync(key: String, data: Any?) {
    storage().edit().putString(key, JSONArray().put(toJson(data)).toString()).apply()
}

fun getStorageSync(key: String): Any? {
    val stored = storage().getString(key, null) ?: return ""
    return fromJson(JSONArray(stored).get(0))
}

private fun toJson(value: Any?): Any = when (value) {
    null -> JSONObject.NULL
    is UTSJSONObject -> JSONObject().apply { value.toMap().forEach { (name, item) -> put(name, toJson(item)) } }
    is List<*> -> JSONArray().apply { value.forEach { put(toJson(it)) } }
    else -> value
}

private fun fromJson(value: Any?): Any? = when (value) {
    JSONObject.NULL -> null
    is JSONObject -> UTSJSONObject().apply { value.keys().forEach { set(it, fromJson(value.get(it))) } }
    is JSONArray -> UTSArray<Any?>().apply { for (i in 0 until value.length()) add(fromJson(value.get(i))) }
    else -> value
}

fun showToast(options: ShowToastOptions) {
    // Any duration up to 2000 ms gives Android's short toast and any longer one the long toast,
    // whereas uni.showToast shows it for the given duration.
    val length = if ((options.duration ?: 1500).toInt() > 2000) Toast.LENGTH_LONG else Toast.LENGTH_SHORT
    Toast.makeText(UTSAndroid.appContext, options.title, length).show()
}
