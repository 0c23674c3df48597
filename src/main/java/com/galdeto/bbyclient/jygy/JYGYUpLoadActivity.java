/*
 * Composes a post with a title and a body that can hold expressions, attaches up to nine photos or
 * one video with its cover image, and uploads the media to OSS before sending the form to a server
 * page. onCreate reads intent extras and the "info" preferences and wires the views. Photo and
 * video buttons go through the permission callback userAgreed, which opens a popup that starts
 * capture or picker activities. Their results come back through onActivityResult or through the
 * shared Bimp.drr list in onResume, and end up in the static UpPath.imagsList, which PicterAdapter
 * displays. Saving runs setUpLoad on a worker thread that uploads files one at a time,
 * synchronising with the main-thread handler through flagup, then posts one request per class; the
 * NetworkUtil callbacks close the screen.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.OSSResult;
import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.IUserPermission;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.imagepager.PvwImageActivity;
import com.galdeto.bbyclient.picupload.Bimp;
import com.galdeto.bbyclient.picupload.GalleryActivity;
import com.galdeto.bbyclient.picupload.GalleryVideoActivity;
import com.galdeto.bbyclient.picupload.UpPath;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.ISRefresh;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.PhotoRorate;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.utils.UpOss;
import com.galdeto.bbyclient.videorecoder.FFmpegRecorderActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zhy.android.percent.support.PercentLinearLayout;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Listens for its own clicks, grid item clicks, network callbacks, layout changes (used to detect
 * the soft keyboard) and the permission grant that opens the media popups.
 */
