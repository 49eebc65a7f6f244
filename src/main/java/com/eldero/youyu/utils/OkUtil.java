package com.eldero.youyu.utils;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.eldero.youyu.beans.KeyBean;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Posts forms to the app's server and hands the answer to a callback on the main thread. The stored
 * login token goes with every request. When the system property api.base is set (for example
 * http://127.0.0.1:8321), it replaces each URL's scheme, host and port; the path and query stay.
 */
public class OkUtil {
	private static final OkHttpClient client = new OkHttpClient();
	private static final Handler handler = new Handler(Looper.getMainLooper());

	static {
		client.setConnectTimeout(15, TimeUnit.SECONDS);
		client.setReadTimeout(30, TimeUnit.SECONDS);
	}

	public static abstract class ResultCallback<T> {
		public abstract void onError(Request request, Exception e);

		public abstract void onResponse(T response);
	}

	/** The URL as the app reaches it: on the api.base server when that setting is given. */
	public static String url(String url) {
		String base = System.getProperty("api.base");
		if (TextUtils.isEmpty(base) || url == null || !url.startsWith("http")) {
			return url;
		}
		URI uri = URI.create(url);
		String rest = uri.getRawPath() + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
		return base.replaceAll("/+$", "") + rest;
	}

	public static void postAsyn(String url, ResultCallback<String> callback) {
		postAsyn(url, null, callback);
	}

	public static void postAsyn(String url, Map<String, String> params, ResultCallback<String> callback) {
		FormEncodingBuilder form = new FormEncodingBuilder();
		for (Map.Entry<String, String> entry : withToken(params).entrySet()) {
			form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		deliver(new Request.Builder().url(url(url)).post(form.build()).build(), callback);
	}

	/** Uploads one file under fileKey together with the form fields, as multipart. */
	public static void postAsyn(String url, ResultCallback<String> callback, File file, String fileKey,
								Map<String, String> params) throws IOException {
		if (file == null || !file.isFile()) {
			throw new IOException("no file: " + file);
		}
		MultipartBuilder multipart = new MultipartBuilder().type(MultipartBuilder.FORM);
		for (Map.Entry<String, String> entry : withToken(params).entrySet()) {
			multipart.addFormDataPart(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
		}
		multipart.addFormDataPart(fileKey, file.getName(),
				RequestBody.create(MediaType.parse("application/octet-stream"), file));
		deliver(new Request.Builder().url(url(url)).post(multipart.build()).build(), callback);
	}

	private static Map<String, String> withToken(Map<String, String> params) {
		Map<String, String> all = new java.util.LinkedHashMap<>();
		if (params != null) {
			all.putAll(params);
		}
		String token = SharedpUtil.getString(KeyBean.token, "");
		if (!TextUtils.isEmpty(token) && !all.containsKey("token")) {
			all.put("token", token);
		}
		return all;
	}

	private static void deliver(final Request request, final ResultCallback<String> callback) {
		client.newCall(request).enqueue(new Callback() {
			@Override
			public void onFailure(final Request failed, final IOException e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onError(failed, e);
					}
				});
			}

			@Override
			public void onResponse(Response response) throws IOException {
				final String body = response.body().string();
				handler.post(new Runnable() {
					@Override
					public void run() {
						callback.onResponse(body);
					}
				});
			}
		});
	}
}
