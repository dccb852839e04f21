/*
 * The contract for handling one kind of incoming message, given a Context and the Message.
 */
package com.galvanix.ichat.message.handler;

import android.content.Context;

import com.galvanix.ichat.bean.Message;

/**
 * 某类推送消息的处理，实现类在handler.properties中按消息类型配置
 */
public interface CustomMessageHandler {

	void handle(Context context, Message message);
}
