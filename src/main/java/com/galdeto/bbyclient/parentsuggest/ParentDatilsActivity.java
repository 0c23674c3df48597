/*
 * Shows one suggestion thread: the first adapter item is the suggestion itself and the rest are
 * replies. From here the user can reply, delete items and insert emoji. The thread's artid comes
 * from the intent, and xjflag and xjid come from the "info" preferences. Request codes connect the
 * flow: 5 reloads the first page and replaces the adapter's contents, 7 appends the next page, 6
 * posts a reply and then triggers a reload with code 5, and 2 deletes an item. When xjflag is "1",
 * replies and deletes go to the j_7 endpoints; any other value sends them to TeacherUP with a flag
 * parameter. The emoji panel and the soft keyboard are toggled opposite each other, and the
 * pager's tag holds the field that emoji are typed into.
 */
package com.galdeto.bbyclient.parentsuggest;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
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
import com.galdeto.bbyclient.parentssay.DatilsAdapter;
import com.galdeto.bbyclient.parentssay.TeacherDatilsEntity;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ParentDatilsActivity extends BaseActivity implements
		NetworkInterface, View.OnClickListener, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private NetworkUtil networkUtil;
	private CustomEditText et_shuru;

	public static final String UPURL = ":8000/app/app/j_7_3.aspx";
	private ListView lv;

	private View mRoot;
	private View rl_input;
	private View head;
	private View ed_view;
	private PullToRefreshLayout refreshLayout;
	private DatilsAdapter adapter;
	private ViewPager pager;
	private String xjflag, xjid;
	private String artid;
	private String delete = ":8000/app/app/j_7_4.aspx";
	private static final String TeacherUP = ":8000/app/app/j_108_2.aspx";
	/**
	 * hfid is "0" for the first page (onCreate, onRefresh and after a reply). For load more it is
	 * "1", with the last item's id in the artid slot.
	 */
	public static final String URL = ":8000/app/app/j_7_1.aspx?xjflag=%s&artid=%s&hfid=%s";
	/**
	 * The item picked for deletion. It is set when the delete control is clicked and read again
	 * when the code 2 response arrives, to decide whether to close the screen and which row to
	 * remove.
	 */
	private TeacherDatilsEntity artidEntity;

	/**
	 * 初始化操作
	 */
	private void setInit() {
		setEmojo();
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		findViewById(R.id.tv_send).setOnClickListener(this);
		lv = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.INVISIBLE);
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		adapter = new DatilsAdapter(new ArrayList<TeacherDatilsEntity>(), this,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each delete control carries its entity as the view tag.
						artidEntity = (TeacherDatilsEntity) v.getTag();
						String msg = "";
						// The first item is the suggestion, so its prompt says the replies will be
						// deleted with it.
						if (adapter.isFirst(artidEntity)) {
							msg = "您确定要删除这条嘱托及回复吗？";
						} else {
							msg = "您确定要删除这条回复吗？";
						}
						AlertDialog dialog = new AlertDialog(
								ParentDatilsActivity.this);
						dialog.builder();
						dialog.setTitle("温馨提示");
						dialog.setMsg(msg);
						dialog.setPositiveButton("删除",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// Both branches use code 2. For "1", flag tells the server
										// whether the first item (1) or a reply (2) is being
										// deleted. The other endpoint always gets flag 3 and
										// passes the item as id.
										if (xjflag.equals("1")) {

											RequestParams task = new RequestParams(
													delete);
											task.addParameter("Xjflag", xjflag);
											task.addParameter("xjid", xjid);
											if (adapter.isFirst(artidEntity)) {
												task.addParameter("flag", "1");
											} else {
												task.addParameter("flag", "2");
											}
											task.addParameter("artid",
													artidEntity.getAritd());
											networkUtil.requestData(2, task);
										} else {
											RequestParams task = new RequestParams(
													TeacherUP);
											task.addParameter("xjflag", xjflag);
											task.addParameter("xjid", xjid);
											task.addParameter("id",
													artidEntity.getAritd());
											task.addParameter("flag", "3");
											networkUtil.requestData(2, task);
										}
									}
								});
						dialog.setNegativeButton("保留",
								new View.OnClickListener() {

									@Override
									public void onClick(View v) {

									}
								});
						dialog.show();
					}
				});

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		et_shuru = (CustomEditText) findViewById(R.id.et_shuru);
		new TextNum(et_shuru, 200, this);
		setOnclick(et_shuru);
	}

	/**
	 * 软键盘
	 */
	private void setInputStyle(boolean isShow) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard's state, so passing true shows the keyboard only if
		// it is currently hidden.
		if (isShow) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(et_shuru.getWindowToken(), 0);
		}
	}

	private void inputVisible(boolean visible) {
		if (visible) {
			rl_input.setVisibility(View.VISIBLE);
		} else {
			rl_input.setVisibility(View.GONE);
		}
	}

	private boolean isInputVisible() {
		return rl_input.getVisibility() == View.VISIBLE;
	}

	/**
	 * 表情
	 */
	private void setEmojo() {
		rl_input = findViewById(R.id.rl_input);
		findViewById(R.id.iv_qiehuan).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The pager's tag is the view emoji are inserted into. It falls back to
						// the input field until a field takes focus.
						if (pager.getTag() == null) {
							pager.setTag(et_shuru);
						}
						// Swaps the emoji panel with the keyboard: closing the panel brings the
						// keyboard up, and opening the panel hides it.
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
		final RadioGroup radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(),
				this, pager, 0, new EmjioFragment.EditTextInput() {
					@Override
					public void input(String emjio, ViewPager pager) {
						EditText et_chat = (EditText) pager.getTag();
						if (et_chat != null) {
							// The emoji is inserted at the cursor after being converted by
							// ExpressionTool, so the text around it is kept.
							et_chat.getText().insert(
									et_chat.getSelectionStart(),
									ExpressionTool.parseFaceByText(
											ParentDatilsActivity.this, emjio));
						}
					}
				});
		pager.setAdapter(adapter);
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton button = (RadioButton) LayoutInflater.from(this)
					.inflate(R.layout.emjio_radiobutton, null);
			// Button ids are page indexes from 0 to getCount()-1. The click listener and
			// onPageSelected both depend on this to map buttons to pages.
			button.setId(i);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pager.setCurrentItem(v.getId());
				}
			});
			radiogroup.addView(button);
			// Runs on every pass of the loop; each call checks the first page's button.
			radiogroup.check(0);
		}
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				radiogroup.check(index);
			}

			@Override
			public void onPageScrolled(int index, float f, int index2) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}
		});
	}

	private void setOnclick(CustomEditText et) {
		et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Only a field that gains focus becomes the emoji target. Any change of focus
				// closes the emoji panel.
				if (hasFocus) {
					pager.setTag(v);
				}
				inputVisible(false);
			}

		});
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				inputVisible(false);
			}
		});
		et.setOnListenPaste(new CustomEditText.OnListenPaste() {
			@Override
			public void onListPaste(EditText et, String text) {
				// A paste replaces the field's whole text with the pasted text after
				// ExpressionTool has converted it.
				et.setText(ExpressionTool.parseFaceByText(
						ParentDatilsActivity.this, text));
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skiy_say);
		ed_view = findViewById(R.id.ed_head);
		head = findViewById(R.id.head);
		mRoot = this.getWindow().getDecorView();
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					// -1 means no height has been measured yet. After that it holds the smallest
					// bottom gap seen, taken as the gap with the keyboard closed.
					private int min = -1;

					@Override
					public void onGlobalLayout() {
						Rect r = new Rect();
						mRoot.getWindowVisibleDisplayFrame(r);
						int vh = mRoot.getRootView().getHeight();
						int viewHeight = vh - r.bottom;
						LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) ed_view
								.getLayoutParams();
						// Example: a root 1920 tall with the visible frame ending at 1800 gives a
						// gap of 120, which becomes min. When the keyboard opens and the frame
						// ends at 1000, the gap is 920, so ed_view gets a height of 800, the
						// keyboard's height.
						if (min == -1 || viewHeight < min) {
							min = viewHeight;
						}
						// Only a change is applied: setting the params asks for another layout, and so another call.
						if (p.height != viewHeight - min) {
							p.height = viewHeight - min;
							ed_view.setLayoutParams(p);
						}
					}
				});
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		findViewById(R.id.ll_shuru).setVisibility(View.VISIBLE);
		// These are read before setInit because its delete and send handlers use them.
		xjflag = sp.getString("xjflag", "");
		xjid = sp.getString("xjid", "");
		setInit();
		((TextView) findViewById(R.id.activity_title))
				.setText(R.string.title_suggestdatils);
		artid = getIntent().getStringExtra("artid");
		String request = String.format(URL, xjflag, artid, "0");
		RequestParams task = new RequestParams(request);
		// The first load uses code 5, so onDataReceived clears the adapter before adding the rows.
		networkUtil = new NetworkUtil(this);
		networkUtil.requestData(5, task);
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> result) {
		// Called for every response code. Only code 7 also ends the load-more state.
		refreshLayout.refreshFinish(6);
		if (what == 7) {
			refreshLayout.loadmoreFinish(6);
		}
		if (what == 5 || what == 7) {
			@SuppressWarnings("unchecked")
			List<Map<String, String>> list = (List<Map<String, String>>) result
					.get("Data");
			List<TeacherDatilsEntity> list2 = new ArrayList<TeacherDatilsEntity>();
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				TeacherDatilsEntity entity = new TeacherDatilsEntity();
				entity.setXjflag(map.get("xjflag"));
				entity.setContent(map.get("content"));
				entity.setImgurl(map.get("imgurl"));
				entity.setName(map.get("name"));
				entity.setNowdate(map.get("nowdate"));
				// The row's id is hfid when artid is empty, and artid when hfid is empty. If both
				// are present, neither branch runs and the id is left unset.
				if (TextUtils.isEmpty(map.get("artid"))) {
					entity.setAritd(map.get("hfid"));
				}
				if (TextUtils.isEmpty(map.get("hfid"))) {
					entity.setAritd(map.get("artid"));
				}
				entity.setXjid(map.get("xjid"));
				list2.add(entity);
			}
			// A code 5 response replaces the contents and a code 7 response appends to them.
			if (what == 5) {
				adapter.clear();
			}
			adapter.addAll(list2);
		} else if (what == 6) {
			Toast.popupToast(this, (String) result.get("message"));
			String request = String.format(URL, xjflag, artid, "0");
			RequestParams task = new RequestParams(request);
			networkUtil.requestData(5, task);
		}
		if (what == 2) {
			Toast.popupToast(this, "删除成功");
			// Deleting the first item removes the suggestion itself, so the screen closes. The
			// item is still removed from the adapter.
			if (artidEntity.equals(adapter.getItem(0))) {
				finish();
			}
			adapter.remove(artidEntity);
		}
	}

	@Override
	public void onErrorOccured(int what, String errorMessage) {
		// On failure the refresh state is always ended; the load-more state is ended only for code
		// 7.
		refreshLayout.refreshFinish(7);
		if (what == 7) {
			refreshLayout.loadmoreFinish(7);
		}
		Toast.popupToast(this, errorMessage);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			this.finish();
			break;
		case R.id.tv_send:
			// The text is trimmed first, so a whitespace-only reply sends nothing and keeps the
			// field as it is.
			String contend = et_shuru.getText().toString().trim();
			if (!TextUtils.isEmpty(contend)) {
				if (xjflag.equals("1")) {
					RequestParams task = new RequestParams(URLList.ROOT
							+ UPURL);
					task.addParameter("xjflag", xjflag);
					task.addParameter("xjid", xjid);
					task.addParameter("content", contend);
					task.addParameter("artid", artid);
					// Both branches post with code 6 and prefix the URL with URLList.ROOT. The
					// other endpoint passes the thread as id, with flag 1.
					networkUtil.requestDataByPost(6, task);
				} else {
					RequestParams task = new RequestParams(URLList.ROOT
							+ TeacherUP);
					task.addParameter("xjflag", xjflag);
					task.addParameter("xjid", xjid);
					task.addParameter("content", contend);
					task.addParameter("id", artid);
					task.addParameter("flag", "1");
					networkUtil.requestDataByPost(6, task);
				}
				// The field is cleared and the keyboard and panel are closed right after sending,
				// without waiting for the response.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Tapping a row toggles the keyboard rather than opening anything.
		setInputStyle(true);
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Sends the same first-page request as onCreate, using a new NetworkUtil.
		String request = String.format(URL, xjflag, artid, "0");
		RequestParams task = new RequestParams(request);
		networkUtil = new NetworkUtil(this);
		networkUtil.requestData(5, task);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// With no items there is no last id to continue from, so load more ends at once without a
		// request.
		if (adapter.getCount() == 0) {
			pullToRefreshLayout.loadmoreFinish(0);
			return;
		}
		TeacherDatilsEntity entity = (TeacherDatilsEntity) adapter
				.getItem(adapter.getCount() - 1);
		// Keys the next page to the last item's id, with "1" in the hfid slot, and uses code 7 so
		// the results are appended.
		String request = String.format(URL, xjflag, entity.getAritd(), "1");
		RequestParams task = new RequestParams(request);
		networkUtil = new NetworkUtil(this);
		networkUtil.requestData(7, task);
	}
}
