/*
 * Shows the update note passed as memo, asks for storage access, downloads the installer to a
 * fixed file on external storage and then opens the system installer. download runs on a worker
 * thread and reports only through handler messages, so all view changes and the install happen on
 * the main thread. A refused permission, a non-200 reply or any IO error ends the screen with a
 * toast.
 */
package com.galdeto.bbyclient.update;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.galdeto.bbyclient.BasePermissionActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：显示更新说明(memo)，取得存储权限后下载安装包到 SD卡/updata.apk（SplashActivity 下次启动时删除），
 * 下载完打开系统安装界面。
 * 登录页也会打开（强制更新），所以不继承 BaseActivity/BaseeActivity（它们在未登录时会跳回 HCActivity）
 */
public class UpDataActivity extends BasePermissionActivity {

	/**
	 * 安装包地址，与版本检查(jk/update_a.aspx)同一台服务器
	 */
	private static final String APK_URL = URLList.LOGIN_1 + ":8000/jk/updata.apk";

	private ProgressBar pbUpdate;
	private TextView tvProgress;
	/**
	 * The one path that download writes, deletes on failure and install hands to the system.
	 */
	private File apkFile;

	/**
	 * 1 下载进度(arg1 百分比)，2 下载完成，3 下载失败
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Runs on the main thread, because the Handler was made there without an explicit
			// Looper; that is what lets the worker thread post progress.
			switch (msg.what) {
				case 1:
					pbUpdate.setProgress(msg.arg1);
					tvProgress.setText("正在下载 " + msg.arg1 + "%");
					break;
				case 2:
					tvProgress.setText("下载完成");
					// The installer is started before finish; NEW_TASK lets it run apart from this
					// closing screen.
					install();
					finish();
					break;
				case 3:
					Toast.popupToast(UpDataActivity.this, "下载失败，请稍后再试");
					finish();
					break;
			}
			return true;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_updata);
		((TextView) findViewById(R.id.tv_memo)).setText(getIntent().getStringExtra("memo"));
		pbUpdate = (ProgressBar) findViewById(R.id.pb_update);
		tvProgress = (TextView) findViewById(R.id.tv_progress);
		// 返回
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Fixed name, so each download overwrites the previous file.
		apkFile = new File(Environment.getExternalStorageDirectory(), "updata.apk");
		// download starts only from the granted callback, never before storage access is given.
		showExternalStorageWithCheck(new CheckPermissionCallBack() {
			@Override
			public void onGetPermission() {
				download();
			}

			@Override
			public void onRefusePermission() {
				Toast.popupToast(UpDataActivity.this, "需要存储权限才能下载更新");
				finish();
			}
		});
	}

	/**
	 * 子线程下载，进度交给 handler
	 */
	private void download() {
		tvProgress.setText("正在下载 0%");
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					conn = (HttpURLConnection) new URL(APK_URL).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					// Any status other than 200 becomes an IOException and takes the same cleanup
					// path as a network failure.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new IOException("HTTP " + conn.getResponseCode());
					}
					// -1 when the server sends no length; then no progress messages go out and the
					// bar stays at 0 until completion.
					int length = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(apkFile);
					byte[] buffer = new byte[8192];
					int count = 0;
					int percent = -1;
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
						count += len;
						// The long multiply keeps count*100 from overflowing int past about 21 MB;
						// a message goes only when the whole percent changes, e.g. 5,000,000 of
						// 20,000,000 bytes → 25.
						if (length > 0 && count * 100L / length != percent) {
							percent = (int) (count * 100L / length);
							handler.obtainMessage(1, percent, 0).sendToTarget();
						}
					}
					out.flush();
					handler.sendEmptyMessage(2);
				} catch (IOException e) {
					e.printStackTrace();
					// The partial file is removed so no broken installer is left at that path.
					apkFile.delete();
					handler.sendEmptyMessage(3);
				} finally {
					// Close errors are only logged; the connection is always disconnected
					// afterwards.
					try {
						if (out != null) out.close();
						if (in != null) in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					if (conn != null) conn.disconnect();
				}
			}
		}).start();
	}

	/**
	 * 打开系统安装界面
	 */
	private void install() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The package-archive MIME type makes the system route the file to its installer.
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}
}
