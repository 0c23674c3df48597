/*
 * Sends HTTP requests on a background AsyncTask and reports the outcome through a NetworkInterface
 * callback. Each request method first runs two Tool connectivity checks and reports their failures
 * directly. If both pass, it starts a task with the URL and the caller's request code, plus the
 * parameter map for POST. The task stores the code under "flagwhat". A String reply becomes data,
 * either raw or parsed by Json.getMap, and any other reply is treated as a status code and given
 * HttpError text. On the main thread, onPostExecute sends an "errormessage" entry to
 * onErrorOccured and any other map to onDataReceived.
 */
package com.galdeto.bbyclient.http;

import android.content.Context;
import android.os.AsyncTask;

import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Tool;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class NetworkUtil {
	/**
	 * Static, so every instance shares it: each constructor overwrites it, and the most recent one
	 * decides which Context the connectivity checks use.
	 */
	public static Context context;
	private NetworkInterface networkInterface;

	public NetworkUtil(NetworkInterface networkInterface) {
		this.networkInterface = networkInterface;
		// The Context is whichever activity AppManager reports as current when this instance is
		// built.
		context = AppManager.getAppManager().currentActivity();
	}

	public NetworkUtil(NetworkInterface networkInterface, Context context) {
		this.networkInterface = networkInterface;
		NetworkUtil.context = context;
	}

	/**
	 * 请求json 类型数据
	 */
	public void requestData(int what, RequestParams params) {
		Log.i("pathUrl", "geturl  " + params.getUrlByQueryString());
		// Connectivity failures call back synchronously on the caller's thread before this method
		// returns, and no task is started.
		if (Tool.networkTest(context)) {
			if (Tool.NetworkFlag(context)) {
				// Only two arguments are passed, so params.length is 2 in the task and it takes
				// the GET branch.
				new HttpAsyncTask().execute(params.getUrlByQueryString(), what);
			} else {
				networkInterface.onErrorOccured(what,
						"当前网络状况不佳，请稍后重试");
			}
		} else {
			networkInterface.onErrorOccured(what,
					"请连接网络后重试");
		}

	}
	/**
	 * 请求非json类型数据
	 */
	public void requestDataNotJson(int what, RequestParams params) {
		Log.i("pathUrl", "geturl  " + params.getUrlByQueryString());
		if (Tool.networkTest(context)) {
			if (Tool.NetworkFlag(context)) {
				new HttpAsyncTask2().execute(params.getUrlByQueryString(), what);
			} else {
				networkInterface.onErrorOccured(what,
						"当前网络状况不佳，请稍后重试");
			}
		} else {
			networkInterface.onErrorOccured(what,
					"请连接网络后重试");
		}

	}

	/**
	 * 请求json类型数据
	 */
	public void requestDataByPost(int what, RequestParams params) {
		Log.i("pathUrl", "posturl   " + params.getUrlByQueryString());
		Log.i("pathUrl", "posturl   baseurl:" + params.getBaseUrl());
		if (Tool.networkTest(context)) {
			if (Tool.NetworkFlag(context)) {
				// The third argument makes params.length greater than 2, which selects
				// HttpHelper.post. The query-string URL above is only logged; the body comes from
				// the parameter map.
				new HttpAsyncTask().execute(params.getBaseUrl(), what,
						params.getParameterMap());
			} else {
				networkInterface.onErrorOccured(what,
						"当前网络状况不佳，请稍后重试");
			}
		} else {
			networkInterface.onErrorOccured(what,
					"请连接网络后重试");
		}
	}
	
	/**
	 * 请求非json类型数据
	 */
	public void requestDataByPostNotJson(int what, RequestParams params) {
		Log.i("pathUrl", "posturl   " + params.getUrlByQueryString());
		Log.i("pathUrl", "posturl   baseurl:" + params.getBaseUrl());
		if (Tool.networkTest(context)) {
			if (Tool.NetworkFlag(context)) {
				new HttpAsyncTask2().execute(params.getBaseUrl(), what,
						params.getParameterMap());
			} else {
				networkInterface.onErrorOccured(what,
						"当前网络状况不佳，请稍后重试");
			}
		} else {
			networkInterface.onErrorOccured(what,
					"请连接网络后重试");
		}
	}

	/**
	 * 设置耗时操作，返回原始字符串
	 */
	private class HttpAsyncTask2 extends AsyncTask<Object, Void, Map<String, Object>> {

		@SuppressWarnings({ "unchecked" })
		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			// The argument order is fixed by the request methods: URL string first, then the
			// Integer request code, then an optional parameter map.
			int what = (Integer) params[1];
			String param = (String) params[0];
			Map<String, Object> resultMap = new HashMap<String, Object>();
			// The request code goes in before anything can fail, so onPostExecute can still find
			// it when only an error message is added.
			resultMap.put("flagwhat", what);
			try {
				Object byGet = null;
				if (params.length > 2) {
					Log.i("pathUrl", "params.length:" + params.length);
					Map<String, Object> map = (Map<String, Object>) params[2];
					byGet = HttpHelper.post(param, map);
				} else {
					byGet = HttpHelper.requestByGet(param);
				}
				Log.i("pathUrl", "byGet:" + byGet);
				// Anything that is not a String is cast to Integer as a status code. If that cast
				// fails, the broad catch below turns it into the server-error message.
				if (byGet instanceof String) {
					resultMap.put("result", byGet.toString());
				} else {
					resultMap.put("errormessage", HttpError.setHttpInternalError((Integer) byGet));
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("pathUrl", "e:" + e.toString());
				resultMap.put("errormessage", "请求发送失败，请稍后重试");

			} catch (Exception e) {
				e.printStackTrace();
				Log.i("pathUrl", "e:" + e.toString());
				resultMap.put("errormessage", "请求失败，服务端发生错误");
			}
			return resultMap;
		}


		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// 在主线程中执行
			// 取出请求标记，判定如何处理这次请求的返回值
			Log.i("pathUrl", "result:" + result.toString());
			// Set at the start of doInBackground, so it is present on both the success and error
			// paths.
			Integer what = (Integer) result.get("flagwhat");
			// 网络异常
			if (result.get("errormessage") != null) {
				Log.i("pathUrl", "error:" + (String) result.get("errormessage"));
				// 取出传递的参数
				networkInterface.onErrorOccured(what,
						(String) result.get("errormessage"));
			} else {
				// The listener gets the whole map: "flagwhat" plus the raw body under "result".
				networkInterface.onDataReceived(what, result);
			}

		}

	};
	
	/**
	 * 设置耗时操作，返回解析后的json数据
	 */
	private class HttpAsyncTask extends AsyncTask<Object, Void, Map<String, Object>> {

		@SuppressWarnings({ "unchecked" })
		@Override
		protected Map<String, Object> doInBackground(Object... params) {
			int what = (Integer) params[1];
			String param = (String) params[0];
			Map<String, Object> resultMap = new HashMap<String, Object>();
			resultMap.put("flagwhat", what);
			try {
				Object byGet = null;
				if (params.length > 2) {
					Log.i("pathUrl", "params.length:" + params.length);
					Map<String, Object> map = (Map<String, Object>) params[2];
					byGet = HttpHelper.post(param, map);
				} else {
					byGet = HttpHelper.requestByGet(param);
				}
				Log.i("pathUrl", "byGet:" + byGet);
				if (byGet instanceof String) {
					// On success the map built above, including its "flagwhat" entry, is replaced
					// by the map Json.getMap returns. onPostExecute then reads the request code
					// from that map.
					resultMap = Json.getMap(what, (String) byGet);
				} else {
					resultMap.put("errormessage", HttpError.setHttpInternalError((Integer) byGet));
				}
			} catch (IOException e) {
				e.printStackTrace();
				Log.i("pathUrl", "e:" + e.toString());
				resultMap.put("errormessage", "请求发送失败，请稍后重试");

			} catch (JSONException e) {
				e.printStackTrace();
				resultMap.put("errormessage", "数据解析失败");
			}
			return resultMap;
		}


		@Override
		protected void onPostExecute(Map<String, Object> result) {
			// 在主线程中执行
			// 取出请求标记，判定如何处理这次请求的返回值
			Log.i("pathUrl", "result:" + result.toString());
			// On success this value comes from the map Json.getMap produced; on error it comes
			// from the entry stored at the start.
			Integer what = (Integer) result.get("flagwhat");
			// 网络异常
			if (result.get("errormessage") != null) {
				Log.i("pathUrl", "error:" + (String) result.get("errormessage"));
				// 取出传递的参数
				networkInterface.onErrorOccured(what,
						(String) result.get("errormessage"));
			} else {
				networkInterface.onDataReceived(what, result);
			}

		}

	};
}
