/*
 * Callbacks for push binding updates and custom message content.
 */
package com.ixdalio.rx.push

/**
 * 推送消息的回调: 绑定信息(channelId/userId)更新, 以及透传消息或通知点击带来的自定义内容.
 */
interface PushMessageListener {
    fun onPushInfoUpdated()
    fun onMessage(customContent: String)
}
