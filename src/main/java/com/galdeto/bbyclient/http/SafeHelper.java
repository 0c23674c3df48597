/*
 * Builds a signed query string for pay-center requests. Parameters are sorted by name, a seconds
 * timestamp is added, and values are URL-encoded and joined. Then encry, computed by MD5.md5 over
 * the joined string plus the secret, is appended.
 */
package com.galdeto.bbyclient.http;

import com.galdeto.bbyclient.utils.MD5;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

/**
 * 支付中心请求参数签名
 */
public class SafeHelper {

	/**
	 * 加入时间戳 t（秒），参数按名称排序、值按 UTF-8 编码后拼接，末尾加签名 encry
	 * 例：Amount=0.01&OrderInfo=...&Proceeds=...&ProductName=...&t=...&token=...&encry=...
	 */
	public static String formatUrlMapDef(Map<String, String> params, String secret) {
		// 复制一份，不改动调用者的 map
		Map<String, String> sorted = new TreeMap<String, String>(params);
		// A caller-supplied "t" is replaced by the current time.
		sorted.put("t", String.valueOf(System.currentTimeMillis() / 1000));
		StringBuilder sb = new StringBuilder();
		try {
			// TreeMap compares names case-sensitively, so capitalised names such as ProductName
			// sort before t and token.
			for (Map.Entry<String, String> entry : sorted.entrySet()) {
				sb.append(entry.getKey()).append('=')
						.append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"))
						.append('&');
			}
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
		// Drops the trailing '&'; the map always holds at least "t", so the builder is never empty
		// here.
		sb.deleteCharAt(sb.length() - 1);
		return sb + "&encry=" + MD5.md5(sb + secret);
	}
}
