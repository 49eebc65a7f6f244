package com.eldero.stub;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the stand-in server: the query and form fields (url-encoded or multipart), the
 * uploaded files, and the user that the form's token names.
 */
public class Req {
	public final Map<String, String> form = new LinkedHashMap<>();
	public final Map<String, Upload> files = new LinkedHashMap<>();
	public final String path;
	private final Store store;

	public static class Upload {
		public final String name;
		public final byte[] bytes;

		Upload(String name, byte[] bytes) {
			this.name = name;
			this.bytes = bytes;
		}
	}

	Req(Store store, URI uri, String contentType, byte[] body) {
		this.store = store;
		this.path = uri.getPath();
		parseEncoded(uri.getRawQuery());
		if (contentType != null && contentType.startsWith("multipart/")) {
			parseMultipart(contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", ""), body);
		} else {
			parseEncoded(new String(body, StandardCharsets.UTF_8));
		}
	}

	private void put(String key, String value) {
		form.put(key, value);
	}

	private void parseEncoded(String text) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
			}
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private void parseMultipart(String boundary, byte[] body) {
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delimiter, 0);
		while (pos >= 0) {
			int start = pos + delimiter.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2; // CRLF after the delimiter
			int next = indexOf(body, delimiter, start);
			if (next < 0) {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
			byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, next - 2);
			String name = attribute(headers, "name");
			String filename = attribute(headers, "filename");
			if (filename != null) {
				files.put(name, new Upload(filename, content));
			} else if (name != null) {
				put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static String attribute(String headers, String key) {
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	public String str(String key) {
		return str(key, "");
	}

	public String str(String key, String def) {
		String value = form.get(key);
		return value == null ? def : value.trim();
	}

	/** The field, or a refusal with the message when it is empty. */
	public String need(String key, String msg) throws ApiServer.Refused {
		String value = str(key);
		if (value.isEmpty()) {
			throw new ApiServer.Refused(msg);
		}
		return value;
	}

	public int intOf(String key, int def) {
		try {
			return Integer.parseInt(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	public double dbl(String key, double def) {
		try {
			return Double.parseDouble(str(key));
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** Page number (from 1) as the screens send it under "page". */
	public int page() {
		return Math.max(1, intOf("page", 1));
	}

	/** The user the token names, or null. */
	public User user() {
		return store.userByToken(str("token"));
	}

	/** The user the token names, or a refusal that asks to log in. */
	public User needUser() throws ApiServer.Refused {
		User user = user();
		if (user == null) {
			throw new ApiServer.Refused("请先登录");
		}
		return user;
	}
}
