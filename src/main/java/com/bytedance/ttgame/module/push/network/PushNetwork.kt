/*
 * Retrofit-style request interface with one GET method and two POST overloads, one for form fields
 * and one for a raw byte body; the annotations carry no path, so every call passes its url as an
 * argument and gets the response back as a Call of String.
 */
package com.bytedance.ttgame.module.push.network

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.mime.TypedByteArray

/**
 * Push SDK 的网络请求，由 IRetrofit.create 生成实现
 */
interface PushNetwork {

    @GET
    fun doGet(addCommonParams: Boolean, url: String?, headers: List<b>): Call<String>

    @POST
    fun doPost(url: String?, headers: List<b>, fields: Map<String, String>): Call<String>

    @POST
    fun doPost(url: String?, headers: List<b>, body: TypedByteArray): Call<String>
}
