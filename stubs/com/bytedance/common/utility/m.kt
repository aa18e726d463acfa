// Stand-in for the push SDK's HTTP client type: m.a(client) installs the client that the push SDK
// sends its requests through.
package com.bytedance.common.utility

import android.util.Pair

abstract class m {

    interface a

    abstract fun a(url: String?, headers: Map<String, String>?, callback: a?): String

    abstract fun a(
        url: String?, parameters: List<Pair<String, String>>?, headers: Map<String, String>?, callback: a?
    ): String

    abstract fun a(url: String?, bytes: ByteArray?, headers: Map<String, String>?, callback: a?): String

    companion object {
        var installed: m? = null
            private set

        @JvmStatic
        fun a(client: m) {
            installed = client
        }
    }
}
