// Stand-in for the host framework's SharedPreferences helper. A map of extras is saved whole, as
// one key of the named prefs file, in Java serialization encoded as Base64.
package com.bytedance.ttgame.framework.module.util

import android.content.Context
import android.preference.PreferenceManager
import android.util.Base64
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable

object d {
    @JvmStatic
    fun a(name: String, context: Context, id: String, extras: Map<String, Serializable?>) {
        val bytes = ByteArrayOutputStream()
        ObjectOutputStream(bytes).use { it.writeObject(HashMap(extras)) }
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit()
            .putString(id, Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)).apply()
    }

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun b(name: String, context: Context, id: String): Map<String, Serializable>? {
        val saved = context.getSharedPreferences(name, Context.MODE_PRIVATE).getString(id, null) ?: return null
        return ObjectInputStream(ByteArrayInputStream(Base64.decode(saved, Base64.NO_WRAP)))
            .use { it.readObject() as Map<String, Serializable> }
    }

    @JvmStatic
    fun b(name: String, id: String, context: Context) {
        context.getSharedPreferences(name, Context.MODE_PRIVATE).edit().remove(id).apply()
    }

    @JvmStatic
    @Suppress("DEPRECATION")
    fun a(key: String, context: Context, defaultValue: Boolean): Boolean =
        PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue)
}
