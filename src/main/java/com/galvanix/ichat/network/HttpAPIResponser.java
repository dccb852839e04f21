package com.galvanix.ichat.network;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Map;

import com.galvanix.ichat.bean.Page;

/**
 * 接口请求的监听器，所有回调都在主线程
 */
public interface HttpAPIResponser {

	/**
	 * 请求开始前
	 */
	void onRequest();

	/**
	 * 服务器有应答，code由调用方自行判断；url为发起请求时的地址
	 */
	void onSuccess(Object data, List<?> list, Page page, String code, String url);

	/**
	 * 网络错误、服务器错误或应答无法解析
	 */
	void onFailed(Exception e);

	/**
	 * 请求参数，可以为null
	 */
	Map<String, Object> getRequestParams() throws UnsupportedEncodingException;
}
