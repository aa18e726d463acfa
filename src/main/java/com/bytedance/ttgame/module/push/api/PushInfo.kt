package com.bytedance.ttgame.module.push.api

/**
 * 本地推送点击时带给游戏的数据
 */
class PushInfo(val openUrl: String?, val ext: String?)
