// Stand-in for the host framework's service registry.
package com.bytedance.ttgame.framework.module.applog

class b private constructor() {

    private val services = HashMap<Class<*>, Any>()

    fun <T : Any> a(type: Class<T>, impl: T) {
        services[type] = impl
    }

    companion object {
        private val instance = b()

        @JvmStatic
        fun a() = instance
    }
}
