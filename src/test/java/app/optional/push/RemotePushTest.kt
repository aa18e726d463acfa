/*
 * Robolectric tests of the remote-push hooks that start() places into PushSdk's configuration. The
 * click listener must start the app's launcher intent with the push fields, and the receive
 * handler must pass messages to every IPushCallback. The event listener must write to the sdk_core
 * and applog log tags. The client held in m.installed must send GET, form and byte requests that a
 * local server echoes back.
 */
package app.optional.push

import android.content.Intent
import android.util.Pair
import com.bytedance.common.utility.m
import com.bytedance.push.PushBody
import com.bytedance.ttgame.module.push.PushService
import com.bytedance.ttgame.module.push.TestHost.app
import com.bytedance.ttgame.module.push.TestHost.start
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class RemotePushTest {

    /**
     * Every test calls start() first so that PushSdk holds a configuration, and the !! makes a
     * missing one fail at once.
     */
    private fun configuration(): PushConfiguration {
        start()
        return PushSdk.getInstance().configuration!!
    }

    @Test
    fun aClickedPushStartsTheAppWithItsData() {
        configuration().clickListener!!.onPushClick(app, 2, PushBody("42", "game://mail", "x=1", null))

        // nextStartedActivity returns the intent given to startActivity on the application without
        // launching anything.
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_MAIN, started.action)
        assertTrue(started.hasCategory(Intent.CATEGORY_LAUNCHER))
        assertEquals(app.packageName, started.`package`)
        assertTrue(started.flags and Intent.FLAG_ACTIVITY_NEW_TASK != 0)
        assertEquals("42", started.getStringExtra(PushService.KEY_ID))
        assertEquals("game://mail", started.getStringExtra(PushService.KEY_OPEN_URL))
        assertEquals(2, started.getIntExtra(PushService.KEY_TYPE, 0))
        assertEquals("x=1", started.getStringExtra(PushService.KEY_EXTRA_STR))
    }

    @Test
    fun aPassThroughMessageReachesEveryPushCallback() {
        val handler = configuration().receiveHandler!!
        val received = mutableListOf<String>()
        // The two callbacks are added through separate PushService instances, yet both must
        // receive the message, because the callback list lives on the shared PushManager instance.
        repeat(2) { n ->
            PushService().addPushCallback(object : IPushCallback {
                override fun onPassThroughMessage(message: String?, from: Int, extra: String?) {
                    received.add("$n $message $from $extra")
                }
            })
        }

        // onReceivePassThrough must return true. The body's JSON object becomes the message text,
        // 3 becomes the from value and e becomes the extra.
        assertTrue(handler.onReceivePassThrough(app, 3, PushBody("7", "", "e", JSONObject("""{"gift":1}"""))))
        // With null arguments, buildNotification must return null.
        assertNull(handler.buildNotification(app, 3, null, null))

        // The order follows registration, so callback 0 is called before callback 1.
        assertEquals(listOf("""0 {"gift":1} 3 e""", """1 {"gift":1} 3 e"""), received)
    }

    @Test
    fun pushEventsReachTheCoreLogAndTheAnalyticsAgent() {
        val events = configuration().eventListener!!

        // sendLog2 must produce two sdk_core lines, one with a [false] prefix and one plain; the
        // filter keeps only lines that mention push_show, which drops the other sdk_core output of
        // start().
        events.sendLog2("push_show", JSONObject().put("rule_id", 5))
        events.onEvent(app, "push", "click", "umeng", 11, 22, JSONObject().put("k", "v"))

        assertEquals(listOf("""[false] push_show {"rule_id":5}""", """push_show {"rule_id":5}"""),
            ShadowLog.getLogsForTag("sdk_core").map { it.msg }.filter { "push_show" in it })
        // onEvent must write exactly one applog line holding its arguments in order, separated by
        // spaces, with the JSON last.
        assertEquals("""push click umeng 11 22 {"k":"v"}""", ShadowLog.getLogsForTag("applog").single().msg)
    }

    @Test
    fun theHttpClientSendsGetFormAndBytesToTheServer() {
        // Port 0 lets the system pick a free port, which is read back later through
        // server.address.
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        // The handler echoes the method, the path with its query, the X-Token and Content-Type
        // headers and the body, so each assertion sees exactly what arrived.
        server.createContext("/") { exchange ->
            val answer = "${exchange.requestMethod} ${exchange.requestURI} ${exchange.requestHeaders.getFirst("X-Token")} " +
                "${exchange.requestHeaders.getFirst("Content-Type")} ${exchange.requestBody.readBytes().decodeToString()}"
            // A length of 0 sends a chunked response body, so the answer may have any length.
            exchange.sendResponseHeaders(200, 0)
            exchange.responseBody.use { it.write(answer.toByteArray()) }
        }
        server.start()
        try {
            configuration()
            // After start(), m.installed must already hold a client, and the !! fails the test if
            // it does not.
            val client = m.installed!!
            val url = "http://127.0.0.1:${server.address.port}/push/api?aid=1"
            val headers = mapOf("X-Token" to "t1")

            // A GET has no body and no Content-Type, so the echo ends in null followed by an empty
            // body.
            assertEquals("GET /push/api?aid=1 t1 null ", client.a(url, headers, null))
            // Form pairs arrive URL-encoded, and the space in x y becomes a plus sign.
            assertEquals("POST /push/api?aid=1 t1 application/x-www-form-urlencoded a=1&b=x+y",
                client.a(url, listOf(Pair("a", "1"), Pair("b", "x y")), headers, null))
            // A byte body is sent with the Content-Type text/plain;charset=utf-8.
            assertEquals("POST /push/api?aid=1 t1 text/plain;charset=utf-8 raw",
                client.a(url, "raw".toByteArray(), headers, null))
        } finally {
            // Stopping the server in finally frees the port even when an assertion fails.
            server.stop(0)
        }
    }
}
