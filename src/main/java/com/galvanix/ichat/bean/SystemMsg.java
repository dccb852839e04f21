/*
 * Acts as the MessageItemSource for system messages. Its id and name are always the fixed "system"
 * and it has no web icon, while its source type is whatever string the constructor was given. The
 * RESULT_ constants are the values stored under HANDLE_RESULT.
 */
package com.galvanix.ichat.bean;

import com.galvanix.ichat.R;

/**
 * 系统消息来源
 */
public class SystemMsg implements MessageItemSource {

	/**
	 * 请求类消息内容JSON中记录处理结果的键，未处理时不存在
	 */
	public static final String HANDLE_RESULT = "handleResult";
	public static final String RESULT_AGREE = "agree";
	public static final String RESULT_IGNORE = "ignore";
	public static final String RESULT_REFUSE = "refuse";

	private String type;

	public SystemMsg(String type) {
		this.type = type;
	}

	@Override
	public String getId() {
		return "system";
	}

	@Override
	public String getSourceType() {
		return type;
	}

	@Override
	public String getWebIcon() {
		return null;
	}

	@Override
	public String getName() {
		return "system";
	}

	@Override
	public int getDefaultIconRID() {
		return R.drawable.icon_head_default;
	}
}