public class JYGYUpLoadActivity extends BaseeActivity implements OnClickListener, OnItemClickListener,
		OnItemLongClickListener, NetworkInterface, OnLayoutChangeListener,IUserPermission{
	private String title;
	private String content;
	private String replyflag;
	/**
	 * Never reassigned in this class, so every request sends an empty typeflag.
	 */
	private String typeflag = "";
	private String xjid;
	private String xjflag;
	/**
	 * Gives an eight-digit day stamp; the same format names the OSS folder for each upload and is
	 * sent as "filepath", so the server can find the files under that day.
	 */
	private static SimpleDateFormat SDF = new SimpleDateFormat("yyyyMMdd");
	/**
	 * Sent unchanged as "movtype" in every request.
	 */
	private String movtype = "A";
	private PicterAdapter adapter;
	private UPLoadingDialog dialog;
	private UPLoadingDialog dialog2;
	private CustomEditText tv_title;
	private CustomEditText tv_content;
	private TextView tv_acceptperson;
	private PercentLinearLayout ll_acceptperson;
	private View ll_video;
	private ViewPager pager;
	private View rl_input;

	private NetworkUtil networkUtil;
	private String artid;
	private GridView gvPhoto;
	private boolean isDel = false;
	/**
	 * Target class ids. It starts with the intent's classid so a post can go out without opening
	 * the picker, and the picker result replaces it; setUpLoad does nothing while it is empty.
	 */
	private List<String> depidList = new ArrayList<String>();
	/**
	 * Selected student ids across all classes; when empty, the post goes to whole classes with
	 * xsids "0".
	 */
	private List<String> stuList = new ArrayList<String>();
	private List<String> stuNameList = new ArrayList<String>();
	private String depid;
	private String format;
	private VideoView mVideoView;
	private ImageView videoPlay;
	private String shenFen;
	/**
	 * Maps each class id to the selected students who belong to that class; it is rebuilt in
	 * onActivityResult and read per class in setUpLoad.
	 */
	private Map<String, List<String>> listMap = new HashMap<String, List<String>>();
	/**
	 * Filled by the upload thread with the uploaded object names in order, then padded with empty
	 * strings to exactly nine entries, which become imgurl1 to imgurl9.
	 */
	private List<String> uplist = new ArrayList<String>();
	private static final String IMAGES = "images";
	private static final String IMAGE_POSITION = "image_index";
	private static final String DESCRPTION = "descrs";
	/**
	 * Rotation in degrees for each image position, returned by the preview activity and applied by
	 * PicterAdapter only to positions inside the array.
	 */
	private int[] rations;
	private View photo;
	private View luxiang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jygyup_load);
		// The selection and image lists are static and shared, so they are cleared first to start
		// each compose session empty.
		ChoseClass.clean();
		UpPath.clean();
		SharedPreferences info = getSharedPreferences("info", 0);
		shenFen = info.getString("shenfen", "");
		Log.i("jygyupload", "shenFen:" + shenFen);
		depid = getIntent().getStringExtra("depid");
		format = getIntent().getStringExtra("format");
		String classid = getIntent().getStringExtra("classid");
		depidList.add(classid);
		artid = getIntent().getStringExtra("artid");
		networkUtil = new NetworkUtil(this);
		dialog = new UPLoadingDialog(this, "正在上传,请稍后...");
		dialog2 = new UPLoadingDialog(this, "正在处理图片...");
		// setEmojo has to run before setInit, because setInit calls inputVisible, which needs
		// rl_input, and the focus listeners it installs write to pager.
		choseClass();
		setEmojo();
		setInit();
		// An empty artid means a new post: replyflag "0" with the title and the video button
		// shown. Otherwise it is a reply with replyflag "1" and a hidden title, which also makes
		// setUpLoad skip the title check.
		if (TextUtils.isEmpty(artid)) {
			replyflag = "0";
			artid = "";
			findViewById(R.id.tv_title).setVisibility(View.VISIBLE);
			luxiang.setVisibility(View.VISIBLE);
		} else {
			replyflag = "1";
			findViewById(R.id.tv_title).setVisibility(View.GONE);
			luxiang.setVisibility(View.GONE);
		}
		info = getSharedPreferences("info", 0);
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");
		// Without a format extra the class picker is hidden, even if choseClass showed it.
		if (TextUtils.isEmpty(format)) {
			findViewById(R.id.iv_choseclass).setVisibility(View.INVISIBLE);
		}

		setInit();
		// Touching the page background hides the keyboard; returning true consumes the touch.
		findViewById(R.id.main).setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				setInputStyle(false);
				return true;
			}
		});
		// Lets onLayoutChange see the root shrink and grow as the keyboard opens and closes.
		findViewById(R.id.main).addOnLayoutChangeListener(this);
		setIUserPermission(this);

	}

	/**
	 * Hides the class picker when "shenfen" is "1". Clicking it opens CheckStudentActivity with
	 * the current classes and students under request code 1; onActivityResult handles its answer
	 * as result code 1.
	 */
	private void choseClass() {
		SharedPreferences info = getSharedPreferences("info", 0);
		String shefen = info.getString("shenfen", "");
		if (shefen.equals("1")) {
			findViewById(R.id.iv_choseclass).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.iv_choseclass).setVisibility(View.VISIBLE);
		}
		findViewById(R.id.iv_choseclass).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(JYGYUpLoadActivity.this, CheckStudentActivity.class);
				// These casts hold because the fields are created as ArrayList.
				intent.putStringArrayListExtra("depid", (ArrayList<String>) depidList);
				intent.putStringArrayListExtra("stu", (ArrayList<String>) stuList);
				intent.putStringArrayListExtra("stuname", (ArrayList<String>) stuNameList);
				intent.putExtra("depidd", depid);
				startActivityForResult(intent, 1);

			}
		});
	}

	/**
	 * 输入表情的时候设置隐藏键盘与显示表情键盘，
	 * 
	 * @param ialog
	 *            true 显示键盘， false隐藏键盘
	 */
	private void setInputStyle(boolean ialog) {
		// true toggles the keyboard; false hides it from both edit fields, so it works whichever
		// one has focus.
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (ialog) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(tv_title.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(tv_content.getWindowToken(), 0);
		}
	}

	/**
	 * 设置表情输入
	 */
	private void inputVisible(boolean visible) {
		if (visible) {
			rl_input.setVisibility(View.VISIBLE);
		} else {
			rl_input.setVisibility(View.GONE);
		}
	}

	/**
	 * 表情输入是否可见
	 */
	private boolean isInputVisible() {
		return rl_input.getVisibility() == View.VISIBLE ? true : false;
	}

	/**
	 * The pager's tag holds the EditText that receives expressions. It defaults to the title,
	 * which refuses them, so the panel opens only after the body has received focus.
	 */
	private void setEmojo() {
		rl_input = findViewById(R.id.rl_input);
		findViewById(R.id.iv_qiehuan).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pager.getTag() == null) {
					pager.setTag(findViewById(R.id.tv_title));
				}
				if (((EditText) pager.getTag()).getId() == R.id.tv_title) {
					Toast.popupToast(JYGYUpLoadActivity.this, "题目不允许输入表情");
				} else {
					// The expression panel and the keyboard are switched in opposite directions,
					// so only one of them is up at a time.
					if (isInputVisible()) {
						inputVisible(false);
						setInputStyle(true);
					} else {
						inputVisible(true);
						setInputStyle(false);
					}
				}
			}
		});
		pager = (ViewPager) findViewById(R.id.pager);
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(), this, pager, 0,
				new EmjioFragment.EditTextInput() {

					@Override
					public void input(String ss, ViewPager pager) {
						// The chosen expression text is converted to its spanned form and inserted
						// at the cursor of whichever field last took focus.
						EditText editText = (EditText) pager.getTag();
						if (editText != null) {
							editText.getText().insert(editText.getSelectionStart(),
									ExpressionTool.parseFaceByText(JYGYUpLoadActivity.this, ss));
						}
					}
				});
		pager.setAdapter(adapter);
		// Adds one radio button per page and uses the page index as its id, so a button click can
		// move to page v.getId() and a page change can check the button with that same id.
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.emjio_radiobutton, null);
			radioButton.setId(i);
			radioButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(v.getId());
				}
			});
			radioGroup.addView(radioButton);
			radioGroup.check(0);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {// 页面选择响应函数
				radioGroup.check(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {// 滑动中。。。。

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {// 滑动状态改变

			}
		});
	}

	/**
	 * 设置输入框点击焦点,是否显示表情
	 * 
	 * @param view
	 */
	private void setOnclick(EditText view) {
		// While a finger is down on the field, the parent is told not to intercept, so dragging
		// scrolls the text instead of the surrounding layout; ACTION_UP releases this. Returning
		// false leaves normal EditText handling in place.
		view.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				view.getParent().requestDisallowInterceptTouchEvent(true);
				switch (motionEvent.getAction() & MotionEvent.ACTION_MASK) {
				case MotionEvent.ACTION_UP:
					view.getParent().requestDisallowInterceptTouchEvent(false);
					break;
				}
				return false;
			}
		});
		view.setOnFocusChangeListener(new android.view.View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View view, boolean isfocus) {
				// Only a gained focus retargets expression input, but any focus change closes the
				// expression panel.
				if (isfocus) {
					pager.setTag(view);
				}
				inputVisible(false);
			}
		});
		view.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				inputVisible(false);
			}
		});
	}

	private void setInit() {
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.tv_save).setOnClickListener(this);

		luxiang = findViewById(R.id.iv_luxiang);
		findViewById(R.id.iv_luxiang).setOnClickListener(this);
		photo = findViewById(R.id.iv_photo);
		findViewById(R.id.iv_photo).setOnClickListener(this);
		tv_title = (CustomEditText) findViewById(R.id.tv_title);
		tv_content = (CustomEditText) findViewById(R.id.tv_content);
		tv_acceptperson = (TextView) findViewById(R.id.tv_acceptperson);
		ll_acceptperson = (PercentLinearLayout) findViewById(R.id.ll_acceptperson);

		new TextNum(tv_title, 20, JYGYUpLoadActivity.this);
		new TextNum(tv_content, 1500, JYGYUpLoadActivity.this);
		// On paste, the whole field is replaced with the pasted string converted to expression
		// spans.
		tv_content.setOnListenPaste(new CustomEditText.OnListenPaste() {
			@Override
			public void onListPaste(EditText et, String str) {
				et.setText(ExpressionTool.parseFaceByText(JYGYUpLoadActivity.this, str));
			}
		});
		setOnclick(tv_content);
		setOnclick(tv_title);
		gvPhoto = (GridView) findViewById(R.id.gv_photo);
		adapter = new PicterAdapter();
		gvPhoto.setAdapter(adapter);

		gvPhoto.setOnItemClickListener(this);
		gvPhoto.setOnItemLongClickListener(this);

		mVideoView = (VideoView) findViewById(R.id.video_view);
		videoPlay = (ImageView) findViewById(R.id.iv_video_paly);
		ll_video = findViewById(R.id.ll_video);

		setInputStyle(false);
		inputVisible(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through onFinish, so the temporary image files and the shared lists are
		// cleared as on the back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onFinish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// GalleryActivity is started without a result, so the gallery picks come back through the
		// static Bimp.drr when this screen resumes. A worker thread scales each pick, saves it as
		// a new jpg and adds the path once to UpPath.imagsList; message 2 then refreshes the grid
		// on the main thread and clears drr.
		if (Bimp.drr != null && Bimp.drr.size() > 0) {
			dialog2.show();
			File file = new File(Bimp.SDPATH);
			file.mkdir();
			long currentTimeMillis = System.currentTimeMillis();
			android.util.Log.i("imagegridactvity", "currentTimeMillis3:" + currentTimeMillis);
			new Thread(new Runnable() {
				@Override
				public void run() {

					for (int i = 0; i < Bimp.drr.size(); i++) {
						String path = Bimp.drr.get(i);
						try {
							Bitmap bitmap = Bimp.revitionImageSize(path);
							// Appending the loop index keeps the names distinct when several
							// images are saved in the same millisecond.
							String url = PhotoRorate.saveBitmap(bitmap, "bby" + System.currentTimeMillis() + i + ".jpg", 100);
							if (!UpPath.imagsList.contains(url)) {
								UpPath.imagsList.add(url);
								bitmap.recycle();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					handler.sendEmptyMessageAtTime(2, 0);
				}
			}).start();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removing pending handler messages keeps late upload or processing messages from touching
		// this screen's views after it is gone.
		Bimp.drr.clear();
		Bimp.bmp.clear();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:// 退出
			onFinish();
			break;
		case R.id.tv_save:// 保存
			setInputStyle(false);
			setUpLoad();
			findViewById(R.id.tv_save).setClickable(false);
			new Handler(new Handler.Callback() {

				@Override
				public boolean handleMessage(Message msg) {
					findViewById(R.id.tv_save).setClickable(true);
					return true;
				}
			}).sendEmptyMessageDelayed(1, 200);

			break;
		case R.id.iv_photo:// 拍照
			setInputStyle(false);
			luxiang.setVisibility(View.GONE);
			if (UpPath.imagsList.size() >= 9) {
				Toast.popupToast(JYGYUpLoadActivity.this, "最多9张图片");
				return;
			}
			isPhotoView = "iv_photo";
			showCameraWithCheck();
			break;
		case R.id.iv_luxiang:// 录制视频
			setInputStyle(false);
			photo.setVisibility(View.GONE);
			isPhotoView = "iv_luxiang";
			showCameraWithCheck();

			break;
		default:
			break;
		}
	}

	private void onFinish() {
		finish();
		// SDPATH ends with a separator, so dropping its last character gives the directory itself,
		// whose files are all deleted before the shared lists are cleared.
		File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
		file.mkdirs();
		File[] listFiles = file.listFiles();
		for (File f : listFiles) {
			f.delete();
		}
		UpPath.clean();
		ChoseClass.clean();
		Bimp.bmp.clear();
	}

	private void setUpLoad() {

		title = tv_title.getText().toString();
		content = tv_content.getText().toString();
		// Returns without a message when no class is selected.
		if (depidList.size() == 0) {
			return;
		}
		// A title is required only when the title field is shown, that is, for a new post.
		if (TextUtils.isEmpty(title) && tv_title.getVisibility() == View.VISIBLE) {
			Toast.popupToast(JYGYUpLoadActivity.this, "请填写标题");
			return;
		}
		if (TextUtils.isEmpty(content)) {
			Toast.popupToast(JYGYUpLoadActivity.this, "请填写内容");
			return;
		}
		dialog.show();
		ISRefresh.isReFresh = true;
		new Thread() {
			public void run() {
				super.run();
				uplist.clear();
				// The images are uploaded when there is no video path or the video area is hidden;
				// otherwise the cover image and then the video are uploaded.
				if (TextUtils.isEmpty(urlVideo) || ll_video.getVisibility() != View.VISIBLE) {
					for (int i = 0; i < UpPath.imagsList.size(); i++) {
						String objName = "bby" + System.currentTimeMillis() + xjid + i + ".jpg";
						OSSAsyncTask bucjygy = null;
						// UpOss.setUP starts the upload and waitUntilFinished blocks this worker
						// thread; awaitHandled then waits for the handler before flagup is
						// checked.
						bucjygy = UpOss.setUP(handler, getApplicationContext(), "bucjygy",
								SDF.format(System.currentTimeMillis()), objName, UpPath.imagsList.get(i));
						bucjygy.waitUntilFinished();
						try {
							UpOss.awaitHandled(handler);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						// The handler given to UpOss.setUP sets flagup only when it receives
						// message 100 with obj "success". The wait after waitUntilFinished lasts
						// until the main thread has processed that message, before flagup is read
						// here. It is reset to false on success, so each later file needs its own
						// fresh confirmation.
						if (!flagup) {
							Log.i("jygyuptest", "false scsb");
							networkUtil.requestDataByPost(10, Tool.upLoadOSSError(JYGYUpLoadActivity.this,
									"家园共育图片未传完整:发生在第" + (i + 1) + "张图片，共" + UpPath.imagsList.size() + "张"));
							handler.sendEmptyMessageAtTime(1, 100);
							return;
						} else {
							flagup = false;
						}
						// Beyond the handler's confirmation, the task result must have status 200
						// and raise no client or service exception.
						boolean isupLoadFalse = false;
						try {
							OSSResult result = bucjygy.getResult();
							if (result.getStatusCode() != 200) {
								isupLoadFalse = true;
								networkUtil.requestDataByPost(10,
										Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育图片上传有错，返回结果值：" + result.getStatusCode()));
							}
						} catch (ClientException e) {
							e.printStackTrace();
							isupLoadFalse = true;
							networkUtil.requestDataByPost(10,
									Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育客户端发生了错误"));
						} catch (ServiceException e) {
							e.printStackTrace();
							isupLoadFalse = true;
							networkUtil.requestDataByPost(10,
									Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育阿里云服务器发生了错误"));
						}

						// Any failure posts message 1, which shows the failure toast and closes
						// the dialog. The report sent with request code 10 is ignored by both
						// network callbacks, so it never closes the screen.
						if (isupLoadFalse || !bucjygy.isCompleted()) {
							handler.sendEmptyMessageAtTime(1, 100);
							networkUtil.requestDataByPost(10,
									Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育图片未上传成功"));
							return;
						}
						// A name is added only after its file succeeded, so uplist keeps the same
						// order as imagsList.
						uplist.add(objName);
					}
					// Pads to nine entries; with three images, uplist holds three names followed
					// by six empty strings.
					for (int i = UpPath.imagsList.size(); i < 9; i++) {
						uplist.add("");
					}
				} else {
					// Both names come from the current time and xjid, with no index; the cover
					// image is uploaded first, so uplist becomes the jpg, then the mp4, then seven
					// empty strings.
					String objName = "bby" + System.currentTimeMillis() + xjid + ".jpg";
					String objNameVideo = "bby" + System.currentTimeMillis() + xjid + ".mp4";
					OSSAsyncTask bucjygy = null;
					bucjygy = UpOss.setUP(handler, getApplicationContext(), "bucjygy",
							SDF.format(System.currentTimeMillis()), objName, imagePath);
					bucjygy.waitUntilFinished();
					try {
						UpOss.awaitHandled(handler);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (!flagup) {
						Log.i("jygyuptest", "false scsb");
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频截图截图未上传完整"));
						handler.sendEmptyMessageAtTime(1, 100);
						return;
					} else {
						flagup = false;
					}
					boolean isuploadfalse = false;
					try {
						OSSResult result = bucjygy.getResult();
						if (result.getStatusCode() != 200) {
							networkUtil.requestDataByPost(10,
									Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频截图上传有错，返回结果值：" + result.getStatusCode()));
							isuploadfalse = true;
						}
					} catch (ClientException e) {
						e.printStackTrace();
						isuploadfalse = true;
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频截图客户端发生了错误"));
					} catch (ServiceException e) {
						e.printStackTrace();
						isuploadfalse = true;
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频截图阿里云服务器发生了错误"));
					}

					if (isuploadfalse || !bucjygy.isCompleted()) {
						handler.sendEmptyMessageAtTime(1, 100);
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频截图未上传成功"));
						return;
					}
					OSSAsyncTask videoTask = UpOss.setUP(handler, getApplicationContext(), "bucjygy",
							SDF.format(System.currentTimeMillis()), objNameVideo, urlVideo);
					videoTask.waitUntilFinished();
					try {
						UpOss.awaitHandled(handler);
					} catch (InterruptedException e1) {
						e1.printStackTrace();
					}
					if (!flagup) {
						Log.i("jygyuptest", "false scsb");
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频未上传完整"));
						handler.sendEmptyMessageAtTime(1, 100);
						return;
					} else {
						flagup = false;
					}
					try {
						OSSResult result = videoTask.getResult();
						if (result.getStatusCode() != 200) {
							isuploadfalse = true;
							networkUtil.requestDataByPost(10,
									Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频上传有错，返回结果值：" + result.getStatusCode()));
						}
					} catch (ClientException e) {
						e.printStackTrace();
						isuploadfalse = true;
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频客户端发生了错误"));
					} catch (ServiceException e) {
						e.printStackTrace();
						isuploadfalse = true;
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频阿里云服务器发生了错误"));
					}

					if (isuploadfalse || !bucjygy.isCompleted()) {
						handler.sendEmptyMessageAtTime(1, 100);
						networkUtil.requestDataByPost(10,
								Tool.upLoadOSSError(JYGYUpLoadActivity.this, "家园共育视频未上传成功"));
						return;
					}

					uplist.add(objName);
					uplist.add(objNameVideo);
					for (int i = 2; i < 9; i++) {
						uplist.add("");
					}
				}

				{
					// No selected students means one request for all classes, with the ids joined
					// by commas ("a", "b" becomes "a,b") and xsids "0".
					if (stuList.size() == 0) {
						// 全班
						RequestParams params = new RequestParams(URLList.ROOT + ":8000/app/app/j_2_4_2.aspx");
						params.addParameter("xsid", xjid);
						params.addParameter("xjflag", xjflag);
						params.addParameter("content", content);
						params.addParameter("title", title);
						params.addParameter("artid", artid);
						params.addParameter("replyflag", replyflag);
						// "image" is "0" only when the second uploaded name is an mp4. Every other
						// case sends "1".
						if (uplist.get(1).endsWith(".mp4")) {
							params.addParameter("image", "0");
						} else {
							params.addParameter("image", "1");
						}
						params.addParameter("typeflag", typeflag);
						params.addParameter("movtype", movtype);
						params.addParameter("filepath", SDF.format(System.currentTimeMillis()));
						for (int j = 0; j < uplist.size(); j++) {
							params.addParameter("imgurl" + (j + 1), uplist.get(j));
						}
						String classid = depidList.get(0);
						for (int i = 1; i < depidList.size(); i++) {
							classid = classid + "," + depidList.get(i);
						}
						params.addParameter("classid", classid);
						params.addParameter("xsids", "0");
						// Request code 1 is the one onDataReceived answers by showing the server
						// message and closing the screen.
						networkUtil.requestDataByPost(1, params);

					} else {
						// With students selected, one request goes out per class, carrying that
						// class's students from listMap joined by commas, or "0" if none. Only the
						// last request uses code 1; the earlier ones use code 2, which is only
						// logged.
						for (int i = 0; i < depidList.size(); i++) {
							RequestParams params = new RequestParams(URLList.ROOT + ":8000/app/app/j_2_4_2.aspx");
							params.addParameter("xsid", xjid);
							params.addParameter("xjflag", xjflag);
							params.addParameter("content", content);
							params.addParameter("title", title);
							params.addParameter("artid", artid);
							params.addParameter("replyflag", replyflag);
							if (uplist.get(1).endsWith(".mp4")) {
								params.addParameter("image", "0");
							} else {
								params.addParameter("image", "1");
							}
							params.addParameter("typeflag", typeflag);
							params.addParameter("movtype", movtype);
							params.addParameter("filepath", SDF.format(System.currentTimeMillis()));
							for (int j = 0; j < uplist.size(); j++) {
								params.addParameter("imgurl" + (j + 1), uplist.get(j));
							}
							params.addParameter("classid", depidList.get(i).trim());
							List<String> list = listMap.get(depidList.get(i));
							String xsids = "0";
							if (list.size() != 0) {
								xsids = list.get(0).trim();
								for (int j = 1; j < list.size(); j++) {
									xsids = xsids + "," + list.get(j).trim();
								}
							}
							params.addParameter("xsids", xsids);
							if (i == depidList.size() - 1) {
								networkUtil.requestDataByPost(1, params);
							} else {
								networkUtil.requestDataByPost(2, params);
							}
						}
					}
				}
			}

		}.start();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 is shared by the class picker (result code 1) and the camera capture
		// (RESULT_OK); request code 2 is shared by the video pickers (RESULT_OK) and the image
		// preview (result code 2).
		if (requestCode == 1) {
			if (resultCode == 1) {
				List<String> depid = data.getStringArrayListExtra("depid");
				List<String> stu = data.getStringArrayListExtra("stu");
				List<String> stuname = data.getStringArrayListExtra("stuname");
				// The old selection is discarded before the picker's lists are copied in.
				listMap.clear();
				depidList.clear();
				depidList.addAll(depid);

				stuList.clear();
				stuList.addAll(stu);

				stuNameList.clear();
				stuNameList.addAll(stuname);

				ll_acceptperson.setVisibility(View.GONE);
				// For each class, the selected students are kept only if ChoseClass.MAP_LIST lists
				// them for that class, which splits the flat student list by class.
				if (stuList.size() != 0) {
					for (int i = 0; i < depidList.size(); i++) {
						String depId = depidList.get(i);
						List<String> depStuList = ChoseClass.MAP_LIST.get(depId);
						List<String> depstu = new ArrayList<String>();
						for (int j = 0; j < stuList.size(); j++) {
							if (depStuList.contains(stuList.get(j))) {
								depstu.add(stuList.get(j));
							}
						}
						listMap.put(depidList.get(i), depstu);


						// The receiver summary is shown only when shenFen is "2".
						if (shenFen.equals("2")) {
							ll_acceptperson.setVisibility(View.VISIBLE);
						} else {
							ll_acceptperson.setVisibility(View.GONE);
						}

					    // List.toString gives "[A, B]"; removing the brackets leaves "A, B", so
					    // two names produce 已选取：A, B等2人作为接收人.
					    String nameList = this.stuNameList.toString();
						nameList = nameList.replace("[", "");
						nameList = nameList.replace("]", "");
						String str = "已选取：" + nameList + "等" + this.stuNameList.size() + "人作为接收人";
						Log.i("jygyupload","nameList:"+nameList);
						Log.i("jygyupload","str:"+str);

						// Only the fixed words are coloured black; the names keep the view's
						// default colour.
						SpannableStringBuilder style = new SpannableStringBuilder(str);
						int fstart = str.indexOf("已选取：");
						int fend = fstart + "已选取：".length();
						style.setSpan(new ForegroundColorSpan(Color.BLACK), fstart, fend,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						int fstart1 = str.lastIndexOf("等");
						int fend1 = fstart1 + "等".length();
						style.setSpan(new ForegroundColorSpan(Color.BLACK), fstart1, fend1,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

						int fstart2 = str.lastIndexOf("人作为接收人");
						int fend2 = fstart2 + "人作为接收人".length();
						style.setSpan(new ForegroundColorSpan(Color.BLACK), fstart2, fend2,
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_acceptperson.setText(style);
					}

				}

			}

			if (resultCode == RESULT_OK) {
				try {
					// url holds the file the camera wrote to. It is scaled, the original is
					// deleted, and the result is saved as a new jpg before it is shown in the
					// grid.
					Bitmap bitmap = Bimp.revitionImageSize(url);
					new File(url).delete();
					String url2 = PhotoRorate.saveBitmap(bitmap, "bby" + System.currentTimeMillis() + ".jpg", 100);

					if (!UpPath.imagsList.contains(url2)) {
						UpPath.imagsList.add(url2);
						bitmap.recycle();
						showImage();
						adapter.notifyDataSetChanged();
					}
				} catch (IOException e) {
				}
			}
		} else if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				// A video comes back with its file path and a cover image path; the cover is
				// uploaded alongside the video.
				urlVideo = data.getStringExtra("path");
				imagePath = data.getStringExtra("imagePath");
				Log.i("testupload", "urlVideo:" + urlVideo);
				Log.i("testupload", "imagePath:" + imagePath);
				showVideo();
			}
		}

		// The preview returns the images it kept together with their rotations. imagsList is
		// filtered to those entries in its own order, which drops the images removed in the
		// preview.
		if (requestCode == 2 && resultCode == 2) {
			rations = data.getIntArrayExtra("rations");

			List<String> images = (List<String>) data.getSerializableExtra("images");
			List<String> usedate = new ArrayList<String>();
			for (int i = 0; i < UpPath.imagsList.size(); i++) {
				if (images.contains(UpPath.imagsList.get(i))) {
					usedate.add(UpPath.imagsList.get(i));
				}
			}

			Bimp.bmp.clear();
			UpPath.imagsList.clear();
			UpPath.imagsList.addAll(usedate);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * A non-empty value means video mode; showImage empties it to switch back to images.
	 */
	private String urlVideo;

	private String imagePath;
	/**
	 * Records which button asked for the camera permission, so userAgreed knows which popup to
	 * open.
	 */
	private String isPhotoView;

	/**
	 * 添加录像
	 */
	private void showVideo() {
		// Switching to video discards the selected images and deletes every non-mp4 file in the
		// temporary image directory.
		if (!TextUtils.isEmpty(urlVideo)) {
			ll_video.setVisibility(View.VISIBLE);
			mVideoView.setVideoPath(urlVideo);
		}
		gvPhoto.setVisibility(View.GONE);
		UpPath.imagsList.clear();
		Bimp.clearBmp();
		adapter.notifyDataSetChanged();
		// 删除sd卡中文件
		File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
		file.mkdirs();
		File[] listFiles = file.listFiles();
		for (File f : listFiles) {
			if (!f.getName().trim().endsWith(".mp4")) {
				f.delete();
			}
		}
		// The play icon and the video itself share the same toggle: pause and show the icon, or
		// start and hide it.
		videoPlay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					videoPlay.setVisibility(View.VISIBLE);
					videoPlay.setImageResource(android.R.drawable.ic_media_pause);
				} else {
					mVideoView.start();
					videoPlay.setVisibility(View.GONE);
				}

			}
		});
		mVideoView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mVideoView.isPlaying()) {
					mVideoView.pause();
					videoPlay.setVisibility(View.VISIBLE);
					videoPlay.setImageResource(android.R.drawable.ic_media_pause);
				} else {
					mVideoView.start();
					videoPlay.setVisibility(View.GONE);
				}
			}
		});

		// Pausing on prepare keeps the video from playing on its own and shows the play icon
		// instead.
		mVideoView.setOnPreparedListener(new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				mVideoView.pause();
				videoPlay.setVisibility(View.VISIBLE);
				videoPlay.setImageResource(android.R.drawable.ic_media_play);
			}
		});
		mVideoView.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				mVideoView.pause();
				videoPlay.setVisibility(View.VISIBLE);
				videoPlay.setImageResource(android.R.drawable.ic_media_play);
			}
		});
	}

	private void showImage() {
		if (UpPath.imagsList.size() != 0) {
			gvPhoto.setVisibility(View.VISIBLE);
		}
		// Emptying urlVideo puts the screen back in image mode, so setUpLoad takes the image
		// branch.
		ll_video.setVisibility(View.GONE);
		urlVideo = "";

	}

	private void remove(int position) {
		UpPath.imagsList.remove(position);
	}

	/**
	 * Created while the activity is being constructed, so it runs on the main thread. Message 2
	 * ends image processing, message 1 reports a failed upload, and message 100 carrying "success"
	 * from UpOss sets flagup for the waiting upload thread.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message message) {

			Log.i("jygyuptest", "message.what:" + message.what + "-----" + "message.obj" + message.obj);
			if (message.what == 2) {
				showImage();
				adapter.notifyDataSetChanged();
				Bimp.drr.clear();
				dialog2.dismiss();
				Toast.popupToast(JYGYUpLoadActivity.this, "图片处理完成");
				// The grid is hidden when no images remain after processing.
				if (adapter.getCount() == 0) {
					gvPhoto.setVisibility(View.GONE);
				} else {
					gvPhoto.setVisibility(View.VISIBLE);
				}
			} else if (message.what == 1) {
				Toast.popupToast(JYGYUpLoadActivity.this, "上传失败，请稍后重试");
				dialog.dismiss();
			} else if (message.what == 100 & message.obj.equals("success")) {
				flagup = true;
			}

			return true;
		}
	});
	/**
	 * Written by the handler on the main thread and read by the upload thread after awaitHandled;
	 * the upload thread resets it after each confirmed file.
	 */
	boolean flagup = false;

	/**
	 * Static so the capture path stays set while the camera activity runs and is still there when
	 * onActivityResult reads it.
	 */
	private static String url;

	/**
	 * Reads UpPath.imagsList directly, so every change to that list needs notifyDataSetChanged
	 * before the grid shows it.
	 */
	private class PicterAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return UpPath.imagsList.size();
		}

		@Override
		public Object getItem(int position) {
			return UpPath.imagsList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(JYGYUpLoadActivity.this.getApplicationContext()).inflate(
						R.layout.item_gvpicter, parent, false);
			}
			ImageView view = (ImageView) convertView.findViewById(R.id.item_image);
			ImageView isDelete = (ImageView) convertView.findViewById(R.id.item_delete);
			if (isDel) {
				isDelete.setVisibility(View.VISIBLE);
				isDelete.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						remove(position);
						if (UpPath.imagsList.size() == 0) {
							gvPhoto.setVisibility(View.GONE);
						}
						notifyDataSetChanged();
					}
				});
			} else {
				isDelete.setVisibility(View.GONE);
			}
			if (rations != null) {
				if (position < rations.length) {
					view.setRotation(rations[position]);
				}
			}
			Log.i("testupload", "UpPath.imagsList.size:" + UpPath.imagsList.size());
			// Adding "file:/" to the absolute path turns it into a file URI for ImageLoader.
			ImageLoader.getInstance().displayImage("file:/" + UpPath.imagsList.get(position), view);
			return convertView;
		}
	}

	public class PopupWindows extends PopupWindow {

		/**
		 * Building the popup also shows it at the bottom of the window, so callers only construct
		 * it.
		 */
		public PopupWindows(Context mContext, View parent) {

			super(mContext);

			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();

			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The capture goes to a timestamped jpg under SDPATH. Its directory is created
					// first, and the result returns to onActivityResult under request code 1 with
					// RESULT_OK.
					url = Bimp.SDPATH + System.currentTimeMillis() + ".jpg";
					File file = new File(Bimp.SDPATH.substring(0, Bimp.SDPATH.length() - 1));
					file.mkdir();
					File out = new File(url);
					Uri uri = Uri.fromFile(out);
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

					startActivityForResult(intent, 1);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(JYGYUpLoadActivity.this, GalleryActivity.class);
					// Passes the number of free slots, so with four images the gallery may pick
					// five more.
					intent.putExtra("maxCount", 9 - UpPath.imagsList.size());
					startActivity(intent);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			// A tap released above the top of the button panel dismisses the popup; every touch is
			// consumed.
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int top = ll_popup.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top) {
							PopupWindows.this.dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	public class PopupWindows2 extends PopupWindow {
		/**
		 * Reuses the photo popup layout with the camera rows hidden and the record and local-video
		 * rows shown; both actions return under request code 2.
		 */
		public PopupWindows2(Context mContext, View parent) {
			super(mContext);
			View view = View.inflate(mContext, R.layout.item_popupwindows, null);
			final LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
			setWidth(LayoutParams.MATCH_PARENT);
			setHeight(LayoutParams.MATCH_PARENT);
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			update();
			view.findViewById(R.id.l_popupwindows_camera).setVisibility(View.GONE);
			view.findViewById(R.id.ll_two).setVisibility(View.GONE);
			view.findViewById(R.id.l_popupwindows_luxiang).setVisibility(View.VISIBLE);
			view.findViewById(R.id.l_popupwindows_bendi).setVisibility(View.VISIBLE);
			Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_luxiang);
			Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_bendi);
			Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);
			bt1.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(JYGYUpLoadActivity.this, FFmpegRecorderActivity.class), 2);
					dismiss();
				}
			});
			bt2.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					startActivityForResult(new Intent(JYGYUpLoadActivity.this, GalleryVideoActivity.class), 2);
					dismiss();
				}
			});
			bt3.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismiss();
				}
			});
			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int top = ll_popup.getTop();
					int y = (int) event.getY();
					if (event.getAction() == MotionEvent.ACTION_UP) {
						if (y < top) {
							PopupWindows2.this.dismiss();
						}
					}
					return true;
				}
			});
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Long clicks are consumed and do nothing else.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
		// Opens the preview at the tapped position with the current rotations; its answer returns
		// as request code 2 with result code 2.
		Intent intent = new Intent(this, PvwImageActivity.class);
		intent.putStringArrayListExtra(IMAGES, (ArrayList<String>) UpPath.imagsList);
		intent.putExtra(IMAGE_POSITION, position);
		intent.putExtra("rations", rations);

		startActivityForResult(intent, 2);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		Log.i(data.toString());
		// Code 10 belongs to the error reports sent during upload and is ignored. Code 1 reads
		// List then info then message from the reply, shows it and closes the screen; code 2 is
		// only logged.
		if (what != 10) {
			if (what == 1) {
				Map map = (Map) data.get("List");
				Map map2 = (Map) map.get("info");
				String object = (String) map2.get("message");
				Toast.popupToast(this, object);
				dialog.dismiss();
				onFinish();
			} else if (what == 2) {
				Log.i(data.toString() + "=======");
			}
			Bimp.clearBmp();
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Failures of the code 10 error reports are not shown.
		if (errorCode != 10) {
			Toast.popupToast(JYGYUpLoadActivity.this, errorMessage + "上传失败");
			dialog.dismiss();
		}
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {
		// A bottom edge that moves by more than a quarter of the screen height is treated as the
		// keyboard. On a 1920-pixel screen that is 480 pixels, and a shrink while the expression
		// panel is open hides the keyboard again.
		int h = getWindowManager().getDefaultDisplay().getHeight();
		int keyH = h / 4;
		if (oldBottom != 0 && bottom != 0 && oldBottom - bottom > keyH) {
			Log.i("显示键盘=====");
			if (rl_input.getVisibility() == View.VISIBLE) {
				setInputStyle(false);
			}
		} else if (oldBottom != 0 && bottom != 0 && bottom - oldBottom > keyH) {
			Log.i("收回键盘====");
		}
	}

	@Override
	public void userAgreed() {
		// Opens the popup for whichever button stored its name in isPhotoView before the
		// permission check.
		if("iv_photo".equals(isPhotoView)){
			new PopupWindows(JYGYUpLoadActivity.this, findViewById(R.id.iv_photo));
		}else{
			new PopupWindows2(JYGYUpLoadActivity.this, findViewById(R.id.iv_luxiang));
		}
	}
}
