/*
 * Shows a list of short text posts for the xjid passed in the intent, and lets the user post, edit
 * or delete posts, with emoji faces that can be inserted into the text. onCreate reads stored
 * profile values and asks for the list with request serial 1. Sending uses serial 2 and deleting
 * uses serial 3; each of these replies reloads the list through onDataReceived. The flag field
 * makes the send button either post new text or edit the post picked by a long press. The emoji
 * panel and the soft keyboard are kept from showing together by the toggle button and by the
 * layout listener.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseeActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 说说
 */
public class SkiySayActivity extends BaseeActivity implements View.OnClickListener, NetworkInterface,
		AbsListView.OnScrollListener, AdapterView.OnItemLongClickListener, View.OnLayoutChangeListener {

	/**
	 * Gives the day-only date stamp of posts added locally before the server reloads the list.
	 */
	private static SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd");

	private PullableListView listView;

	private PullToRefreshLayout refreshLayout;

	// 列表父容器
	private View head;

	private View ed_view;

	/**
	 * Written by onScroll and read by onScrollStateChanged, so a reload fires only once scrolling
	 * stops with the last row in view.
	 */
	private boolean isBottom;

	private NetworkUtil networkUtil;

	private TextView titile;
	private String img;
	private String name;
	/**
	 * True while an existing post is being edited. The long-press edit action sets it, and sending
	 * or going back clears it.
	 */
	private boolean flag;
	private CustomEditText edShuru;
	private View mRoot;// 跟布局
	/**
	 * Sent as operid with every request. It is "0" unless the stored xjflag is something other
	 * than "1", in which case the stored xjid is used.
	 */
	private String aritid;
	private String xjid;
	private View rl_input;// 表情父容器
	/**
	 * The pager's tag holds the EditText that picked emoji are inserted into.
	 */
	private ViewPager pager;

	private void setInit() {
		setEmojo();
		findViewById(R.id.ll_shuru).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_add).setVisibility(View.INVISIBLE);
		findViewById(R.id.activity_back).setOnClickListener(this);
		titile = (TextView) findViewById(R.id.activity_title);
		titile.setText(R.string.skisay);
		listView = (PullableListView) findViewById(R.id.today_listview);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// Both callbacks end the pull at once with status 0, so pulling fetches nothing; reloads
		// come from scrolling to the bottom instead.
		this.refreshLayout.setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				refreshLayout.refreshFinish(0);
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				refreshLayout.loadmoreFinish(0);
			}
		});
		edShuru = (CustomEditText) findViewById(R.id.et_shuru);
		// Limits the input box to 500 characters.
		new TextNum(edShuru, 500, SkiySayActivity.this);
		setOnclick(edShuru);
		findViewById(R.id.tv_send).setOnClickListener(this);
	}

	// 软键盘显示状态
	private void setInputStyle(boolean isVisible) {
		// 设置软键盘的显示与隐藏
		InputMethodManager inputMethodManager = (InputMethodManager) getApplicationContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (isVisible) {
			// toggleSoftInput flips the keyboard state rather than forcing it open, so calling
			// this while the keyboard is already up hides it.
			inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			inputMethodManager.hideSoftInputFromWindow(edShuru.getWindowToken(), 0);
		}
	}

	// 表情父容器显示状态
	private void inputVisible(boolean b) {
		if (b)
			rl_input.setVisibility(View.VISIBLE);
		else
			rl_input.setVisibility(View.GONE);
	}

	private boolean isInputVisible() {
		return rl_input.getVisibility() == View.VISIBLE;
	}

	private void setEmojo() {
		rl_input = findViewById(R.id.rl_input);
		// Swaps between the emoji panel and the keyboard. If the panel is showing, it is hidden
		// and the keyboard is toggled on; otherwise the panel is shown and the keyboard is hidden.
		findViewById(R.id.iv_qiehuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes sure the emoji target is set even if the input box never received focus.
				if (pager.getTag() == null) {
					pager.setTag(edShuru);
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
		EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(), this, pager, 0,
				new EmjioFragment.EditTextInput() {
					@Override
					public void input(String ss, ViewPager pager) {
						// Inserts the parsed face at the cursor of whichever EditText the pager's
						// tag names, and does nothing when no target is set.
						EditText editText = (EditText) pager.getTag();
						if (editText != null) {
							Editable editable = editText.getText();
							int start = editText.getSelectionStart();
							editable.insert(start, ExpressionTool.parseFaceByText(SkiySayActivity.this, ss));
						}
					}
				});
		pager.setAdapter(adapter);
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton rbt = (RadioButton) LayoutInflater.from(this).inflate(R.layout.emjio_radiobutton, null);
			// Each button's id is its page index, so a click can pass the id straight to
			// setCurrentItem.
			rbt.setId(i);
			rbt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(v.getId());
				}
			});
			radioGroup.addView(rbt);
			// This runs on every pass of the loop but always checks the first button, so page 0
			// starts selected.
			radioGroup.check(0);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio indicator in step when the user swipes between pages.
				radioGroup.check(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}

	private void setOnclick(CustomEditText edShuru) {
		edShuru.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus makes this box the emoji target. Any focus change, gained or lost,
				// closes the emoji panel.
				if (hasFocus) {
					pager.setTag(v);
				}
				inputVisible(false);
			}
		});
		edShuru.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputVisible(false);
			}
		});
		edShuru.setOnListenPaste(new CustomEditText.OnListenPaste() {
			@Override
			public void onListPaste(EditText view, String paste) {
				// Sets the field to the pasted text after parsing faces in it, instead of
				// inserting the paste at the cursor.
				view.setText(ExpressionTool.parseFaceByText(SkiySayActivity.this, paste));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skiy_say);

		this.ed_view = findViewById(R.id.ed_head);
		head = findViewById(R.id.head);

		// Listens on the decor view so every layout pass, including a keyboard opening or closing,
		// recomputes the gap at the bottom of the window.
		mRoot = getWindow().getDecorView();
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			// -1 means no measurement yet. After that it only gets smaller, keeping the smallest
			// gap seen as the baseline.
			int min = -1;

			public void onGlobalLayout() {
				Rect r = new Rect();
				mRoot.getWindowVisibleDisplayFrame(r);
				int screenHeight = mRoot.getRootView().getHeight();

				int keyboardHeight = screenHeight - r.bottom;
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) ed_view.getLayoutParams();
				if (min == -1 || keyboardHeight < min)
					min = keyboardHeight;
				// The spacer grows only by the part of the gap above that baseline. For example,
				// with a root height of 1920 and a visible bottom of 1800 with no keyboard, min
				// becomes 120. When the keyboard lifts the bottom to 1000, the spacer gets 920 -
				// 120 = 800.
				// Only a change is applied: setting the params asks for another layout, and so another call.
				if (linearParams.height != keyboardHeight - min) {
					linearParams.height = keyboardHeight - min;
					ed_view.setLayoutParams(linearParams);
				}
			}
		});

		setInit();
		networkUtil = new NetworkUtil(this);
		// The img and name values read here come from the "innfo" file, while xjflag and xjid
		// below come from "info".
		img = getSharedPreferences("innfo", MODE_PRIVATE).getString("img", "");
		name = getSharedPreferences("innfo", MODE_PRIVATE).getString("name", "");
		SharedPreferences sf = getSharedPreferences("info", MODE_PRIVATE);
		xjid = getIntent().getStringExtra("xjid");
		if (!sf.getString("xjflag", "1").equals("1")) {
			aritid = sf.getString("xjid", "");
		} else {
			aritid = "0";
		}
		String format = String.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
				xjid, 0, "", 4, aritid);
		RequestParams params = new RequestParams(format);
		networkUtil.requestData(1, params);
		// The callback resends a post's memo as a new post (modflag 1) under serial 2, so its
		// reply reloads the list the same way a normal send does.
		adapter = new SkiyAdapter(new ArrayList<SkiyEntity>(), this, new SkiyAdapter.SendBack() {

			@Override
			public void setEntity(SkiyEntity entity) {
				RequestParams params = new RequestParams(URLList.ROOT + ":8000/app/app/j_1_3.aspx");
				params.addParameter("xjid", SkiySayActivity.this.xjid + ",");
				params.addParameter("flag", "4");
				params.addParameter("modflag", "1");
				params.addParameter("artid", "1");
				params.addParameter("content", entity.getMemo());
				params.addParameter("titlename", "");
				params.addParameter("imgurl", "");
				params.addParameter("operid", aritid);
				networkUtil.requestDataByPost(2, params);
			}
		});
		listView.setAdapter(adapter);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		// The layout-change listener on the main view is what hides the keyboard when the emoji
		// panel is open.
		findViewById(R.id.main).addOnLayoutChangeListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// In edit mode the back key only leaves editing, clearing the text and restoring the
			// title; otherwise it closes the screen. The key press is consumed in both cases.
			if (flag) {
				titile.setText(R.string.skisay);
				edShuru.setText("");
				flag = false;
			} else
				finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			if (flag) {
				titile.setText(R.string.skisay);
				edShuru.setText("");
				flag = false;
			} else
				finish();
			break;
		case R.id.tv_send:
			// 发布
			SkiyEntity entity = new SkiyEntity();
			String content = edShuru.getText().toString();
			// Empty content stops the send with a toast, and nothing is added or requested.
			if (Tool.isEmptyOfString(content)) {
				Toast.popupToast(this, "内容不能为空！");
				return;
			}
			RequestParams params = new RequestParams(URLList.ROOT + ":8000/app/app/j_1_3.aspx");
			params.addParameter("xjid", xjid + ",");
			params.addParameter("flag", "4");
			if (flag) {
				// 修改
				params.addParameter("modflag", "2");
				// The tag was set by the long-press edit action to the chosen item's name value.
				params.addParameter("artid", (String) edShuru.getTag());
				flag = false;
			} else {
				// 发布
				params.addParameter("modflag", "1");
				params.addParameter("artid", "1");
				titile.setText(R.string.skisay);
				// A new post is shown in the list right away, before the server answers. Serial
				// 2's reply then reloads the list and replaces it.
				entity.setArtid(name);
				entity.setDate(SDF.format(System.currentTimeMillis()));
				entity.setImgurl(img);
				entity.setMemo(content);
				adapter.addEntity(entity);
				edShuru.setText("");
				setInputStyle(false);
				// Passing the item count scrolls to the end of the list, where the new entry was
				// appended.
				listView.setSelection(adapter.getCount());
			}
			params.addParameter("content", content);
			params.addParameter("titlename", "");
			params.addParameter("imgurl", "");
			params.addParameter("operid", aritid);
			networkUtil.requestDataByPost(2, params);
			break;
		}
	}

	private SkiyAdapter adapter;

	@Override
	public void onDataReceived(int serial, Map<String, Object> data) {
		if (serial == 1) {
			List<Map<String, String>> list = (List<Map<String, String>>) data.get("Data");
			List<SkiyEntity> entityList = new ArrayList<>();
			// Walks the server list from last to first, so server order [A, B, C] becomes [C, B,
			// A] in the adapter, and A ends up at the bottom where setSelection scrolls.
			for (int i = list.size() - 1; i >= 0; i--) {
				Map<String, String> stringStringMap = list.get(i);
				SkiyEntity entity = new SkiyEntity();
				entity.setArtid(stringStringMap.get("artid"));
				entity.setDate(stringStringMap.get("date"));
				entity.setImgurl(stringStringMap.get("imgurl"));
				entity.setMemo(stringStringMap.get("memo"));
				entity.setName(stringStringMap.get("name"));
				entityList.add(entity);
			}
			if (serial == 1) {
				// Clears the old rows so the reloaded list replaces them rather than adding to
				// them.
				adapter.clean();
			}
			adapter.addAll(entityList);
			listView.setSelection(adapter.getCount());
		} else if (serial == 2) {
			Log.i(data.toString());
			// Expects the reply to contain List, then info, then message. If either map level is
			// missing, the chained calls throw a NullPointerException before the toast.
			String message = (String) ((Map) ((Map) data.get("List")).get("info")).get("message");
			Toast.popupToast(this, "发送成功");
			String format = String.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
					xjid, 0, "", 4, aritid);
			RequestParams params = new RequestParams(format);
			// Reloads the list from the server, then resets the input box, the keyboard, the emoji
			// panel and the title.
			networkUtil.requestData(1, params);
			edShuru.setText("");
			setInputStyle(false);
			inputVisible(false);
			titile.setText(R.string.skisay);
		} else if (serial == 3) {
			String message = (String) ((Map) ((Map) data.get("List")).get("info")).get("message");
			Toast.popupToast(this, "删除成功");
			String format = String.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
					xjid, 0, "", 4, aritid);
			RequestParams params = new RequestParams(format);
			networkUtil.requestData(1, params);
			edShuru.setText("");
			setInputStyle(false);
			inputVisible(false);
		}
	}

	@Override
	public void onErrorOccured(int serial, String error) {
		// A failure on any request serial, including list loads, is reported to the adapter as a
		// failed send.
		adapter.senFailed(true);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (isBottom && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			String format = String.format(":8000/app/app/j_1_0.aspx?xjid=%s&updownflag=%d&nowdate=%s&flag=%d&operid=%s",
					xjid, 0, "", 4, aritid);
			RequestParams params = new RequestParams(format);
			networkUtil.requestData(1, params);

		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// For example, a first visible row of 10 with 5 rows showing out of 15 means the bottom is
		// in view. An empty list gives 0 + 0 == 0, which also counts as the bottom.
		isBottom = firstVisibleItem + visibleItemCount == totalItemCount;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		final SkiyEntity item = (SkiyEntity) parent.getAdapter().getItem(position);
		AlertDialog alertDialog = new AlertDialog(this);
		alertDialog.builder();
		alertDialog.setTitle("请选择操作");
		alertDialog.setMsg("您是要修改还是删除?");
		alertDialog.setPositiveButton("删除", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RequestParams params = new RequestParams(URLList.ROOT + ":8000/app/app/j_1_3.aspx");
				params.addParameter("xjid", xjid + ",");
				params.addParameter("flag", "4");
				params.addParameter("modflag", "3");
				params.addParameter("content", "");
				// The item's name value is what is sent as artid for the delete (modflag 3), and
				// serial 3's reply reloads the list.
				params.addParameter("artid", item.getName());
				params.addParameter("titlename", "");
				params.addParameter("imgurl", "");
				params.addParameter("operid", aritid);
				Log.i(params.getParameterMap().toString());
				networkUtil.requestDataByPost(3, params);
			}
		});
		alertDialog.setNegativeButton("修改", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flag = true;
				// Full-width brackets in the stored memo are turned into ASCII brackets before
				// face parsing, so face codes show as images again in the edit box.
				String replace = item.getMemo().replace("【", "[").replace("】", "]");
				edShuru.setText(ExpressionTool.parseFaceByText(SkiySayActivity.this, replace));
				// Stores the id that send reads back from the tag when posting the edit with
				// modflag 2.
				edShuru.setTag(item.getName());
				titile.setText("正在修改");
				setInputStyle(true);
			}
		});
		alertDialog.show();
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight,
			int oldBottom) {

		int screenHeight = getWindowManager().getDefaultDisplay().getHeight();// 屏幕高度
		// With a 1920-pixel screen the threshold is 480, so the bottom must move up by more than
		// 480 pixels to count as the keyboard opening.
		int keyHeight = screenHeight / 4;// 超过屏幕高度的1/4则表示弹出了输入法

		if (Math.abs(oldBottom - bottom) > keyHeight) {

		}
		// Zero values are skipped so the first layout, which has no earlier bottom, cannot trigger
		// this. When the keyboard opens while the emoji panel is showing, the keyboard is hidden
		// again.
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			if (rl_input.getVisibility() == View.VISIBLE)
				setInputStyle(false);
		}
	}
}
