/*
 * Immutable push settings. The constructor is private, so instances come only from Builder.build,
 * which copies each builder value into a val once. Only pushAppName is required; the other values
 * default to 0, false or an empty string. Other code reads them through
 * PushManager.instance.pushConfig: AppInfoProvider reads the aid and log channel, and
 * AlarmReceiver reads the notification channel id and name.
 */
package com.bytedance.ttgame.module.push.api

class PushConfig private constructor(builder: Builder) {

    val pushAppName: String = builder.pushAppName
    val pushAid: Int = builder.pushAid
    val applogChannel: String = builder.applogChannel
    val pushChannelId: String = builder.pushChannelId
    val pushChannelName: String = builder.pushChannelName
    val awakenBlackList: String = builder.awakenBlackList
    val appOverseaHost: String = builder.appOverseaHost
    val redBadgeShow: Boolean = builder.redBadgeShow
    val redMaxShowTime: Int = builder.redMaxShowTime
    val redStrategy: String = builder.redStrategy

    /**
     * Each setter returns the same builder, so calls can be chained; setting a value twice keeps
     * the last one.
     */
    class Builder(internal val pushAppName: String) {
        internal var pushAid = 0
        internal var applogChannel = ""
        internal var pushChannelId = ""
        internal var pushChannelName = ""
        internal var awakenBlackList = ""
        internal var appOverseaHost = ""
        internal var redBadgeShow = false
        internal var redMaxShowTime = 0
        internal var redStrategy = ""

        fun pushAid(aid: Int) = apply { pushAid = aid }

        fun applogChannel(channel: String) = apply { applogChannel = channel }

        fun pushChannelId(id: String) = apply { pushChannelId = id }

        fun pushChannelName(name: String) = apply { pushChannelName = name }

        fun awakenBlackList(blackList: String) = apply { awakenBlackList = blackList }

        fun setAppOverseaHost(host: String) = apply { appOverseaHost = host }

        fun showRedBadge(show: Boolean) = apply { redBadgeShow = show }

        fun showRedTime(times: Int) = apply { redMaxShowTime = times }

        fun setRedBadgeStrategy(strategy: String) = apply { redStrategy = strategy }

        /**
         * build copies the current values, so later setter calls on this builder do not change a
         * PushConfig that has already been built.
         */
        fun build() = PushConfig(this)
    }
}
