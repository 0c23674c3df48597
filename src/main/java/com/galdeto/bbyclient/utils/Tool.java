/*
 * Static helpers used across the app: network checks, string and phone validation, package version
 * lookup, image URL rewriting for the object store, bitmap download, save, crop and screenshot, a
 * date taken from a server response header, list sizing, a slide animation, viewing-window checks
 * against TimeConsts.endTimeList, and a feedback request builder. Most methods treat null, blank
 * or the text "null" as empty through isEmptyOfString and return "" or null rather than throwing.
 * changeFastUrl and inverseChangeFastUrl share the FAST_URLS map, so the inverse only knows URLs
 * the first produced in this process. The network methods block and belong off the main thread.
 */
package com.galdeto.bbyclient.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.TimeConsts;
import com.galdeto.bbyclient.monitor.TimeEntity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Tool {

	/** 缩略图的OSS图片处理参数：正方形、长方形 */
	private static final String SMALL_STYLE = "@200w_200h_1e_1c";
	private static final String RECTANGLE_STYLE = "@300w_200h_1e_1c";

	/** OSS外网地址 http://桶名.oss-地域.aliyuncs.com */
	private static final Pattern OSS_HOST = Pattern.compile("^(https?://[^/.]+)\\.oss-[^/.]+\\.aliyuncs\\.com");
	/**
	 * Replaces the matched regional host suffix, while the scheme and bucket captured by OSS_HOST
	 * stay in front of it.
	 */
	private static final String FAST_HOST = ".oss-accelerate.aliyuncs.com";
	/** 加速地址 -> 原地址 */
	private static final Map<String, String> FAST_URLS = new HashMap<String, String>();

	/**
	 * 本地图片的显示设置
	 */
	public static DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.fails)
			.showImageForEmptyUri(R.drawable.fails)
			.showImageOnFail(R.drawable.fails)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * Always throws, so the class is only used through its static members.
	 */
	public Tool() {
		throw new AssertionError();
	}

	/**
	 * 是否连着网络
	 */
	public static boolean networkTest(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getSystemService may return null, so a missing manager counts as no network.
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		// isConnected needs an established connection, while NetworkFlag below uses isAvailable,
		// which is true once the network can be attempted.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络能否使用
	 */
	public static boolean NetworkFlag(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	/**
	 * null、空白或"null"（null拼接成的字符串）都算空
	 */
	public static boolean isEmptyOfString(String str) {
		// Trimming makes whitespace-only text empty; the "null" test is exact and case-sensitive,
		// so " null " and "NULL" are not empty.
		return str == null || str.trim().length() == 0 || str.equals("null");
	}

	/**
	 * null或"null"时返回""
	 */
	public static String getNoEmptyString(String str) {
		// Unlike isEmptyOfString, blank text is returned as it is.
		if (str == null || str.equals("null")) {
			return "";
		}
		return str;
	}

	/**
	 * 手机号：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobiles) {
		// The second digit must be 3 to 9, and the whole value exactly 11 digits, so a number
		// starting 12 fails.
		return mobiles != null && mobiles.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 座机号：区号(0开头3-4位，可带"-")加7-8位号码，区号可省
	 */
	public static boolean isZuoji(String phone) {
		// The optional area code is 0 plus 2 or 3 digits with an optional hyphen, followed by a 7
		// or 8 digit number; a 6 digit local number fails.
		return phone != null && phone.matches("^(0\\d{2,3}-?)?\\d{7,8}$");
	}

	public static String getVersionName(Context context) {
		try {
			// Flags 0 asks only for basic package info; on NameNotFoundException the method
			// returns "".
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static int getVersionCode(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			// Falls back to 0 when the package lookup fails.
			return info.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 由设备硬件信息得到的唯一标识，同一台设备每次相同
	 */
	public static String getDeviceInfoUnicode() {
		// The seven build strings are joined and hashed into the UUID's high bits and the serial's
		// hash into its low bits; String.valueOf turns a null serial into the text "null", and
		// both int hashes are widened to long.
		String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT + Build.HARDWARE;
		return new UUID(device.hashCode(), String.valueOf(Build.SERIAL).hashCode()).toString();
	}

	/**
	 * 缩略图地址：OSS地址 http://桶名.oss…/对象 换成图片服务 base(http://桶名.img)…/对象@参数，
	 * 其他地址原样返回；url为空时返回""
	 */
	public static String changeSmallImageUrl(String base, String url) {
		return changeImageUrl(base, url, SMALL_STYLE);
	}

	/**
	 * 同changeSmallImageUrl，长方形缩略图
	 */
	public static String changeRectangleSmallImageUrl(String base, String url) {
		return changeImageUrl(base, url, RECTANGLE_STYLE);
	}

	/**
	 * Works by string prefix, not by parsing: base must end in ".img", and the same base with
	 * ".img" swapped for ".oss" must begin the url; then the rest of url after that prefix is
	 * appended to base, followed by the style. Any other base or url leaves url unchanged.
	 */
	private static String changeImageUrl(String base, String url, String style) {
		if (isEmptyOfString(url)) {
			return "";
		}
		if (base.endsWith(".img")) {
			// Example: for a base ending "bucket.img" the prefix ends "bucket.oss", so a url
			// continuing "bucket.oss-region.aliyuncs.com/a.jpg" becomes
			// "bucket.img-region.aliyuncs.com/a.jpg" plus style.
			String ossPrefix = base.substring(0, base.length() - ".img".length()) + ".oss";
			if (url.startsWith(ossPrefix)) {
				return base + url.substring(ossPrefix.length()) + style;
			}
		}
		return url;
	}

	/**
	 * OSS地址换成传输加速地址，其他地址原样返回
	 */
	public static String changeFastUrl(String url) {
		if (url == null) {
			return null;
		}
		// The pattern is anchored with ^, so only URLs that begin with the scheme and a regional
		// OSS host match; group 1 is the scheme plus bucket.
		Matcher matcher = OSS_HOST.matcher(url);
		if (!matcher.find()) {
			return url;
		}
		// Example: scheme plus "bucket.oss-region.aliyuncs.com/x.jpg" becomes scheme plus
		// "bucket.oss-accelerate.aliyuncs.com/x.jpg", keeping everything after matcher.end().
		String fast = matcher.group(1) + FAST_HOST + url.substring(matcher.end());
		// Keyed by the exact result and never removed here, so every distinct converted URL stays
		// for the life of the process.
		FAST_URLS.put(fast, url);
		return fast;
	}

	/**
	 * changeFastUrl的逆操作
	 */
	public static String inverseChangeFastUrl(String url) {
		// Anything changeFastUrl did not produce in this process, null included, comes back
		// unchanged.
		String original = FAST_URLS.get(url);
		return original == null ? url : original;
	}

	/**
	 * 下载图片（需在工作线程调用），失败返回null
	 */
	public static Bitmap getBitmap(String url) {
		if (isEmptyOfString(url)) {
			return null;
		}
		HttpURLConnection conn = null;
		InputStream is = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read each time out after 10 s; a timeout is an IOException and gives
			// null.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			is = conn.getInputStream();
			// decodeStream returns null when the data is not an image, which the caller sees the
			// same as a failure.
			return BitmapFactory.decodeStream(is);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// The finally runs after the return value is computed, closing the stream and
			// releasing the connection on every path.
			IOUtil.closeQuietly(is);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * 图片按JPEG存到fullPath，返回路径，失败返回""
	 */
	public static String savePicToCache(Bitmap bitmap, String fullPath) {
		if (bitmap == null) {
			return "";
		}
		File file = new File(fullPath);
		// A bare file name has no parent, so no directory is created.
		if (file.getParentFile() != null) {
			PicLoadTask.createDir(file.getParentFile());
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// Quality 100 is the highest JPEG setting.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		} finally {
			IOUtil.closeQuietly(out);
		}
	}

	/**
	 * 地址最后一个"/"之后的文件名，没有时返回""
	 */
	public static String getNameByUrl(String url) {
		if (isEmptyOfString(url)) {
			return "";
		}
		return PicLoadTask.getName(url);
	}

	public static boolean isFileExit(String path) {
		// Blank, null or "null" paths count as missing without touching the file system.
		return !isEmptyOfString(path) && new File(path).exists();
	}

	public static void deletFileByPath(String path) {
		if (!isEmptyOfString(path)) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

	public static String getSDCardPath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	/**
	 * 居中裁成正方形并缩放到edgeLength×edgeLength
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (bitmap == null || edgeLength <= 0) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 短边缩到edgeLength，再从中间截取
		int longerEdge = edgeLength * Math.max(width, height) / Math.min(width, height);
		int scaledWidth = width > height ? longerEdge : edgeLength;
		int scaledHeight = width > height ? edgeLength : longerEdge;
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		// Example: 400×300 with edgeLength 150 gives longerEdge 150*400/300 = 200, so the bitmap
		// is scaled to 200×150 and the crop starts at x 25, y 0.
		int x = (scaledWidth - edgeLength) / 2;
		int y = (scaledHeight - edgeLength) / 2;
		return Bitmap.createBitmap(scaled, x, y, edgeLength, edgeLength);
	}

	/**
	 * 当前界面截图，同时存到 PicLoadTask.ROOT_PATH/screenshot.png；失败返回null
	 */
	public static Bitmap GetandSaveCurrentImage(Activity activity) {
		Bitmap bitmap;
		try {
			View decorView = activity.getWindow().getDecorView();
			// A decor view not yet laid out has width or height 0, which makes createBitmap throw;
			// the catch turns that into null.
			bitmap = Bitmap.createBitmap(decorView.getWidth(), decorView.getHeight(),
					Bitmap.Config.ARGB_8888);
			decorView.draw(new Canvas(bitmap));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		// The file is written only when PicLoadTask.Init succeeds and is overwritten on each call;
		// a failed write is only logged and the bitmap is still returned.
		if (PicLoadTask.Init(activity)) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(new File(PicLoadTask.ROOT_PATH, "screenshot.png"));
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.flush();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				IOUtil.closeQuietly(out);
			}
		}
		return bitmap;
	}

	/**
	 * 网络时间（新风数据服务器的日期，yyyy-MM-dd），取不到时用本机时间（需在工作线程调用）
	 */
	public static String getNetworkTime() {
		long time = 0;
		HttpURLConnection conn = null;
		try {
			// Only the response's Date header is used; the body is never read.
			conn = (HttpURLConnection) new URL(URLList.AIR).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			conn.connect();
			// getDate gives 0 when the header is missing, which, like a connection failure, falls
			// back to the device clock below.
			time = conn.getDate();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (time == 0) {
			time = System.currentTimeMillis();
		}
		// The date is formatted in the device's default time zone; the locale only fixes symbols
		// and digits.
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * text中的part显示为color色
	 */
	public static SpannableStringBuilder getFormatColorText(String text, String part, int color) {
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		// Only the first occurrence of part is coloured, and a null or absent part leaves the text
		// plain; the span end is exclusive, so start 2 with a 3 character part colours characters
		// 2 to 4.
		int start = part == null ? -1 : text.indexOf(part);
		if (start >= 0) {
			builder.setSpan(new ForegroundColorSpan(color), start, start + part.length(),
					Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * 服务器时间"2017-07-14T10:20:30.123"显示为"2017-07-14 10:20:30"
	 */
	public static String dealShowTime(String time) {
		if (isEmptyOfString(time)) {
			return "";
		}
		// Every "T" is replaced, and everything from the first dot on is dropped; a time without a
		// fraction keeps its seconds.
		String show = time.replace("T", " ");
		int dot = show.indexOf('.');
		return dot > 0 ? show.substring(0, dot) : show;
	}

	/**
	 * 支付方式：1为支付宝，2为微信
	 */
	public static String getShowMethod(String method) {
		// Any other code, null included, is returned as given.
		if ("1".equals(method)) {
			return "支付宝";
		} else if ("2".equals(method)) {
			return "微信";
		}
		return method;
	}

	/**
	 * ScrollView里的ListView：按所有行的高度设ListView的高度
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int totalHeight = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// A new row is built for each position because convertView is null, and measure(0, 0)
			// passes UNSPECIFIED for both axes, so each row reports its natural height.
			View item = adapter.getView(i, null, listView);
			item.measure(0, 0);
			totalHeight += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// Example: 3 rows of 100 px with a 2 px divider give 300 + 2*2 = 304 px.
		params.height = totalHeight + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}

	/**
	 * 平移动画，坐标以控件自身大小为单位（-1为上移一个自身高度）
	 */
	public static void translateAnimation(View view, float fromXDelta, float toXDelta,
			float fromYDelta, float toYDelta, long durationMillis) {
		// RELATIVE_TO_SELF scales each delta by the view's own width or height; fillAfter is not
		// set, so the view returns to its place when the animation ends.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
				Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta);
		animation.setDuration(durationMillis);
		view.startAnimation(animation);
	}

	/**
	 * 再过minute分钟时是否已不在任何一个可观看时间段（TimeConsts.endTimeList，"HH:mm"）内；
	 * 没有时间段时为false
	 */
	public static boolean isEndNow(int minute) {
		// An empty list means no windows are set up, which counts as not ended.
		if (TimeConsts.endTimeList.isEmpty()) {
			return false;
		}
		Calendar now = Calendar.getInstance();
		// Adding minutes rolls the Calendar past midnight, so 23:50 plus 15 becomes 00:05, which
		// is 5.
		now.add(Calendar.MINUTE, minute);
		int current = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
		for (TimeEntity entity : TimeConsts.endTimeList) {
			// Windows are half-open, so at exactly the end time a window no longer counts.
			// Example: at 21:50 with minute 15 the check uses 22:05 = 1325, outside 08:00 to 22:00
			// (480 to 1320), so true is returned unless another window contains it.
			if (current >= toMinutes(entity.getStartTime()) && current < toMinutes(entity.getEndTime())) {
				return false;
			}
		}
		return true;
	}

	private static int toMinutes(String time) {
		// Expects "HH:mm", so "08:30" gives 510; text without a colon or with non-digits throws.
		String[] parts = time.trim().split(":");
		return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
	}

	/**
	 * OSS上传出错时的问题反馈请求（与"问题反馈"的qa.aspx相同）
	 */
	public static RequestParams upLoadOSSError(Context context, String msg) {
		// The ids come from the "info" preferences and are sent as "" when absent.
		SharedPreferences sf = context.getSharedPreferences("info", Context.MODE_PRIVATE);
		// Only builds the request; the caller sends it.
		RequestParams params = new RequestParams(URLList.LOGIN_1 + ":8000/jk/qa.aspx");
		params.addParameter("xjid", sf.getString("xjid", ""));
		params.addParameter("xjflag", sf.getString("xjflag", ""));
		params.addParameter("sjxh", Build.MODEL + ", Android " + Build.VERSION.RELEASE);
		params.addParameter("bbh", getVersionName(context));
		params.addParameter("wtms", msg);
		return params;
	}
}
