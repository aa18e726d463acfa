// Stand-in for the device register, which keeps the listeners it is given.
package com.ss.android.deviceregister

class g_2 {

    interface a

    companion object {
        private val listeners = mutableListOf<a>()

        @JvmStatic
        fun a(listener: a) {
            listeners.add(listener)
        }
    }
}
