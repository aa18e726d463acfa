// Stand-in for the host SDK core's applog service, registered in the push process.
package com.bytedance.ttgame.sdk.module.core.internal

object a : com.bytedance.ttgame.framework.module.applog.a {
    @JvmStatic
    fun a(): com.bytedance.ttgame.framework.module.applog.a = this
}
