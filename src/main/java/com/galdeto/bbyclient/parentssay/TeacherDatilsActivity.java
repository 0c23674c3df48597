/*
 * Shows one entrustment and its replies in a pull-to-refresh list, lets the user post a reply with
 * emoji, and deletes an entry after the user confirms. onCreate reads xjflag, xjid and shenfen
 * from the info preferences, picks the list and post endpoints by xjflag, builds the UI through
 * setInit and fetches the list. Every response reaches onDataReceived with its request id: 5
 * refills the adapter, 6 follows a posted reply with a reload, and 2 removes a deleted entry. An
 * emoji pager and the soft keyboard share the input area, and a layout listener pads the screen so
 * the input row stays above the keyboard.
 */
package com.galdeto.bbyclient.parentssay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.CustomEditText.OnListenPaste;
import com.galdeto.bbyclient.utils.EmjioAdapter;
import com.galdeto.bbyclient.utils.EmjioFragment.EditTextInput;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.TextNum;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.UPLoadingDialog;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.AlertDialog;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.PullToRefreshLayout.OnRefreshListener;
import com.galdeto.bbyclient.view.pullableview.PullableListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherDatilsActivity extends BaseActivity implements NetworkInterface, OnClickListener, OnRefreshListener {
	/**
	 * These are static and are rewritten by every onCreate from the stored xjflag: url is a format
	 * string filled with xjflag, artid and a reply id, and UPURL is the path that replies are
	 * posted to.
	 */
	private static String url;
	private static String UPURL;
	private PullableListView lv;
	private LoadingDialog dialog;
	private UPLoadingDialog dialog1;
	private NetworkUtil networkUtil;
	private TeacherDatilsEntity artidEntity;
	private DatilsAdapter adapter;
	private String artid;
	private CustomEditText et_shuru;
	
	private PullToRefreshLayout refreshLayout;
	private String xjflag;
	private String xjid;
	/**
	 * Used for deletes when xjflag is not "1"; delete is used when it is.
	 */
	private String deleteTe=":8000/app/app/j_56_3.aspx";
	private static final String delete=":8000/app/app/j_5_4.aspx";
	
	
	/**
	 * Must run after onCreate has read xjflag and xjid, because the delete confirmation uses them.
	 * It wires the back and send buttons, the pull-to-refresh listener, the list adapter whose
	 * item click opens the delete dialog, and the reply field.
	 */
	private void setInit() {
		setEmojo();
		SharedPreferences pref = getSharedPreferences("info", MODE_PRIVATE);
		String shenfen = pref.getString("shenfen", "");
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.tv_send).setOnClickListener(this);
		lv = (PullableListView) findViewById(R.id.today_listview);
		findViewById(R.id.ll_shuru).setVisibility(View.VISIBLE);
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.load_more).setVisibility(View.INVISIBLE);
		refreshLayout=(PullToRefreshLayout)findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(this);
		adapter = new DatilsAdapter(new ArrayList<TeacherDatilsEntity>(), this, new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tapped row's entity arrives as the view's tag and is kept in artidEntity, so
				// the delete response (id 2) knows which entry to remove.
				artidEntity = (TeacherDatilsEntity) v.getTag();
				String str;
				if (adapter.isFirst(artidEntity)) {
					str = "您确定要删除这条嘱托及回复吗？";
				} else {
					str = "您确定要删除这条回复吗？";
				}
				final AlertDialog builder = new AlertDialog(TeacherDatilsActivity.this);
				builder.builder();
				builder.setTitle("温馨提示");
				builder.setMsg(str);
				builder.setPositiveButton("删除", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						
						RequestParams params =null;
						if (!xjflag.equals("1")){
							params = new RequestParams(deleteTe);
						}else {
							params = new RequestParams(delete);
						}
						params.addParameter("Xjflag",xjflag);
						params.addParameter("xjid",xjid);
						// flag 1 marks the first entry, which is deleted together with its
						// replies; flag 2 marks a single reply. The same isFirst test picks the
						// dialog text above.
						if (adapter.isFirst(artidEntity)) {
							params.addParameter("flag", "1");
						} else {
							params.addParameter("flag", "2");
						}
						params.addParameter("artid", artidEntity.getAritd());
						// The result arrives as networkId 2 in onDataReceived, and dialog1 stays
						// up until that response or an error arrives.
						networkUtil.requestData(2, params);
						dialog1.show();
						
					}
				});
				builder.setNegativeButton("保留", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				builder.show();
			}
			
		});
		adapter.setShenfen(shenfen);
		lv.setAdapter(adapter);
		et_shuru = (CustomEditText) findViewById(R.id.et_shuru);
		new TextNum(et_shuru, 200, this);
		setOnclick(et_shuru);
	}
	
	
	/**
	 * <p>Description: 设置输入法弹出与隐藏</p>
	 */
	private void setInputStyle(boolean flag) {
		InputMethodManager imm = (InputMethodManager) getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// true toggles the soft keyboard, showing it when it is hidden; false hides it using the
		// reply field's window token.
		if (flag) {
			imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
		} else {
			imm.hideSoftInputFromWindow(et_shuru.getWindowToken(), 0);
		}
	}
	
	
	
	/* 表情选择集合 */
	private ViewPager pager;
	private View rl_input;
	
	/**
	 * rl_input is shown in place of the keyboard by the switch button and is hidden again whenever
	 * the reply field gets focus or a click.
	 */
	private void inputVisible(boolean flag) {
		if (flag) {
			rl_input.setVisibility(View.VISIBLE);
		} else {
			rl_input.setVisibility(View.GONE);
		}
	}
	
	private boolean isInputVisible() {
		return (rl_input.getVisibility() == View.VISIBLE);
	}
	
	private void setEmojo() {
		rl_input = findViewById(R.id.rl_input);
		findViewById(R.id.iv_qiehuan).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The pager's tag holds the EditText that emoji are inserted into; it starts as
				// the reply field until a field gains focus.
				if (pager.getTag() == null) {
					pager.setTag(et_shuru);
				}
				// Swaps panel and keyboard: hiding the panel toggles the keyboard on, and showing
				// the panel hides the keyboard.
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
		EmjioAdapter adapter = new EmjioAdapter(getSupportFragmentManager(), this, pager, 0, new EditTextInput() {
			
			@Override
			public void input(String ss, ViewPager pager) {
				// Emoji text is parsed into faces and inserted at the cursor of whichever field is
				// held in the pager's tag; if there is no tag, nothing is inserted.
				EditText et = (EditText) pager.getTag();
				if (et != null) {
					et.getText().insert(et.getSelectionStart(), ExpressionTool.parseFaceByText(TeacherDatilsActivity.this, ss));
				}
			}
		});
		pager.setAdapter(adapter);
		for (int i = 0; i < adapter.getCount(); i++) {
			RadioButton button = (RadioButton) LayoutInflater.from(this).inflate(R.layout.emjio_radiobutton, null);
			// Each button's id equals its page index, so a click jumps straight to that page and
			// onPageSelected can check the matching button.
			button.setId(i);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					pager.setCurrentItem(v.getId());
				}
			});
			radioGroup.addView(button);
			radioGroup.check(0);
		}
		pager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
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
	 * <p>Description: 为输入框设置焦点、点击与粘贴监听</p>
	 */
	private void setOnclick(CustomEditText et) {
		et.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					// Focusing a field makes it the emoji target, and any focus change hides the
					// panel so the panel and keyboard are not shown together.
					pager.setTag(v);
				}
				inputVisible(false);
			}
		});
		et.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				inputVisible(false);
			}
		});
		et.setOnListenPaste(new OnListenPaste() {
			@Override
			public void onListPaste(EditText et, String str) {
				// Replaces the whole field with the pasted string after parsing its face codes.
				et.setText(ExpressionTool.parseFaceByText(TeacherDatilsActivity.this, str));
			}
		});
	}
	
	private View ed_view;
	private View head;
	private View mRoot;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_skiy_say);
		ed_view = findViewById(R.id.ed_head);
		head = findViewById(R.id.head);
		mRoot = getWindow().getDecorView();
		mRoot.getViewTreeObserver().addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
			// Smallest gap seen so far between the root bottom and the visible frame, used as the
			// baseline with no keyboard shown.
			int min = -1;
			
			@Override
			public void onGlobalLayout() {
				/*获取当前界面可视部分*/
				Rect rect = new Rect();
				mRoot.getWindowVisibleDisplayFrame(rect);
				/*获取屏幕的高度*/
				int screenHeight = mRoot.getRootView().getHeight();
				/*输入法高度*/
				int diffHeight = screenHeight - rect.bottom;
				LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) ed_view.getLayoutParams();
				
				// Example: with a root height of 1920 and no keyboard, the frame ends at 1776, so
				// min is 144; when a keyboard moves the bottom up to 1000, diffHeight is 920 and
				// the spacer becomes 776.
				if (min == -1 || diffHeight < min) {
					min = diffHeight;
				}
				// The spacer grows by the keyboard height, so the input row stays above it.
				// Only a change is applied: setting the params asks for another layout, and so another call.
				if (params.height != diffHeight - min) {
					params.height = diffHeight - min;
					ed_view.setLayoutParams(params);
				}
			}
		});
		dialog = new LoadingDialog(this, this.getString(R.string.isloading));
		dialog1 = new UPLoadingDialog(this, "正在删除");
		dialog1.setTextColor(Color.WHITE);
		SharedPreferences pref = getSharedPreferences("info", MODE_PRIVATE);
		xjflag = pref.getString("xjflag","");
		xjid = pref.getString("xjid","");
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		// xjflag "1" selects the j_5 list and post paths, and any other value selects j_56; the
		// matching delete path is chosen when the delete is confirmed.
		if(xjflag.equals("1")) {

			url = ":8000/app/app/j_5_1.aspx?xjflag=%s&artid=%s&hfid=%s";
			UPURL = ":8000/app/app/j_5_3.aspx";
		} else {
			url = ":8000/app/app/j_56_1.aspx?xjflag=%s&artid=%s&hfid=%s";
			UPURL = ":8000/app/app/j_56_2.aspx";
		}
		String shenfen = pref.getString("shenfen", "");
		setInit();
		// shenfen "3" hides the reply row; setInit has already made that row visible, so this
		// check must come after setInit.
		if (shenfen.equals("3")) {
			findViewById(R.id.ll_shuru).setVisibility(View.GONE);
		}
		
		((TextView) findViewById(R.id.activity_title)).setText(R.string.title_entrustdatis);
		artid = getIntent().getStringExtra("artid");
		// Reply id "0" is passed for the first load; the same request is rebuilt on refresh and
		// after a reply is posted.
		String radd = String.format(url, xjflag, artid, "0");
		RequestParams param = new RequestParams(radd);
		dialog.show();
		networkUtil = new NetworkUtil(this);
		networkUtil.requestData(5, param);
		findViewById(R.id.main).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setInputStyle(false);
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onDataReceived(int networkId, Map<String, Object> result) {
		// Every response ends a pull-to-refresh, including the first load, where no refresh was
		// started.
		refreshLayout.refreshFinish(6);
		if (networkId == 5) {
			List<Map<String, String>> list = (List<Map<String, String>>) result.get("Data");
			List<TeacherDatilsEntity> list2 = new ArrayList<TeacherDatilsEntity>();
			// Each Data row is a string map; each row becomes an entity, and the whole list
			// replaces the adapter's contents.
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> obj = list.get(i);
				TeacherDatilsEntity entity = new TeacherDatilsEntity();
				entity.setXjflag(obj.get("xjflag"));
				entity.setContent(obj.get("content"));
				entity.setImgurl(obj.get("imgurl"));
				entity.setName(obj.get("name"));
				entity.setNowdate(obj.get("nowdate"));
				entity.setXjid(obj.get("xjid"));
				// aritd takes hfid when artid is empty and takes artid when hfid is empty; when
				// both are empty, the second check runs last and leaves artid's value.
				if (TextUtils.isEmpty(obj.get("artid"))) {
					entity.setAritd(obj.get("hfid"));
				}
				if (TextUtils.isEmpty(obj.get("hfid"))) {
					entity.setAritd(obj.get("artid"));
				}
				list2.add(entity);
			}
			adapter.clear();
			adapter.addAll(list2);
			dialog.dismiss();
		} else if (networkId == 6) {
			// A posted reply appears only after the list is reloaded with the same request that
			// onCreate sends.
			Toast.popupToast(this, (String) result.get("message"));
			String radd = String.format(url, xjflag, artid, "0");
			RequestParams param = new RequestParams(radd);
			networkUtil.requestData(5, param);
		} else if (networkId == 2) {
			Log.i(result.toString() + "====");
			Toast.popupToast(this, (String) result.get("message"));
			// equals compares aritd, so deleting the entry at position 0 closes the screen; the
			// removal below still runs.
			if (artidEntity.equals(adapter.getItem(0))) {
				finish();
			}
			adapter.remove(artidEntity);
			dialog1.dismiss();
		}
	}
	
	@Override
	public void onErrorOccured(int networkId, String message) {
		// Both dialogs are dismissed, whichever request failed.
		refreshLayout.refreshFinish(7);
		Toast.popupToast(this, message);
		dialog1.dismiss();
		dialog.dismiss();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.activity_back:
				finish();
				break;
			case R.id.tv_send:
				
				// Blank or whitespace-only text sends nothing.
				String des = et_shuru.getText().toString().trim();
				if (!TextUtils.isEmpty(des)) {
					// Sent as a POST with id 6; the field is cleared and the keyboard hidden at
					// once, before the server answers.
					RequestParams params = new RequestParams(URLList.ROOT + UPURL);
					params.addParameter("xjflag",xjflag);
					params.addParameter("xjid",xjid);
					params.addParameter("content", des);
					params.addParameter("artid", artid);
					networkUtil.requestDataByPost(6, params);
					et_shuru.setText("");
					setInputStyle(false);
					setInputStyle(false);
				}
				break;
			default:
				break;
		}
	}

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        String radd = String.format(url, xjflag, artid, "0");
        RequestParams param = new RequestParams(radd);
        // A new NetworkUtil is created for each pull, then the list is reloaded with id 5.
        networkUtil=new NetworkUtil(this);
        networkUtil.requestData(5, param);
    }

    @Override
    public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
        // There is no paging, so load-more finishes at once.
        refreshLayout.loadmoreFinish(0);
    }
}
