/*
 * Collects a title, a content text, two checkbox choices and a comma-separated depid list, checks
 * them and posts them to the server. onCreate reads xjid, depid and isall from the launching
 * Intent and shows how many depid entries are selected. Only when isall equals "yes" can the label
 * be tapped to open CheckPartActivity, whose result replaces depid in onActivityResult. The add
 * button builds the POST parameters, shows the upload dialog and sends request 1. On success the
 * server's message is toasted and the screen closes; on error the dialog is dismissed and the
 * error is toasted.
 */
package com.galdeto.bbyclient.campusboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;

import java.io.Serializable;
import java.util.Map;

public class YuanUPActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface {
	/**
	 * The %d is filled with the number of comma-separated entries in depid, e.g. "a,b,c" gives 3
	 * and an empty depid gives 0.
	 */
	private static final String choseYuan = "选择分园(已选择%d个分园)";
	private static final String UPL = ":8000/app/app/j_107_2.aspx";
	private NetworkUtil networkUtil;
	private UPLoadingDialog dialog;
	private String xjid;
	private TextView tvChose;
	private CheckBox chjia;
	private CheckBox chjiao;
	private EditText etTitle, etContent;
	private String flag;
	private String depid;
	private Serializable isall;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuan_up);
		networkUtil = new NetworkUtil(this);
		dialog = new UPLoadingDialog(this, "正在上传");
		xjid = getIntent().getStringExtra("xjid");
		depid = getIntent().getStringExtra("depid");
		tvChose = (TextView) findViewById(R.id.tvChose);
		if (TextUtils.isEmpty(depid)) {
			tvChose.setText(String.format(choseYuan, 0));
		} else {
			// String.split drops trailing empty strings, so "a,b," still counts as 2.
			String[] split = depid.split(",");
			tvChose.setText(String.format(choseYuan, split.length));
		}
		isall = getIntent().getSerializableExtra("isall");
		// Any isall value other than "yes" leaves the label unclickable, so depid keeps whatever
		// the Intent supplied.
		if (isall.equals("yes")) {
			tvChose.setClickable(true);
			tvChose.setOnClickListener(this);
		} else {
			tvChose.setClickable(false);
		}
		findViewById(R.id.activity_add).setOnClickListener(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etContent = (EditText) findViewById(R.id.etContent);
		chjia = (CheckBox) findViewById(R.id.chjia);
		chjiao = (CheckBox) findViewById(R.id.chjiao);
		chjia.setOnClickListener(this);
		chjiao.setOnClickListener(this);
		findViewById(R.id.main).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden for both text fields on every click, before the click is
		// dispatched below.
		InputMethodManager im = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(etTitle.getWindowToken(), 0);
		im.hideSoftInputFromWindow(etContent.getWindowToken(), 0);
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:
			// Encodes the checkbox pair: both checked gives "3", only chjia gives "1", only chjiao
			// gives "2", and neither gives "", which the check further down rejects.
			if (chjia.isChecked() && chjiao.isChecked()) {
				flag = "3";
			} else if (chjia.isChecked()) {
				flag = "1";
			} else if (chjiao.isChecked()) {
				flag = "2";
			} else {
				flag = "";
			}
			String title = etTitle.getText().toString().trim();
			String content = etContent.getText().toString().trim();
			// A request is blocked only when both are empty; a title alone or a content alone is
			// enough.
			if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content)) {
				Toast.popupToast(this, "内容和题目，最少填选择一项");
				break;
			}
			if (TextUtils.isEmpty(flag)) {
				Toast.popupToast(this, "请选择要发布的人群");
				break;
			}
			if (TextUtils.isEmpty(depid)) {
				Toast.popupToast(this, "请选择要发布的园");
				break;
			}

			// Parameters are sent only after all three checks pass; each failed check toasts and
			// leaves via break.
			RequestParams params = new RequestParams(URLList.ROOT + UPL);
			params.addParameter("Czflag", "1");
			params.addParameter("xjid", xjid);
			params.addParameter("id", "0");
			// A trailing comma is appended, so a selection "a,b" is sent as "a,b,".
			params.addParameter("depid", depid + ",");
			params.addParameter("flag", flag);
			params.addParameter("title", title);
			params.addParameter("content", content);
			// The dialog stays up until onDataReceived or onErrorOccured dismisses it.
			dialog.show();
			networkUtil.requestDataByPost(1, params);
			Log.i(params.getParameterMap().toString());
			break;
		case R.id.tvChose:
			Intent intent = new Intent(this, CheckPartActivity.class);
			intent.putExtra("xjid", xjid);
			intent.putExtra("depid", depid);
			// Request code 1 here is matched in onActivityResult.
			startActivityForResult(intent, 1);
			break;
		default:
			break;

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only resultCode 1 is accepted; a cancelled picker returns 0 and leaves depid and the
		// label unchanged.
		if (requestCode == 1 && resultCode == 1) {
			// The returned value replaces the whole selection; if it is empty, the label shows 0
			// and the add button's depid check blocks sending.
			depid = data.getStringExtra("depid");
			if (TextUtils.isEmpty(depid)) {
				tvChose.setText(String.format(choseYuan, 0));
			} else {
				String[] split = depid.split(",");
				tvChose.setText(String.format(choseYuan, split.length));
			}
			Log.i(depid);
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Shows the "message" value from the response and closes the screen, whatever request code
		// arrived.
		Toast.popupToast(this, (String) data.get("message"));
		finish();
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
	}
}
