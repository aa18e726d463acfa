/*
 * Sets up the push SDK for each process from a PushConfig, through a singleton reached with
 * instance. init stores the config and turns on verbose logging in debug builds. It then builds
 * the app info and a PushConfiguration wired to the click, event, receive and extension handlers,
 * starts PushSdk and registers a PushDevice. The main process also registers lifecycle callbacks,
 * turns push on and sets the red-badge options. A process whose name ends in push also sets up
 * networking and app logging.
 */
package app.optional.push

import android.app.Application
import android.content.Context
import android.util.Log
import com.bytedance.common.utility.Logger
import com.bytedance.ttgame.module.push.PushService
import com.bytedance.ttgame.module.push.api.IPushCallback
import com.bytedance.ttgame.module.push.api.PushConfig
import com.bytedance.ttgame.sdk.module.core.internal.SdkCoreData
import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import com.ss.android.deviceregister.g_2
import org.json.JSONObject
import timber.log.Timber

class PushManager private constructor() {

    var pushConfig: PushConfig? = null
    var callbacks: MutableList<IPushCallback> = mutableListOf()

    private lateinit var deviceRegister: g_2.a

    fun init(context: Context, pushConfig: PushConfig) {
        Timber.tag(PushService.TAG).d("init -> start init")
        this.pushConfig = pushConfig

        if (isDebug(context)) {
            Logger.setLogLevel(Log.VERBOSE)
        }

        com.bytedance.common.utility.m.a(PushNetworkClient())

        val appInfo = AppInfo().apply {
            AppInfoProvider(context).let {
                setAppId(it.appId)
                setChannel(it.channel)
                setCpuAbi(it.cpuAbi)
                setUuId(it.uuId)
                setVersionCode(it.versionCode)
                setVersionName(it.versionName)
            }
        }

        // context must be the Application itself; any other Context fails this cast with a
        // ClassCastException.
        val configuration = PushConfiguration.Builder(context as Application, appInfo)
            .debug(isDebug(context))
            .i18n(isI18n())
            .processName(ProcessUtils.getProcessName(context))
            .clickListener(PushClickListener(context))
            .eventListener(PushEventListener())
            .receiveHandler(PushReceiveHandler())
            .appOverseaHost(getHost(pushConfig))
            .messageContext(PushMessageContext())
            .extension(AppPushExtension(context))
            .build()

        PushSdk.getInstance().init(configuration)

        deviceRegister = PushDevice(context)
        g_2.a(deviceRegister)

        // 主进程：注册生命周期回调并配置红点
        if (ProcessUtils.isInMainProcess(context)) {
            (context.applicationContext as Application).registerActivityLifecycleCallbacks(
                PushActivityLifecycleCallbacks()
            )

            PushSettings.getInstance().also {
                // Push and notifications are switched on and keep-alive off on every init in the
                // main process.
                it.setPushEnabled(context, true)
                it.setNotifyEnabled(context, true)
                it.setKeepAliveEnabled(context, false)
            }

            RedbadgeSetting.getInstance(context).also {
                it.setShowRedBadge(pushConfig.redBadgeShow)
            }

            // max_show_times falls back to 4 when redMaxShowTime is 0, while a value such as 6
            // stays 6. An empty redStrategy becomes default_strategy, and the JSON is passed on as
            // a string.
            val redParams = JSONObject().apply {
                put("query_waiting_duration", 30)
                put(
                    "max_show_times",
                    if (pushConfig.redMaxShowTime != 0) pushConfig.redMaxShowTime else 4
                )
                if (pushConfig.redStrategy.isEmpty()) {
                    put("strategy", "default_strategy")
                } else {
                    put("strategy", pushConfig.redStrategy)
                }
            }

            RedbadgeSetting.getInstance(context).also {
                it.setRedBadgeConfig(redParams.toString())
            }
        }

        // push 进程：初始化网络与日志
        if (ProcessUtils.getProcessName(context).endsWith("push")) {
            // Runs in any process whose name ends with push, whether or not the main-process block
            // above also ran.
            com.bytedance.ttgame.sdk.module.core.internal.network.d.a(
                context.applicationContext as Application,
                PushNetworkParams()
            )

            com.bytedance.ttgame.framework.module.applog.b.a().a(
                com.bytedance.ttgame.framework.module.applog.a::class.java,
                com.bytedance.ttgame.sdk.module.core.internal.a.a()
            )
        }
    }

    /**
     * Non-i18n builds get CHINA_HOST. Otherwise a non-empty appOverseaHost wins, else America gets
     * AMERICA_HOST and other regions get OVERSEA_HOST; the chosen host is logged.
     */
    private fun getHost(config: PushConfig): String = if (isI18n()) {
        if (config.appOverseaHost.isEmpty()) {
            if (I18nUtils.isAmerica()) AMERICA_HOST else OVERSEA_HOST
        } else {
            config.appOverseaHost
        }
    } else {
        CHINA_HOST
    }.also {
        Timber.tag(PushService.TAG).d("getHost -> current host:$it")
    }

    private fun isDebug(context: Context): Boolean {
        // True when SdkCoreData reports debug mode, otherwise the result of d.a for DEBUG_FLAG_KEY
        // with false as its last argument.
        return SdkCoreData.getInstance()
            .isDebug || com.bytedance.ttgame.framework.module.util.d.a(DEBUG_FLAG_KEY, context, false)
    }

    private fun isI18n(): Boolean {
        return "i18n".startsWith("i18n")
    }

    companion object {
        val instance: PushManager = Holder.holder

        val DEBUG_FLAG_KEY = "debug_flag_open"
        val CHINA_HOST = "https://i.push-main.example"
        val OVERSEA_HOST = "https://i.push-global.example"
        val AMERICA_HOST = "https://i.push-us.example"
    }

    /**
     * The single PushManager is created when Holder is first loaded, and JVM class initialization
     * makes that happen only once across threads.
     */
    private object Holder {
        val holder = PushManager()
    }
}
