package com.galvanix.ichat.network;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvanix.ichat.bean.Page;

/**
 * 接口请求：参数以表单POST到url，应答为 {"code","data","dataList","page"}；
 * onRequest与getRequestParams在调用线程执行，网络在后台线程，结果回到主线程
 */
public class HttpAPIRequester {

	protected HttpAPIResponser responser;

	/**
	 * what 0：成功，obj为 {data, list, page, code, url}；what 1：失败，obj为异常（可为空）
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 0) {
				Object[] result = (Object[]) msg.obj;
				responser.onSuccess(result[0], (List<?>) result[1], (Page) result[2], (String) result[3], (String) result[4]);
			} else {
				responser.onFailed(msg.obj instanceof Exception ? (Exception) msg.obj : new IOException("request failed"));
			}
		}
	};

	public HttpAPIRequester() {
	}

	public HttpAPIRequester(HttpAPIResponser responser) {
		this.responser = responser;
	}

	public void execute(final Type dataType, final Type listType, final String url) {
		responser.onRequest();
		final Map<String, Object> params;
		try {
			params = copy(responser.getRequestParams());
		} catch (Exception e) {
			handler.obtainMessage(1, e).sendToTarget();
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					JSONObject json = JSON.parseObject(post(url, params));
					Object data = dataType == null ? null : JSON.parseObject(JSON.toJSONString(json.get("data")), dataType);
					Object list = null;
					if (listType != null) {
						list = json.get("dataList") == null ? new ArrayList<Object>()
								: JSON.parseObject(JSON.toJSONString(json.get("dataList")), listType);
					}
					Page page = json.getObject("page", Page.class);
					handler.obtainMessage(0, new Object[]{data, list, page, json.getString("code"), url}).sendToTarget();
				} catch (Exception e) {
					handler.obtainMessage(1, e).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * 只发送不关心结果的请求
	 */
	public static void execute(Map<String, Object> params, final String url) {
		final Map<String, Object> copy = copy(params);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					post(url, copy);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	static Map<String, Object> copy(Map<String, Object> params) {
		return params == null ? new HashMap<String, Object>() : new HashMap<String, Object>(params);
	}

	/**
	 * 以UTF-8表单POST参数（空值不发送），返回应答正文
	 */
	static String post(String url, Map<String, Object> params) throws IOException {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			if (entry.getValue() != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(entry.getKey(), "UTF-8"))
						.append('=').append(URLEncoder.encode(String.valueOf(entry.getValue()), "UTF-8"));
			}
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(10000);
		connection.setReadTimeout(30000);
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
		OutputStream out = connection.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		return read(connection);
	}

	/**
	 * 读取应答正文，非2xx时抛出异常
	 */
	static String read(HttpURLConnection connection) throws IOException {
		try {
			int status = connection.getResponseCode();
			if (status / 100 != 2) {
				throw new IOException("HTTP " + status);
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			connection.disconnect();
		}
	}
}
