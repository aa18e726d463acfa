/*
 * Sends push-module HTTP requests through one Retrofit instance, built at construction against the
 * SDK server URL. Each override converts its header map with toNameValueList, creates the
 * PushNetwork interface on that instance and runs the call synchronously, returning the response
 * body. The overrides differ only in sending no body, a form map or raw bytes.
 */
package app.optional.push

import android.util.Pair
import com.bytedance.common.utility.m
import com.bytedance.retrofit2.a.b
import com.bytedance.retrofit2.mime.TypedByteArray
import com.bytedance.ttgame.framework.module.network.IRetrofit
import com.bytedance.ttgame.framework.module.network.IRetrofitService
import com.bytedance.ttgame.framework.module.spi.ModuleManager
import com.bytedance.ttgame.module.push.network.PushNetwork
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants

class PushNetworkClient : m() {
    private val retrofit: IRetrofit

    init {
        // The !! throws during construction if no retrofit service is registered.
        retrofit = ModuleManager.getService(IRetrofitService::class.java)!!
            .createNewRetrofit(ChannelConstants.BSDK_SERVER_URL)
    }

    // GET request, headers passed along as retrofit headers
    override fun a(url: String?, headers: Map<String, String>?, callback: m.a?): String {
        val headerList = toNameValueList(headers)
        // execute() blocks the calling thread until the response arrives.
        return retrofit.create(PushNetwork::class.java).doGet(true, url, headerList)
            .execute().body()
    }

    // POST request with form parameters
    override fun a(
        url: String?,
        parameters: List<Pair<String, String>>?,
        headers: Map<String, String>?,
        callback: m.a?
    ): String {
        val headerList = toNameValueList(headers)
        // Insertion order follows the list; a repeated key keeps its first position but takes the
        // last value, so [(a,1),(a,2)] becomes {a=2}.
        val parametersMap = LinkedHashMap<String, String>()
        parameters?.let {
            for (pair in parameters) {
                parametersMap[pair.first] = pair.second
            }
        }
        return retrofit.create(PushNetwork::class.java).doPost(url, headerList, parametersMap)
            .execute().body()
    }

    // POST request with a raw byte body sent as UTF-8 plain text
    override fun a(
        url: String?,
        bytes: ByteArray?,
        headers: Map<String, String>?,
        callback: m.a?
    ): String {
        val headerList = toNameValueList(headers)
        val byteBody = TypedByteArray("text/plain;charset=utf-8", bytes)
        return retrofit.create(PushNetwork::class.java).doPost(url, headerList, byteBody)
            .execute().body()
    }

    private fun toNameValueList(map: Map<String, String>?): List<b> {
        val list = ArrayList<b>()
        // A null map yields an empty list, never null.
        if (map != null) {
            for (entry in map.entries) {
                list.add(b(entry.key, entry.value))
            }
        }
        return list
    }
}
