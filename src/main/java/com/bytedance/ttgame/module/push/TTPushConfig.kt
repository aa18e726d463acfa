package com.bytedance.ttgame.module.push

/**
 * SDK 配置中的 "push" 对象，由 Gson 按字段名读取；缺少的键保留默认值
 */
class TTPushConfig(
    val enable: Boolean = false,
    val pushAppName: String = "",
    val pushChannelId: String = "",
    val pushChannelName: String = "",
    val pushBlackList: String = "",
    val appOverseaHost: String = "",
    val redBadgeShow: Boolean = false,
    val redMaxShowTimes: Int = 0,
    val redShowStrategy: String = "",
)
