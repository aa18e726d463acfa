// Stand-in for the host framework's retrofit service types.
package com.bytedance.ttgame.framework.module.network

interface IRetrofitService {
    fun createNewRetrofit(baseUrl: String): IRetrofit
}

interface IRetrofit {
    fun <T> create(service: Class<T>): T
}
