// Stand-in for the host framework's retrofit: create() gives a proxy of the interface whose calls
// make real HTTP requests with HttpURLConnection. The verb comes from @GET or @POST; the arguments
// by their type: a String is the url (relative to the base url), a List the headers, a Map the
// form fields, a TypedByteArray the body. The response text is the call's body.
package com.bytedance.ttgame.framework.module.network

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Response
import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.mime.TypedByteArray
import java.lang.reflect.Proxy
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

class HttpRetrofitService : IRetrofitService {
    override fun createNewRetrofit(baseUrl: String): IRetrofit = HttpRetrofit(baseUrl)
}

class HttpRetrofit(private val baseUrl: String) : IRetrofit {

    override fun <T> create(service: Class<T>): T = service.cast(
        Proxy.newProxyInstance(service.classLoader, arrayOf(service)) { _, method, args ->
            var url = URL(baseUrl)
            var headers = emptyList<b>()
            var body: TypedByteArray? = null
            for (arg in args.orEmpty()) when (arg) {
                is String -> url = URL(URL(baseUrl), arg)
                is List<*> -> headers = arg.filterIsInstance<b>()
                is Map<*, *> -> body = TypedByteArray(
                    "application/x-www-form-urlencoded",
                    arg.entries.joinToString("&") { "${encode(it.key)}=${encode(it.value)}" }.toByteArray()
                )
                is TypedByteArray -> body = arg
            }
            HttpCall(if (method.isAnnotationPresent(GET::class.java)) "GET" else "POST", url, headers, body)
        }
    )

    private fun encode(value: Any?) = URLEncoder.encode(value.toString(), "UTF-8")
}

class HttpCall(
    private val verb: String,
    private val url: URL,
    private val headers: List<b>,
    private val body: TypedByteArray?,
) : Call<String> {

    override fun execute(): Response<String> {
        val connection = url.openConnection() as HttpURLConnection
        try {
            connection.requestMethod = verb
            headers.forEach { connection.setRequestProperty(it.name, it.value) }
            if (body != null) {
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", body.mimeType)
                connection.outputStream.use { it.write(body.bytes ?: ByteArray(0)) }
            }
            return Response(connection.inputStream.use { String(it.readBytes(), Charsets.UTF_8) })
        } finally {
            connection.disconnect()
        }
    }
}
