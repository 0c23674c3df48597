/*
 * Holds a target URL and a parameter map for one request. GET requests use getUrlByQueryString;
 * POST requests use getBaseUrl and getParameterMap directly.
 */
package com.galdeto.bbyclient.http;

import com.galdeto.bbyclient.utils.URLList;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class RequestParams implements Serializable{
	
	private String baseUrl;	
	private Map<String, Object> params;
	
	public RequestParams(String targetUrl) {
		baseUrl = targetUrl;
		params = new HashMap<String, Object>();
	}
	
	
	public String getBaseUrl() {
		return baseUrl;
	}


	/**
	 * A repeated key replaces the earlier value.
	 */
	public void addParameter(String key, Object value) {
		params.put(key, value);
	}
	
	public Object getParameter(String key) {
		return params.get(key);
	}
	
	/**
	 * Returns the live map, so later changes by the caller show up in requests built from it.
	 */
	public Map<String, Object> getParameterMap() {
		return params;
	}
	
	public String getUrlByQueryString() {
		
		StringBuffer result = null;
		
		// A URL not starting with "http" is treated as relative and gets URLList.ROOT prepended.
		if (baseUrl.startsWith("http")) {
			result = new StringBuffer(baseUrl);
		} else {
			result = new StringBuffer(URLList.ROOT + baseUrl);
		}
	
		
		if (params != null) {
			// This checks baseUrl, not result, so a URL already ending in '?' gets none added.
			// With an empty map, the '?' added here is the character removed below.
			if (!baseUrl.endsWith("?")) {
				result.append('?');
			}
			// HashMap order is not fixed, so parameter order in the URL can vary. Keys are
			// appended unencoded. Example: base "a?" with {k: "x y"} gives "a?k=x%20y".
			for(Map.Entry<String, Object> entry : params.entrySet()) {
				
				result.append(entry.getKey());
				result.append('=');
				// The value is percent-encoded as UTF-8, and a null value is written as the text "null".
				result.append(encodeValue(String.valueOf(entry.getValue())));
				result.append('&');
			}
			
			// 去掉末尾多余的 '&'（无参数时为 '?'）
			result.deleteCharAt(result.length() - 1);
		}
		
		return result.toString();
	}

	private static String encodeValue(String value) {
		try {
			// URLEncoder writes spaces as '+'. Replacing '+' with "%20" is safe because a literal
			// '+' has already been encoded as %2B.
			return URLEncoder.encode(value, "UTF-8").replace("+", "%20");
		} catch (UnsupportedEncodingException e) {
			return value.replace(" ", "%20");
		}
	}

}
