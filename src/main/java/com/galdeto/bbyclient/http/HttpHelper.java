/*
 * Sends HTTP GET and POST requests over HttpURLConnection. A 200 status returns the response body
 * as a String; any other status returns the code as an Integer, so callers must check the result's
 * type. Both paths go through open, which percent-encodes the address and sets timeouts, and
 * response, which decodes the body in the server's charset and always disconnects. POST sends a
 * URL-encoded form, or a multipart body when any parameter value is a File.
 */
package com.galdeto.bbyclient.http;

import com.galdeto.bbyclient.utils.URLList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * http 请求：状态码为 200 时返回响应内容（String），否则返回状态码（Integer）
 */
public class HttpHelper {

	/**
	 * Timeouts in milliseconds: 15 s to connect, 30 s between reads.
	 */
	private static final int CONNECT_TIMEOUT = 15 * 1000;
	private static final int READ_TIMEOUT = 30 * 1000;
	/**
	 * Fixed once when the class loads and reused by every multipart request; each part starts with
	 * "--" plus this value.
	 */
	private static final String BOUNDARY = "----bbyclient" + System.currentTimeMillis();

	public static Object requestByGet(String url) throws IOException {
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("GET");
		return response(conn);
	}

	/**
	 * 表单提交；参数中有 File 时以 multipart/form-data 上传
	 */
	public static Object post(String url, Map<String, Object> params) throws IOException {
		// Relative addresses get URLList.ROOT prepended; requestByGet does not do this, so GET
		// callers pass a full address.
		if (!url.startsWith("http")) {
			url = URLList.ROOT + url;
		}
		HttpURLConnection conn = open(url);
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		boolean multipart = false;
		// A single File anywhere in the map switches the whole request to multipart.
		for (Object value : params.values()) {
			if (value instanceof File) {
				multipart = true;
			}
		}
		if (multipart) {
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			OutputStream out = conn.getOutputStream();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				out.write(("--" + BOUNDARY + "\r\n").getBytes("UTF-8"));
				if (entry.getValue() instanceof File) {
					File file = (File) entry.getValue();
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
							+ file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
					// The file is streamed into the body in 8 KB chunks and closed even if copying
					// fails.
					InputStream in = new FileInputStream(file);
					try {
						copy(in, out);
					} finally {
						in.close();
					}
				} else {
					out.write(("Content-Disposition: form-data; name=\"" + entry.getKey() + "\"\r\n\r\n"
							+ text(entry.getValue())).getBytes("UTF-8"));
				}
				out.write("\r\n".getBytes("UTF-8"));
			}
			// The closing delimiter ends with two extra dashes, which marks the end of the
			// multipart body.
			out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
		} else {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, Object> entry : params.entrySet()) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Example: an entry name="a b" becomes name=a+b; null values go out as empty
				// strings through text.
				body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(text(entry.getValue()), "UTF-8"));
			}
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();
		}
		return response(conn);
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(encode(url)).openConnection();
		conn.setConnectTimeout(CONNECT_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		return conn;
	}

	/**
	 * 地址中的参数未编码（中文、空格、^ 等），把 URL 中不允许的字符按 UTF-8 编码，已有的 %XX 保留
	 */
	private static String encode(String url) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (byte b : url.getBytes("UTF-8")) {
			int c = b & 0xff;
			// Printable ASCII passes unchanged, so existing %XX escapes and ?, & and = survive.
			// Spaces, control bytes, non-ASCII bytes and the listed symbols become %XX of each
			// UTF-8 byte: "a b中" becomes "a%20b%E4%B8%AD".
			if (c > 0x20 && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
				sb.append((char) c);
			} else {
				sb.append('%').append(String.format("%02X", c));
			}
		}
		return sb.toString();
	}

	private static Object response(HttpURLConnection conn) throws IOException {
		try {
			int code = conn.getResponseCode();
			// Any status other than 200, redirects and errors included, comes back as a boxed
			// Integer and the body is not read.
			if (code != HttpURLConnection.HTTP_OK) {
				return code;
			}
			String charset = "UTF-8";
			String type = conn.getContentType();
			if (type != null && type.toLowerCase().contains("charset=")) {
				// Example: a Content-Type of "text/html; charset=GBK" gives GBK; with no charset
				// the body is decoded as UTF-8.
				charset = type.substring(type.toLowerCase().indexOf("charset=") + 8).split(";")[0].trim();
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try {
				copy(in, out);
			} finally {
				in.close();
			}
			return new String(out.toByteArray(), charset);
		} finally {
			// Runs on every path, including the non-200 return and read failures.
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
	}
}
