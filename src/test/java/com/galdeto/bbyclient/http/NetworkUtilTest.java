/*
 * Tests NetworkUtil's request and reply handling against an HttpServer on a local port. The server
 * records the query, content type and body it receives, and answers with whatever the status and
 * answer fields hold. setUp makes AsyncTask work run inline and registers an activity with
 * AppManager before it builds NetworkUtil. get and post send a request and then idle the main
 * looper, so the callback has already stored the tag in what, and either the parsed map in data or
 * the message in error, before the assertions run.
 */
package com.galdeto.bbyclient.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.galdeto.bbyclient.common.AppManager;
import com.galdeto.bbyclient.utils.URLList;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The rules of Json, HttpHelper, RequestParams and HttpError, through NetworkUtil against a server of its own. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NetworkUtilTest {
	private HttpServer server;
	private String base;
	// what the server answers, and what it received
	private int status = 200;
	private String answer = "{}";
	private String query, contentType, body;
	// what the app's callback received
	private int what = -1;
	private Map<String, Object> data;
	private String error;
	private NetworkUtil networkUtil;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port, and base is built from that port afterwards.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			query = exchange.getRequestURI().getQuery();
			contentType = exchange.getRequestHeaders().getFirst("Content-Type");
			// The request body is read completely before the reply is sent.
			body = new String(readAll(exchange.getRequestBody()), "UTF-8");
			byte[] out = answer.getBytes("UTF-8");
			// The response length is the byte count of the UTF-8 answer, not its character count.
			exchange.sendResponseHeaders(status, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		// doInBackground runs on the test thread; onPostExecute waits for the main looper
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		// as in an activity: new NetworkUtil(this) takes AppManager's current activity as context
		AppManager.getAppManager().addActivity(Robolectric.buildActivity(Activity.class).create().get());
		networkUtil = new NetworkUtil(new NetworkInterface() {
			@Override
			public void onDataReceived(int w, Map<String, Object> params) {
				what = w;
				data = params;
			}

			@Override
			public void onErrorOccured(int w, String msg) {
				what = w;
				error = msg;
			}
		});
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Reads in 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	private void get(int tag, RequestParams params) {
		networkUtil.requestData(tag, params);
		// Idling the main looper delivers the task's result to the callback.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void post(int tag, RequestParams params) {
		networkUtil.requestDataByPost(tag, params);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	@Test
	public void jsonKeepsTypesNestingAndTheTag() {
		// The body starts with a byte-order mark, which must be tolerated. Whole numbers come back
		// as Integer, booleans as Boolean, and a JSON null as a present key with a null value. The
		// request's tag is added to the map under flagwhat.
		answer = "\uFEFF{\"Result\":true,\"Long\":30,\"Msg\":null,\"Data\":[{\"jygy\":1,\"name\":\"a\"}]}";
		get(7, new RequestParams(base + "/ad"));
		assertEquals(7, what);
		assertEquals(7, data.get("flagwhat"));
		assertEquals(Boolean.TRUE, data.get("Result"));
		assertEquals(30, data.get("Long"));
		assertTrue(data.containsKey("Msg"));
		assertNull(data.get("Msg"));
		Map<String, Object> row = ((List<Map<String, Object>>) data.get("Data")).get(0);
		assertEquals(1, row.get("jygy"));
		assertEquals("a", row.get("name"));
	}

	@Test
	public void aBodyThatIsNoJsonObjectIsAParseError() {
		// A body that is not a JSON object produces the parse-failure message, and the callback
		// still gets the request's tag.
		answer = "<html></html>";
		get(3, new RequestParams(base + "/page"));
		assertEquals(3, what);
		assertEquals("数据解析失败", error);
	}

	@Test
	public void aStatusOtherThan200BecomesHttpErrorText() {
		// A non-200 status is reported as the code, a comma, and a text for that code.
		status = 404;
		get(4, new RequestParams(base + "/none"));
		assertEquals(4, what);
		assertEquals("404,未找到", error);
	}

	@Test
	public void noServerIsASendError() {
		// With the server stopped, the connection fails and the send-failure message is reported.
		server.stop(0);
		get(5, new RequestParams(base + "/gone"));
		assertEquals("请求发送失败，请稍后重试", error);
	}

	@Test
	public void relativeUrlGetsRootAndRawValuesArriveIntact() {
		// With ROOT set, the relative path is prefixed with the server's address.
		URLList.ROOT = base;
		RequestParams params = new RequestParams("/j.aspx");
		params.addParameter("cdid", "张 三^12$&x=1#2");
		get(1, params);
		// getQuery returns the query with its escapes decoded, so the whole value, including the
		// part after #, only comes back if the URL escaped it.
		assertEquals("cdid=张 三^12$&x=1#2", query);
		assertEquals(1, what);
	}

	@Test
	public void postSendsAnEncodedFormWithNullAsEmpty() {
		RequestParams params = new RequestParams(base + "/p.aspx");
		params.addParameter("a", "中文&=");
		params.addParameter("n", null);
		post(2, params);
		assertTrue(contentType.startsWith("application/x-www-form-urlencoded"));
		// Parameter order isn't fixed, so the pairs are compared as a set. UTF-8 text and the &
		// and = characters are percent-encoded, and a null value is sent as an empty one.
		assertEquals(new HashSet<>(Arrays.asList("a=%E4%B8%AD%E6%96%87%26%3D", "n=")),
				new HashSet<>(Arrays.asList(body.split("&"))));
		assertEquals(2, what);
	}

	@Test
	public void postWithAFileIsMultipart() throws Exception {
		File file = File.createTempFile("head", ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write("JPEGDATA".getBytes("UTF-8"));
		}
		RequestParams params = new RequestParams(base + "/modimg.aspx");
		params.addParameter("Xjid", "5");
		params.addParameter("imag", file);
		post(1, params);
		// A File parameter turns the body into multipart. The file's part carries its name and its
		// bytes, and a text part carries its value followed by CRLF.
		assertTrue(contentType.startsWith("multipart/form-data; boundary="));
		assertTrue(body.contains("name=\"imag\"; filename=\"" + file.getName() + "\""));
		assertTrue(body.contains("JPEGDATA"));
		assertTrue(body.contains("name=\"Xjid\"\r\n\r\n5\r\n"));
	}
}
