/*
 * Downloads a URL into a file in the PicLoadTask.ROOT_PATH2 directory and returns its absolute
 * path, or "" on any failure. The call blocks on network I/O. The connection and both streams are
 * closed in every outcome.
 */
package com.galdeto.bbyclient.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件到广告缓存目录 PicLoadTask.ROOT_PATH2（需在工作线程调用）
 */
public class FileDown {

	public FileDown() {
		throw new AssertionError();
	}

	/**
	 * 下载成功返回本地路径，失败返回""并删除不完整的文件
	 */
	public static String download(String url, String fileName) {
		File file = new File(PicLoadTask.createDir(PicLoadTask.ROOT_PATH2), fileName);
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Allows up to 10 s to connect and 30 s between reads; a timeout surfaces as an
			// IOException.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(30 * 1000);
			// A non-200 response returns before the output file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			is = conn.getInputStream();
			fos = new FileOutputStream(file);
			byte[] buffer = new byte[8 * 1024];
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
			}
			fos.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			// The stream is closed before delete so the partial file can be removed. fos is then
			// set to null so finally does not close it a second time.
			IOUtil.closeQuietly(fos);
			fos = null;
			file.delete();
			return "";
		} finally {
			IOUtil.closeQuietly(is);
			IOUtil.closeQuietly(fos);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
