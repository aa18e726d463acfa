// Stand-in for the settings server's answer.
package com.bytedance.news.common.settings.api

import org.json.JSONObject

class SettingsData(val appSettings: JSONObject)
