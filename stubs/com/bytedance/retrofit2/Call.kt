// Stand-in for the retrofit call and response types.
package com.bytedance.retrofit2

interface Call<T> {
    fun execute(): Response<T>
}

class Response<T>(private val body: T) {
    fun body(): T = body
}
