// Stand-in for the host framework's service registry; it serves the HTTP retrofit stand-in.
package com.bytedance.ttgame.framework.module.spi

import com.bytedance.ttgame.framework.module.network.HttpRetrofitService
import com.bytedance.ttgame.framework.module.network.IRetrofitService

object ModuleManager {

    private val services: Map<Class<*>, Any> = mapOf(IRetrofitService::class.java to HttpRetrofitService())

    @JvmStatic
    fun <T> getService(service: Class<T>): T? = services[service]?.let { service.cast(it) }
}
