// Stand-in for the host SDK's server constants.
package com.bytedance.ttgame.sdk.module.core.internal

object ChannelConstants {
    const val BSDK_SERVER_URL = "https://gsdk.example/"
}
