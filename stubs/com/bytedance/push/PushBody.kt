// Stand-in for the remote push SDK's message body.
package com.bytedance.push

import org.json.JSONObject

class PushBody(val id: String?, val open_url: String?, val extra: String?, val msgData: JSONObject?) {

    override fun toString() = "PushBody(id=$id, open_url=$open_url, extra=$extra, msgData=$msgData)"
}
