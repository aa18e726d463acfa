/*
 * Receives pass-through push messages, each together with its from value and extra string.
 */
package com.bytedance.ttgame.module.push.api

interface IPushCallback {

    /**
     * 收到透传消息
     */
    fun onPassThroughMessage(message: String?, from: Int, extra: String?)
}
