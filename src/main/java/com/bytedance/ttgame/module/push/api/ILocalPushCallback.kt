/*
 * Reports the result of adding a local push: onSuccess receives the push id, and onFail receives
 * an error code and message.
 */
package com.bytedance.ttgame.module.push.api

interface ILocalPushCallback {

    fun onSuccess(id: String)

    fun onFail(code: Int, message: String)
}
