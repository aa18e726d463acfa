// Stand-in for the host's settings client. It has no values of its own: it serves what the host
// gives it with serve(), as the settings server would, to every observer, at once and on each serve.
package com.bytedance.ttgame.framework.module.settings

import android.content.Context
import com.bytedance.news.common.settings.api.SettingsData
import org.json.JSONObject

class SettingsManager private constructor(private val appContext: Context) {

    private var settings: SettingsData? = null

    private val observers = mutableListOf<(SettingsData?) -> Unit>()

    fun requestSettings() = Request()

    fun serve(appSettings: JSONObject) {
        settings = SettingsData(appSettings)
        observers.forEach { it(settings) }
    }

    inner class Request {
        fun observe(observer: (SettingsData?) -> Unit) {
            observers.add(observer)
            observer(settings)
        }
    }

    companion object {
        private var instance: SettingsManager? = null

        @JvmStatic
        fun getInstance(context: Context): SettingsManager {
            val app = context.applicationContext
            return instance?.takeIf { it.appContext === app } ?: SettingsManager(app).also { instance = it }
        }
    }
}
