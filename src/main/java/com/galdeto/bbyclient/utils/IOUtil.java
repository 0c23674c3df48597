/*
 * Closes a stream if it is not null; an IOException from close is printed and not rethrown, so a
 * cleanup step in a finally block cannot replace the caller's result.
 */
package com.galdeto.bbyclient.utils;

import java.io.Closeable;
import java.io.IOException;

public class IOUtil {

	public IOUtil() {
		throw new AssertionError();
	}

	/**
	 * 关闭流，忽略null和关闭时的异常
	 */
	public static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
