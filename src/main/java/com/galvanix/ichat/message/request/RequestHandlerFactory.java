package com.galvanix.ichat.message.request;

/**
 * 按请求消息的类型取处理类：100 好友请求，102 申请入群，105 入群邀请
 */
public class RequestHandlerFactory {

	static RequestHandlerFactory factory;

	public static RequestHandlerFactory getFactory() {
		if (factory == null) {
			factory = new RequestHandlerFactory();
		}
		return factory;
	}

	public RequestHandler getMessageHandler(String type) {
		return "100".equals(type) ? new Type100RequestHandler()
				: "102".equals(type) ? new Type102RequestHandler()
				: "105".equals(type) ? new Type105RequestHandler() : null;
	}
}
