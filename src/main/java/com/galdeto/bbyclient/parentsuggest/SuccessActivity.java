/*
 * A screen that lists posts with their nested replies, pages through them with pull-to-refresh and
 * load-more, and sends new posts from a text field that has an emoji panel. onCreate reads xjflag
 * and xjid from the "info" preferences. An xjflag of "1" selects the URL feed with request codes 3
 * and 6; any other value selects the TeaURL feed with depid and codes 5 and 7. onResume and
 * onRefresh ask for the first page, onLoadMore passes the artid of the last loaded item, and
 * onDataReceived builds SayEntity and HfEntity objects from each reply. The emoji pager's tag
 * holds the EditText that receives emoji, and focus changes keep it current.
 */
package com.galdeto.bbyclient.parentsuggest;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.parentssay.HfEntity;
import com.galdeto.bbyclient.parentssay.SayAdapter;
import com.galdeto.bbyclient.parentssay.SayEntity;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SuccessActivity extends BaseActivity implements View.OnClickListener,
		NetworkInterface, AdapterView.OnItemClickListener, View.OnLayoutChangeListener,
		PullToRefreshLayout.OnRefreshListener {
	// 检测软键盘的view
	private View mRoot;
	/**
	 * Read from preferences in onCreate, with an empty default. It is compared only against "1",
	 * and that comparison picks the feed, the URL template and the request codes.
	 */
	private String xjflag;
	private String xjid;
	// 请求接口
	private static final String URL = ":8000/app/app/j_7_0.aspx?xjflag=%s&xjid=%s&artid=%s";
	private PullToRefreshLayout refreshLayout;
	private SayAdapter adapter;
	private ListView listView;
	private LinearLayout layout;
	private CustomEditText et_shuru;
	private NetworkUtil networkUtil;

	private boolean isOnBottom;
	private View ed_view;
	private View head;
	// 上传接口
	public static final String UPLOAD = ":8000/app/app/j_7_2.aspx";
	/**
	 * Taken from the launching intent only when xjflag is not "1", and read only when TeaURL is
	 * formatted.
	 */
	private String depid;
	/**
	 * Filled with xjid, depid, artid and updownflag: "0","0" for the first page, and the last
	 * artid with "1" for load-more.
	 */
	public static final String TeaURL = ":8000/app/app/j_108_1.aspx?xjid=%s&depid=%s&artid=%s&updownflag=%s";

	/**
	 * 初始化数据
	 */
	private void setInit() {
		// setEmojo assigns rl_input and pager, which the input field's listeners registered below
		// read when they fire.
		setEmojo();
		networkUtil = new NetworkUtil(this);
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);// 发送
		et_shuru = (CustomEditText) findViewById(R.id.et_shuru);
		new TextNum(et_shuru, 200, this);
		setOnclick(et_shuru);
		layout = (LinearLayout) findViewById(R.id.ll_shuru);
		// The main view's layout changes drive onLayoutChange, which detects the keyboard opening
		// while the emoji panel is up.
		findViewById(R.id.main).addOnLayoutChangeListener(this);
	}

	/**
	 * 显示或关闭软键盘
	 */
	private void setInputStyle(boolean show) {
		InputMethodManager manager = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// toggleSoftInput flips the keyboard's current state, so calling with true shows it
			// only when it is hidden at that moment.
			manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			manager.hideSoftInputFromWindow(et_shuru.getWindowToken(), 0); // 取消显示软键盘，但输入框保持接受焦点状态
		}
	}

	private View rl_input;
	private ViewPager pager;

	/**
	 * 显示或隐藏表情面板
	 * 
	 * @param show
	 */
	private void inputVisible(boolean show) {
		if (show) {
			rl_input.setVisibility(View.VISIBLE);
		} else {
			rl_input.setVisibility(View.GONE);
		}
	}

	/**
	 * 返回 表情面板是否已显示 的状态
	 */
	private boolean isInputVisible() {
		return rl_input.getVisibility() == View.VISIBLE;
	}

	/**
	 * 初始化表情
	 */
	@SuppressWarnings("deprecation")
	private void setEmojo() {
		rl_input = findViewById(R.id.rl_input);
		findViewById(R.id.iv_qiehuan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The pager's tag holds the view that emoji are inserted into. If no input
						// has had focus yet, it falls back to the input field.
						if (pager.getTag() == null) {
							pager.setTag(et_shuru);
						}
						if (isInputVisible()) {
							inputVisible(false);
							setInputStyle(true);
						} else {
							inputVisible(true);
							setInputStyle(false);
						}
					}
				});
		pager = (ViewPager) findViewById(R.id.pager);
		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The callback receives emoji text from a page and inserts it, converted by
		// parseFaceByText, into whichever EditText the pager's tag holds.
		EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(),
				this, pager, 0, new EmjioFragment.EditTextInput() {

					@Override
					public void input(String content, ViewPager pager) {
						EditText view = (EditText) pager.getTag();
						if (view != null) {
							Editable editable = view.getText();
							// Insertion happens at the selection start, so a selected range stays
							// and the emoji goes before it.
							int position = view.getSelectionStart();
							editable.insert(position, ExpressionTool
									.parseFaceByText(SuccessActivity.this,
											content));
						}
					}
				});
		pager.setAdapter(adapter);

		// One radio button per emoji page; its id is the page index, so a click maps straight to
		// setCurrentItem(v.getId()).
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton radioButton = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.emjio_radiobutton, null);
			radioButton.setId(i);
			radioButton.setOnClickListener(new View.OnClickListener() {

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
			public void onPageSelected(int position) {
				// Keeps the indicator in step when the user swipes between pages.
				radioGroup.check(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	/**
	 * 设置点击事件
	 * 
	 * @param view
	 */
	private void setOnclick(CustomEditText view) {
		view.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus makes this field the emoji target; gaining or losing it both close
				// the emoji panel.
				if (hasFocus) {
					pager.setTag(v);
				}
				inputVisible(false);
			}

		});
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				inputVisible(false);
			}
		});
		// 监听粘贴板
		view.setOnListenPaste(new CustomEditText.OnListenPaste() {

			@Override
			public void onListPaste(EditText view, String clips) {
				// The pasted clip replaces the field's whole text after passing through
				// parseFaceByText.
				view.setText(ExpressionTool.parseFaceByText(
						SuccessActivity.this, clips));
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skiy_say);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		ed_view = findViewById(R.id.ed_head);
		head = findViewById(R.id.head);
		mRoot = getWindow().getDecorView();
		// Measures the keyboard as root height minus the visible frame's bottom and sizes ed_view
		// to that height above the smallest value seen. For example, with a root of 1920 and a
		// bottom of 1800 at rest, min is 120; when the keyboard brings the bottom to 1000, the
		// height is 920 and ed_view gets 800.
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {
					int min = -1;

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						mRoot.getWindowVisibleDisplayFrame(r);
						int screenHeight = mRoot.getRootView().getHeight();
						int softKeyboardHeight = screenHeight - r.bottom;
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ed_view
								.getLayoutParams();
						if (min == -1 || softKeyboardHeight < min) {
							min = softKeyboardHeight;
						}
						// Only a change is applied: setting the params asks for another layout, and so another call.
						if (params.height != softKeyboardHeight - min) {
							params.height = softKeyboardHeight - min;
							ed_view.setLayoutParams(params);
						}
					}
				});
		setInit();
		SharedPreferences sp = getSharedPreferences("info",
				Context.MODE_PRIVATE);
		xjflag = sp.getString("xjflag", "");
		xjid = sp.getString("xjid", "");
		// Without xjflag "1" the department comes from the intent; with it, the input bar is shown
		// and the keyboard toggled open at once.
		if (!xjflag.equals("1")) {
			this.depid = getIntent().getStringExtra("depid");
		} else {// 隐藏添加按钮， 默认弹出评论框
			findViewById(R.id.activity_add).setVisibility(View.GONE);
			layout.setVisibility(View.VISIBLE);
			setInputStyle(true);
		}
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_suggest);
		adapter = new SayAdapter(this, new ArrayList<SayEntity>());
		// Held as a plain ListView; the pull behaviour comes from the PullToRefreshLayout set up
		// below.
		listView = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		listView.setOnItemClickListener(this);
		listView.setAdapter(adapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		String url;
		RequestParams params;
		// Runs on every return to the foreground, for example after the detail screen, so the
		// first page is reloaded each time.
		if (xjflag.equals("1")) {
			url = String.format(URL, xjflag, xjid, "0");
			params = new RequestParams(url);
			networkUtil.requestData(3, params);
		} else {
			url = String.format(TeaURL, xjid, depid, "0", "0");
			params = new RequestParams(url);
			networkUtil.requestData(5, params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:
			layout.setVisibility(View.VISIBLE);
			setInputStyle(true);
			break;
		case R.id.tv_send:
			String content = et_shuru.getText().toString();
			// Only zero-length text is skipped; whitespace-only content is still posted.
			if (!TextUtils.isEmpty(content)) {
				RequestParams params = new RequestParams(URLList.ROOT + UPLOAD);
				params.addParameter("xjflag", xjflag);
				params.addParameter("xjid", xjid);
				params.addParameter("content", content);
				// Code 4 routes the reply to the post branch of onDataReceived; the field is
				// cleared and input closed without waiting for it.
				networkUtil.requestDataByPost(4, params);
				et_shuru.setText("");
				setInputStyle(false);
				inputVisible(false);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataReceived(int function, Map<String, Object> params) {
		// Both finish calls run on any reply, ending whichever gesture started the request.
		refreshLayout.refreshFinish(6);
		refreshLayout.loadmoreFinish(6);
		// Codes 3 and 6 share the URL feed's reply shape: a "Data" list whose items carry content,
		// nowdate, nowdate1, name, imgurl, artid and an "hf" list of replies.
		if (function == 3 || function == 6) {// 加载和刷新
			List<Map<String, Object>> data = (List<Map<String, Object>>) params
					.get("Data");
			Map<String, Object> map;
			List<SayEntity> list = new ArrayList<SayEntity>();
			SayEntity entity;
			for (int i = 0; i < data.size(); i++) {
				map = data.get(i);
				entity = new SayEntity();
				entity.setContent((String) map.get("content"));
				entity.setNowdate((String) map.get("nowdate"));
				entity.setNowdate1((String) map.get("nowdate1"));
				entity.setName((String) map.get("name"));
				entity.setImgurl((String) map.get("imgurl"));
				entity.setArtid((String) map.get("artid"));
				List<Map<String, Object>> data1 = (List<Map<String, Object>>) map
						.get("hf");
				Map<String, Object> map1;
				HfEntity hfEntity;
				List<HfEntity> list2 = new ArrayList<HfEntity>();
				for (int j = 0; j < data1.size(); j++) {
					map1 = data1.get(j);
					hfEntity = new HfEntity();
					hfEntity.setContent((String) map1.get("content"));
					hfEntity.setNowdate((String) map1.get("nowdate"));
					hfEntity.setName((String) map1.get("name"));
					hfEntity.setXjflag((String) map1.get("xjflag"));
					hfEntity.setImgurl((String) map1.get("imgurl"));
					list2.add(hfEntity);
				}
				entity.setHf(list2);
				list.add(entity);
			}
			Log.i(params.toString());
			// A first-page reply (3) replaces the list; a load-more reply (6) appends to it.
			if (function == 3) {
				adapter.clear();
			}
			adapter.addAll(list);
		} else if (function == 4) {
			String ret = (String) params.get("message");
			Toast.popupToast(this, ret);
			String url = String.format(URL, xjflag, xjid, "0");
			RequestParams params2 = new RequestParams(url);
			networkUtil.requestData(3, params2);
		} else if (function == 5 || function == 7) {
			List<Map<String, Object>> data = (List<Map<String, Object>>) params
					.get("Data");
			Map<String, Object> map;
			List<SayEntity> list = new ArrayList<SayEntity>();
			SayEntity entity;
			for (int i = 0; i < data.size(); i++) {
				map = data.get(i);
				entity = new SayEntity();
				entity.setContent((String) map.get("content"));
				entity.setNowdate((String) map.get("date"));
				entity.setName(map.get("classname") + "---"
						+ (String) map.get("xsname"));
				entity.setImgurl((String) map.get("xsimgurl"));
				entity.setArtid((String) map.get("id"));
				List<Map<String, Object>> data1 = (List<Map<String, Object>>) map
						.get("hfdata");
				Map<String, Object> map1;
				HfEntity hfEntity;
				List<HfEntity> list2 = new ArrayList<HfEntity>();
				for (int j = 0; j < data1.size(); j++) {
					map1 = data1.get(j);
					hfEntity = new HfEntity();
					hfEntity.setContent((String) map1.get("content"));
					hfEntity.setNowdate((String) map1.get("nowdate"));
					hfEntity.setName((String) map1.get("name"));
					hfEntity.setImgurl((String) map1.get("imgurl"));
					list2.add(hfEntity);
				}
				entity.setHf(list2);
				list.add(entity);
			}
			// As above, code 5 starts over and code 7 appends the next page.
			if (function == 5) {
				adapter.clear();
			}
			adapter.addAll(list);
		}
	}

	@Override
	public void onErrorOccured(int function, String error) {
		// Errors end both gestures just as successes do, then show the error text.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
		Toast.popupToast(this, error);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped item's artid is passed to ParentDatilsActivity under the "artid" extra.
		SayEntity entity = (SayEntity) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, ParentDatilsActivity.class);
		intent.putExtra("artid", entity.getArtid());
		Log.i("===" + entity.getArtid());
		startActivity(intent);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Treats a drop in the view's bottom of more than a quarter of the display height as the
		// keyboard opening. On a 1920 display the threshold is 480, so 1800 to 1000 counts and
		// 1800 to 1500 does not.
		int wHeight = getWindowManager().getDefaultDisplay().getHeight();
		int keyHeight = wHeight / 4;// 虚拟键盘至少操作因数
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			Log.i("显示键盘=====");
			// Hides the keyboard when it appears while the emoji panel is showing, so only one of
			// them stays open.
			if (rl_input.getVisibility() == View.VISIBLE) {// 键盘表情切换
				setInputStyle(false);
			}
		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			Log.i("收回键盘====");
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		String url;
		RequestParams params;
		// Same first-page request as onResume, chosen by xjflag.
		if (xjflag.equals("1")) {
			url = String.format(URL, xjflag, xjid, "0");
			params = new RequestParams(url);
			networkUtil.requestData(3, params);
		} else {
			url = String.format(TeaURL, xjid, depid, "0", "0");
			params = new RequestParams(url);
			networkUtil.requestData(5, params);
		}

	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// With nothing loaded there is no cursor, so load-more ends at once and no request is
		// made.
		if (adapter.getCount() == 0) {
			pullToRefreshLayout.loadmoreFinish(0);
		} else {
			// The last item's artid is the paging cursor; with a last artid of "57", the URL feed
			// asks for artid=57 under code 6, and TeaURL asks for it with updownflag "1" under
			// code 7.
			SayEntity entity = (SayEntity) adapter
					.getItem(adapter.getCount() - 1);
			String artid = entity.getArtid();
			if (xjflag.equals("1")) {
				String url = String.format(URL, xjflag, xjid, artid);
				RequestParams params = new RequestParams(url);
				networkUtil.requestData(6, params);
			} else {
				String url = String.format(TeaURL, xjid, depid, artid, "1");
				RequestParams params = new RequestParams(url);
				networkUtil.requestData(7, params);
			}
		}
	}
}
