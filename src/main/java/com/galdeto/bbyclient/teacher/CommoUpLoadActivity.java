/*
 * Lets a teacher enter a score, choose between adding and deducting it, write a reason and attach
 * at most one picture, then submits everything to `UP_URL`. The picture comes from the camera
 * (`onActivityResult`) or from the gallery (picked up through the shared `Bimp.drr` list in
 * `onResume`). `path` and `sdfDate` hold the chosen picture, and clearing them turns the submit
 * back into a plain POST. With a picture, a background thread uploads it through `UpOss`. It waits
 * for the upload and for `handler` to set `flagup`, and only then posts the score. Responses use
 * code 1, while upload-failure reports use code 10 and are ignored by the callbacks.
 */
package com.galdeto.bbyclient.teacher;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.picupload.GalleryActivity;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.utils.UpOss;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Map;

public class CommoUpLoadActivity extends BaseeActivity implements View.OnClickListener, NetworkInterface {


	private TextView tvAddScore;
	private TextView tvSubScore;
	/**
	 * When true the score is sent as typed; when false it is sent with a leading "-".
	 */
	private boolean isAdd = true;
	private ImageView subscore;
	private ImageView addScore;
	private CustomEditText tv_fenshu;
	private CustomEditText reson;
	/**
	 * Read from the launching intent in `setInit`; `maxpf` is also the hint of the score field and
	 * the cap applied while typing.
	 */
	private String xjid, maxpf, kpid, operid;
	private UPLoadingDialog dialog;
	private NetworkUtil networkUtil;
	/**
	 * Appended to `URLList.ROOT` when the score is submitted.
	 */
	private static final String UP_URL = ":8000/app/app/j_102_4.aspx";
	/**
	 * The date, as "yyyyMMdd", is sent as `filepath` and given to `UpOss` as the upload folder.
	 */
	private static SimpleDateFormat SDFYMD = new SimpleDateFormat("yyyyMMdd");
	/**
	 * "hh" is the 12-hour clock, so 14:03:07 formats as "020307". The result goes into the
	 * uploaded file name.
	 */
	private static SimpleDateFormat SDF = new SimpleDateFormat("hhmmss");
	private static SimpleDateFormat NSDF = new SimpleDateFormat("hhmmss");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Camera output file; it is saved in `onSaveInstanceState` so `onActivityResult` still reads
	 * the file the camera wrote if the activity was recreated meanwhile.
	 */
	private String url;
	/**
	 * Local file of the chosen picture; set to "" when the picture is deleted.
	 */
	private String path;
	private ImageView picter;
	/**
	 * Upload name, "bby" + time + `xjid` + ".jpg"; for example 14:03:07 with `xjid` "12" gives
	 * "bby02030712.jpg". Empty or null means no picture, which decides how the score is submitted.
	 */
	private String sdfDate;
	private ImageView addPic;
	private View add ;
	private boolean isImage;
	/**
	 * Set to true on the main thread by a `handler` message 100 carrying "success", then read and
	 * reset by the upload thread.
	 */
	private boolean flagup = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commo_up_load);
		dialog = new UPLoadingDialog(this, "正在上传");
		setInit();
		networkUtil = new NetworkUtil(this);
		// `SDPATH` ends with a separator, so the last character is dropped to name the directory;
		// `mkdir` creates only its last level.
		File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
		file.mkdir();
		url = Bimp.SDPATH + NSDF.format(System.currentTimeMillis()) + ".JPEG";
		if (savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("url", url);
	}

	private void setInit() {
		maxpf = getIntent().getStringExtra("maxpf");
		xjid = getIntent().getStringExtra("xjid");
		operid = getIntent().getStringExtra("operid");
		kpid = getIntent().getStringExtra("kpid");
		((TextView)findViewById(R.id.tv_allScore)).setText(maxpf+"分");
		((TextView)findViewById(R.id.activity_title)).setText(R.string.fenshubianji);
		findViewById(R.id.activity_title).setVisibility(View.VISIBLE);
		tv_fenshu = (CustomEditText)findViewById(R.id.tv_fengshu);
		tv_fenshu.setHint(maxpf);
		picter = (ImageView) findViewById(R.id.iv_picter);
		picter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(CommoUpLoadActivity.this);
				builder.setTitle("查看大图");
				View v = LayoutInflater.from(CommoUpLoadActivity.this).inflate(R.layout.dlg_view, null);
				ImageView iv = (ImageView)v.findViewById(R.id.bigPic);
				// Prefixing "file:/" turns the local path into a URI the image loader can open.
				imageLoader.displayImage("file:/"+new File(path), iv);
				builder.setView(v);
				builder.setNegativeButton(R.string.fanhui, null);
				builder.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface arg0, int arg1) {
						// Clearing `sdfDate` makes the next submit skip the upload; the long-press
						// dialog below does the same.
						path = "";
						sdfDate = null;
						picter.setVisibility(View.GONE);
						addPic.setVisibility(View.VISIBLE);
					}
				});
				builder.show();
			}
		});
		picter.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				final com.galdeto.bbyclient.view.AlertDialog dialog = new com.galdeto.bbyclient.view.AlertDialog(
						CommoUpLoadActivity.this);
				dialog.builder();
				dialog.setTitle("温馨提示");
				dialog.setMsg("您确定要删除吗？");
				dialog.setPositiveButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						path = "";
						sdfDate = null;
						picter.setVisibility(View.GONE);
						addPic.setVisibility(View.VISIBLE);
					}
				});
				dialog.setNegativeButton("保留", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				dialog.show();
				return true;
			}
		});
		tv_fenshu.setOnClickListener(this);
		tv_fenshu.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Keeps the caret at the end, including after the clamp below replaces the text.
				tv_fenshu.setSelection(s.length());
				// clamp the entered score to the maximum shown as hint
				if (!TextUtils.isEmpty(s.toString())){
					Integer score = Integer.valueOf(s.toString());
					Integer maxScore = Integer.valueOf(tv_fenshu.getHint().toString());
					// Example: hint "10", typing "15" resets the text to "10". That change runs
					// this listener again, and since 10 is not greater than 10 it stops there.
					if (score > maxScore)
						tv_fenshu.setText(tv_fenshu.getHint().toString());
				}
			}
		});
		
		reson = (CustomEditText) findViewById(R.id.tv_resean);
		findViewById(R.id.ll_addscore).setOnClickListener(this);
		addScore = (ImageView)findViewById(R.id.iv_addscore);
		tvAddScore = (TextView)findViewById(R.id.tv_addscore);
		subscore = (ImageView)findViewById(R.id.iv_subscore);
		tvSubScore = (TextView)findViewById(R.id.tv_subscore);
		add = findViewById(R.id.activity_add);
		findViewById(R.id.ll_subscore).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		add.setClickable(true);
		findViewById(R.id.activity_back).setOnClickListener(this);
		setScore(true);
		addPic = (ImageView)findViewById(R.id.iv_addpic);
		addPic.setOnClickListener(this);
		findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInputStyle(false);
			}
		});
	}
	
	/**
	 * True toggles the soft keyboard; false hides it from both the score and the reason field.
	 */
	private void setInputStyle(boolean showKeyBord){
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (showKeyBord)
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		else{
			imm.hideSoftInputFromWindow(reson.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(tv_fenshu.getWindowToken(), 0);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		File file = new File(Bimp.SDPATH);
		file.mkdir();
		// Each entry overwrites the previous picture, so only the last entry that loads stays. The
		// list is cleared afterwards so the same entries are not applied again on the next resume.
		for (int i = 0; i < Bimp.drr.size(); i++) {
			String Str = Bimp.drr.get(i);
			String sd_filename = Str.substring(Str.lastIndexOf("/") + 1, Str.lastIndexOf("."));
			try {
				Bitmap tempBmp = Bimp.revitionImageSize(Str);
				path = Str;
				sdfDate = "bby"+SDF.format(System.currentTimeMillis())+xjid+".jpg";
				picter.setImageBitmap(tempBmp);
				picter.setVisibility(View.VISIBLE);
				addPic.setVisibility(View.GONE);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Bimp.drr.clear();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// `Bimp` lists are static and shared, so they are emptied here, and pending messages are
		// dropped so the handler does not touch this screen's views after it is destroyed.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		handler.removeCallbacksAndMessages(null);
	}
	
	private void setScore(boolean isAdd){
		this.isAdd = isAdd;
		if (isAdd){
			addScore.setImageResource(R.drawable.md_2);
			subscore.setImageResource(R.drawable.md_1);
			tvAddScore.setTextColor(Color.BLUE);
			tvSubScore.setTextColor(Color.BLACK);
		}else{
			subscore.setImageResource(R.drawable.md_2);
			addScore.setImageResource(R.drawable.md_1);
			tvSubScore.setTextColor(Color.BLUE);
			tvAddScore.setTextColor(Color.BLACK);
		}
		setInputStyle(false);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.activity_back:
			setInputStyle(false);
			finish();
			// `finish()` only schedules closing, so this method goes on to delete every file in
			// the picture directory, including camera shots.
			File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
			File[] files = file.listFiles();
			for (File file2 : files)
				file2.delete();
			break;
		case R.id.activity_add:
			setInputStyle(false);
			final String score = tv_fenshu.getText().toString();
			String memo = reson.getText().toString();
			// Only the score is required; an empty reason is sent as is.
			if (TextUtils.isEmpty(score)){
				Toast.popupToast(this, "请填写分数");
				return;
			}
			// Example: "5" while deducting is sent as "-5".
			final String fenshu = isAdd?score:"-"+score;
			dialog.show();
			// Stops a second submit while this one runs; it is enabled again by any `handler`
			// message, a failed save, or a request error.
			add.setClickable(false);
			final RequestParams params = new RequestParams(URLList.ROOT+UP_URL);
			params.addParameter("xjid", xjid);
			params.addParameter("operid", operid);
			params.addParameter("kpid", kpid);
			params.addParameter("pf", fenshu);
			params.addParameter("memo", memo);
			
			if (TextUtils.isEmpty(sdfDate)){
				networkUtil.requestDataByPost(1, params);
			}else {
				// upload the picture to OSS first, then submit the score
				new Thread(){
					@Override
					public void run() {
						super.run();
						String picId = SDFYMD.format(System.currentTimeMillis());
						// The picture fields are added to `params` only on this path, before the
						// final POST.
						params.addParameter("imgurl", sdfDate);
						params.addParameter("filepath", picId);
						// Receives the handler so the upload can post its result messages, plus
						// the date folder, the upload name and the local file.
						OSSAsyncTask bucqt = UpOss.setUP(handler, getApplicationContext(),
								"bucqt", SDFYMD.format(System.currentTimeMillis()), sdfDate, path);
						bucqt.waitUntilFinished();
						try {
							// Waits until the main-thread handler has processed the "success"
							// message that sets flagup before it is checked.
							UpOss.awaitHandled(handler);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// Without the "success" message, a report is posted under code 10 and
						// message 1 shows the failure toast and closes the dialog.
						if (!flagup){
							Log.i("jygyuptest", "false scsb");
							networkUtil.requestDataByPost(10, Tool.upLoadOSSError(CommoUpLoadActivity.this,"教师考评图片未上传完整"));
							handler.sendEmptyMessageAtTime(1, 100);
						}else {
							// Reset so the next submit again waits for its own "success" message.
							flagup = false;
							boolean isFalse = false;
							try {
								OSSResult upResult = bucqt.getResult();
								// Any status other than 200, or a client or service exception,
								// counts as a failed upload.
								if (upResult.getStatusCode() != 200){
									isFalse = true;
									networkUtil.requestDataByPost(10, Tool.upLoadOSSError(CommoUpLoadActivity.this,"教师考评图片上传有错，返回结果值："+upResult.getStatusCode()));
								}
							} catch (ClientException e) {
								isFalse = true;
								networkUtil.requestDataByPost(10, Tool.upLoadOSSError(CommoUpLoadActivity.this,"教师考评客户端发生了错误"));
								e.printStackTrace();
							} catch (ServiceException e) {
								isFalse = true;
								networkUtil.requestDataByPost(10, Tool.upLoadOSSError(CommoUpLoadActivity.this,"教师考评阿里云服务器发生了错误"));
								e.printStackTrace();
							}
							// The score is posted only when the upload raised no error and the
							// task reports completion. The reply then arrives in `onDataReceived`
							// with code 1.
							if (!isFalse && bucqt.isCompleted()){
								networkUtil.requestDataByPost(1, params);
							}else{
								handler.sendEmptyMessageAtTime(1, 100);
								networkUtil.requestDataByPost(10, Tool.upLoadOSSError(CommoUpLoadActivity.this,"教师考评图片未上传成功"));
							}	
						}
					}
				}.start();
			}
			break;
		case R.id.ll_addscore://加分
			setScore(true);
			break;
		case R.id.ll_subscore://扣分
			setScore(false);
			break;
		case R.id.iv_addpic://添加图片
			// The popup shows itself from its constructor, so the object is not kept.
			new PopupWindows(this, addPic);
			setInputStyle(false);
			break;
		case R.id.tv_fengshu:
			// Tapping an empty score field fills in "0".
			if (TextUtils.isEmpty(tv_fenshu.getText().toString()))
				tv_fenshu.setText("0");
			break;
		case R.id.iv_qiehuan:
			if (isImage){
				setInputStyle(false);
				isImage = false;
			}else{
				setInputStyle(true);
			}
			break;
		}
	}
	
	// 拍照成功判断
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Code 1 is the camera capture started from the popup; the picture is read from `url`,
			// where the camera was told to write it.
			switch (requestCode) {
			case 1:
				if (Activity.RESULT_OK == resultCode) {
					try {
						Bitmap tempBmp = Bimp.revitionImageSize(url);
						path = url;
						// Same naming as in `onResume`, so a camera shot replaces any picture
						// chosen earlier.
						sdfDate = "bby"+SDF.format(System.currentTimeMillis())+xjid+".jpg";
						picter.setImageBitmap(tempBmp);
						picter.setVisibility(View.VISIBLE);
						addPic.setVisibility(View.GONE);
					} catch (IOException e) {
					}
				}
				break;
			}
		}
		
	/**
	 * Full-screen popup anchored at the bottom with camera, gallery and cancel buttons; releasing
	 * a touch above the `ll_popup` panel closes it.
	 */
	public class PopupWindows extends PopupWindow {
		public PopupWindows(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			LinearLayout ll_popup = (LinearLayout)view.findViewById(R.id.ll_popup);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button)view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Each camera launch gets a new file named by the current millisecond, and its
					// file URI is passed as `EXTRA_OUTPUT`.
					url = Bimp.SDPATH + System.currentTimeMillis() + ".jpg";
					File filea = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
					filea.mkdir();
					File out = new File(url);
					Uri uri = Uri.fromFile(out);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
					startActivityForResult(intent, 1);
					dismiss();
				}
			});
			bt2.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(CommoUpLoadActivity.this, GalleryActivity.class);
					// No result is requested here; `onResume` applies whatever `Bimp.drr` holds
					// when this screen returns.
					intent.putExtra("maxCount", 1);
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			view.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int height = ll_popup.getTop();
					int y=(int) event.getY();
					if(event.getAction()==MotionEvent.ACTION_UP){
						if(y<height){
							dismiss();
						}
					}				
					// Returns true so every touch on the popup is consumed, not only the ones that
					// close it.
					return true;
				}
			});
		}
	}

	@Override
	public void onDataReceived(int reqcode, Map<String, Object> json) {
		// Code 10 marks upload-failure reports, so their replies must not show a toast or close
		// the screen.
		if (reqcode == 10){
			return;
		}
		Log.i(json.toString());
		// A "Result" of "1" means saved; anything else keeps the screen open and allows another
		// submit.
		if (!"1".equals(json.get("Result"))) {
			Toast.popupToast(this, "保存失败");
			dialog.dismiss();
			add.setClickable(true);
			return;
		}
		Toast.popupToast(this, "保存成功");
		// After a successful save, the local picture files are deleted as well.
		finish();
		dialog.dismiss();
		File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
		File[] files = file.listFiles();
		for (File file2 : files)
			file2.delete();
	}

	@Override
	public void onErrorOccured(int reqcode, String errmsg) {
		if (reqcode == 10){
			return;
		}
		Toast.popupToast(this, errmsg);
		dialog.dismiss();
		add.setClickable(true);
	}
	
	/**
	 * Created on the main thread, so its messages run there. Message 1 shows the failure toast,
	 * and message 100 with "success" sets `flagup`. Every message re-enables the submit button.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		
		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 1){
				Toast.popupToast(CommoUpLoadActivity.this, "上传失败，请稍后重试");
				dialog.dismiss();
			}else if (msg.what == 100 & (msg.obj.equals("success"))){
				Log.i("jygyuptest", "message.what:"+msg.what+"-----message.obj"+msg.obj);
				flagup = true;
			}
			add.setClickable(true);
			return true;
		}
	});
}
