/*
 * Uploads local files to Alibaba Cloud OSS through one client that all calls share. Both setUP
 * overloads build a put request and pass it to the client from getOss, which builds that client on
 * first use and again whenever URLList.ROOT changes. A successful upload posts message 100 to the
 * caller's handler when one is given. awaitHandled lets a caller block until that handler's thread
 * has processed everything sent to it earlier.
 */
package com.galdeto.bbyclient.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSPlainTextAKSKCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.concurrent.CountDownLatch;

/**
 * 阿里云OSS上传：本地文件传到 bucket 的 "日期目录/文件名"。
 * 对象存储在应用服务器（URLList.ROOT）的8000端口
 */
public class UpOss {

	private static final String ACCESS_KEY_ID = "YOUR_OSS_ACCESS_KEY_ID";
	private static final String ACCESS_KEY_SECRET = "YOUR_OSS_ACCESS_KEY_SECRET";

	/**
	 * Only the synchronized getOss reads or writes these two, and it sets them together, so
	 * ossEndpoint names the endpoint oss was built for.
	 */
	private static OSS oss;
	private static String ossEndpoint;

	public UpOss() {
		throw new AssertionError();
	}

	/**
	 * 异步上传，返回任务（可waitUntilFinished）。成功后给handler发 what=100、obj="success"；失败不发消息
	 */
	public static OSSAsyncTask setUP(final Handler handler, Context context, String bucket,
			String dateDir, String objectName, String localFile) {
		// The key joins the two parts with a slash: dateDir "d1" and objectName "a.png" give
		// "d1/a.png" in the bucket.
		PutObjectRequest put = new PutObjectRequest(bucket, dateDir + "/" + objectName, localFile);
		return getOss(context).asyncPutObject(put,
				new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
					@Override
					public void onSuccess(PutObjectRequest request, PutObjectResult result) {
						Log.i("UpOss", "success: " + request.getObjectKey());
						// The five-argument overload passes a null handler, so for those uploads
						// success is only logged.
						if (handler != null) {
							Message msg = handler.obtainMessage(100, "success");
							handler.sendMessage(msg);
						}
					}

					@Override
					public void onFailure(PutObjectRequest request, ClientException clientException,
							ServiceException serviceException) {
						// No message is sent on failure, so a handler waiting for 100 never hears
						// of this upload; only the returned task shows the outcome.
						Log.e("UpOss", "fail: " + request.getObjectKey() + " " + clientException
								+ " " + serviceException);
					}
				});
	}

	/**
	 * 不需要结果通知的上传
	 */
	public static OSSAsyncTask setUP(Context context, String bucket, String dateDir,
			String objectName, String localFile) {
		return setUP(null, context, bucket, dateDir, objectName, localFile);
	}

	/**
	 * 等主线程处理完此前发给handler的消息后返回；上传成功的100在waitUntilFinished返回前已发出
	 */
	public static void awaitHandled(Handler handler) throws InterruptedException {
		// The runnable queues behind the messages sent to the handler before it without delay, so
		// the latch opens only after they are handled. Called on the handler's own thread, this
		// would wait forever, because the runnable could never run.
		final CountDownLatch handled = new CountDownLatch(1);
		handler.post(new Runnable() {
			@Override
			public void run() {
				handled.countDown();
			}
		});
		handled.await();
	}

	private static synchronized OSS getOss(Context context) {
		String endpoint = URLList.ROOT + ":8000";
		// A changed URLList.ROOT gives a different endpoint string, which fails the equals check
		// and rebuilds the client.
		if (oss == null || !endpoint.equals(ossEndpoint)) {
			OSSCredentialProvider provider = new OSSPlainTextAKSKCredentialProvider(
					ACCESS_KEY_ID, ACCESS_KEY_SECRET);
			ClientConfiguration conf = new ClientConfiguration();
			conf.setConnectionTimeout(15 * 1000);
			conf.setSocketTimeout(15 * 1000);
			// The cached client gets the application context rather than the caller's context.
			oss = new OSSClient(context.getApplicationContext(), endpoint, provider, conf);
			ossEndpoint = endpoint;
		}
		return oss;
	}
}
