// Stand-in for the host SDK's configuration, as the host hands it to the module.
package com.bytedance.ttgame.core

import org.json.JSONObject

class SdkConfig(val rawConfig: JSONObject, val appId: String, val channel: String)
