/*
 * Shows a three-level scoring sheet for one item, lets a teacher enter scores on a floating number
 * pad, and sends each score to the server. onCreate requests the sheet as request type 1.
 * onDataReceived turns the nested "Data" lists into a ScoreEntity tree, and setLayout inflates one
 * title view and one content block for each top-level entry. Tapping a score cell first sends the
 * previously selected cell, then makes the tapped cell the pad's target through layout's tag and
 * the call field, so the pad, the upload button and every cell act on that one selection. A scroll
 * listener moves title views between the list and a header container to keep the current section
 * title pinned.
 */
package com.galdeto.bbyclient.teacher;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.ObservableScrollView;
import com.galdeto.bbyclient.utils.ObservableScrollView.OnScrollListener;
import com.galdeto.bbyclient.utils.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TeacherSorceActivity extends BaseActivity implements OnClickListener, NetworkInterface {

	/**
	 * 悬浮按钮layout
	 */
	private LinearLayout layout;
	/**
	 * Comes from the intent's "kpid" extra and fills the second placeholder of URL.
	 */
	private String kpid;
	/**
	 * Loading request with placeholders xjid then kpid; its reply arrives as request type 1.
	 */
	private static final String URL = ":8000/app/app/j_102_3.aspx?xjid=%s&kpid=%s";
	/**
	 * Score upload with placeholders xjid, operid, the cell's kpid, the score and a memo; every
	 * shown call passes an empty memo. It is sent as type 2 for single cells and as type 3 from
	 * the upload button.
	 */
	private static final String UP_URL = ":8000/app/app/j_102_4.aspx?xjid=%s&operid=%s&kpid=%s&pf=%s&memo=%s";
	private NetworkUtil networkUtil;

	/**
	 * Read from the "info" shared preferences in onCreate, defaulting to an empty string.
	 */
	private String xjid;

	/**
	 * Receives one key from the pad: a digit string, or an empty string for the clear key.
	 */
	interface NumCall {
		void numCall(String str);
	}

	/**
	 * Set by the last tapped score cell and driven by numOnClick; it stays null until a cell has
	 * been tapped.
	 */
	private NumCall call;
	/**
	 * Scrolling list that holds, for each top-level entry, a title view followed by its content
	 * view.
	 */
	private LinearLayout layout1;
	private ObservableScrollView scroll;
	/**
	 * Header container that holds the pinned title view taken out of layout1.
	 */
	private LinearLayout ll_head;
	/**
	 * Tree from the last type 1 reply, kept so the upload button can rebuild the views.
	 */
	private List<ScoreEntity> entityList;
	/**
	 * 所有layout
	 */
	private List<View> viewList = new ArrayList<View>();
	/**
	 * 标题name
	 */
	private List<String> textList = new ArrayList<String>();
	/**
	 * 加载中
	 */
	private LoadingDialog dialog;
	private int searchLayoutTop;
	private boolean flag = true;
	private String operid;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacher_sorce);
		dialog = new LoadingDialog(TeacherSorceActivity.this, getString(R.string.loading), false);
		dialog.show();
		layout1 = (LinearLayout) findViewById(R.id.ll_listview);
		setScroll();
		((TextView) findViewById(R.id.activity_title)).setText(getIntent().getStringExtra("name"));
		ImageView add = ((ImageView) findViewById(R.id.activity_add));
		layout = ((LinearLayout) findViewById(R.id.ll_input));
		add.setImageResource(R.drawable.new_shangchuan);
		add.setOnClickListener(this);

		findViewById(R.id.activity_back).setOnClickListener(this);
		networkUtil = new NetworkUtil(this);
		kpid = getIntent().getStringExtra("kpid");
		operid = getIntent().getStringExtra("operid");
		xjid = this.getSharedPreferences("info", Context.MODE_PRIVATE).getString("xjid", "");
		String url = String.format(URL, xjid, kpid);
		RequestParams params = new RequestParams(url);
		networkUtil.requestData(1, params);
		// Keeps the soft keyboard from serving this window; score digits come from the floating
		// pad instead.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

		// A tap on the root hides the pad without sending the selected score.
		findViewById(R.id.main).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				layout.setVisibility(View.GONE);
			}
		});
	}

	private void setScroll() {
		scroll = (ObservableScrollView) findViewById(R.id.scroll);
		ll_head = (LinearLayout) findViewById(R.id.ll_head);
		scroll.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScroll(int y) {
				// Walks the title views in order. A title still in the list moves to the header
				// once the scroll passes its top. A pinned title returns to the list once the
				// scroll is back above its content.
				for (int i = 0; i < viewList.size(); i++) {
					View view = viewList.get(i);
					if (view.getParent() == layout1) {
						if (y > view.getTop()) {
							if (ll_head.getChildCount() != 0) {
								int top = ll_head.getChildAt(0).getTop();
								if (view.getTop() > top) {
									layout1.removeView(view);
									ll_head.addView(view);
									View childAt = ll_head.getChildAt(0);
									ll_head.removeView(childAt);
									// The title that was pinned goes back into the list at the
									// index of its own content view, which places it directly
									// above that content.
									layout1.addView(childAt, getItem(layout1, (View) childAt.getTag()));
								}
							} else {
								layout1.removeView(view);
								ll_head.addView(view);
							}
						}
					} else if (view.getParent() == ll_head) {
						// The tag of a pinned title is its content view, whose top marks where the
						// section starts.
						if (y <= ((View) view.getTag()).getTop()) {
							View childAt = ll_head.getChildAt(0);
							if (((View) view.getTag()).getTop() > ((View) childAt.getTag()).getTop()) {
								// When this section lies below the one currently shown in the
								// header, the previous section's title is pinned in its place.
								if (i > 0) {
									layout1.removeView(viewList.get(i - 1));
									ll_head.addView(viewList.get(i - 1));
								}
							}
							ll_head.removeView(view);
							layout1.addView(view, getItem(layout1, (View) view.getTag()));
						}
					}
				}
			}
		});
	}

	/**
	 * Returns the child index of view in layout, or -1 when it is absent; addView treats -1 as
	 * append, so a missing content view puts the title at the end.
	 */
	private int getItem(LinearLayout layout, View view) {
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i) == view) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			searchLayoutTop = ll_head.getTop();
		}
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:
			// layout's tag is the selected score cell; while no cell has been tapped it is null
			// and the button does nothing.
			TextView tag = (TextView) layout.getTag();
			if (tag != null) {
				tag.setTextColor(Color.BLACK);
				// A cell still reading "0" was selected but never typed into, so it is blanked
				// instead of sent.
				if (tag.getText().toString().equals("0")) {
					tag.setText("");
				} else {
					String strr = (String) tag.getTag();
					String url = String.format(UP_URL, xjid, operid, strr, tag.getText(), "");
					RequestParams params = new RequestParams(url);
					// Type 3 is the final send. A successful reply finishes the activity.
					networkUtil.requestData(3, params);
				}
				layout.setVisibility(View.GONE);
				// Rebuilds every row from entityList, so each score cell goes back to empty,
				// showing maxpf as its hint.
				setLayout(entityList);
			}

			break;

		default:
			break;
		}
	}

	public void setNum(NumCall call) {
		this.call = call;
	}

	@Override
	public void onDataReceived(int type, Map<String, Object> data) {
		if (type == 1) {
			// The sheet is built only when Result is "1"; otherwise, or when the Data list is
			// empty, the activity shows a toast and closes.
			if (data.get("Result").equals("1")) {
				entityList = new ArrayList<ScoreEntity>();
				List<Map<String, Object>> oneList = (List<Map<String, Object>>) data.get("Data");
				if (oneList.size() == 0) {
					Toast.popupToast(TeacherSorceActivity.this, "暂无数据");
					finish();
					dialog.dismiss();
				} else {
					// Each level's map carries its own "Data" list (entry, then group, then
					// scorable item), which gives three nested loops.
					for (int i = 0; i < oneList.size(); i++) {
						ScoreEntity diance = new ScoreEntity();
						Map<String, Object> map1 = oneList.get(i);
						addData(diance, map1);
						List<Map<String, Object>> list = (List<Map<String, Object>>) map1.get("Data");
						List<ScoreEntity> list1 = new ArrayList<ScoreEntity>();
						for (int j = 0; j < list.size(); j++) {
							Map<String, Object> map2 = list.get(j);
							ScoreEntity diance1 = new ScoreEntity();
							addData(diance1, map2);
							List<Map<String, Object>> list2 = (List<Map<String, Object>>) map2.get("Data");
							List<ScoreEntity> list3 = new ArrayList<ScoreEntity>();
							for (int k = 0; k < list2.size(); k++) {
								Map<String, Object> map3 = list2.get(k);
								ScoreEntity diance2 = new ScoreEntity();
								addData(diance2, map3);
								list3.add(diance2);
							}
							diance1.setList(list3);
							list1.add(diance1);
						}
						diance.setList(list1);
						entityList.add(diance);
					}
					setLayout(entityList);
					dialog.dismiss();
				}

			} else {
				Toast.popupToast(TeacherSorceActivity.this, "暂无数据");
				finish();
				dialog.dismiss();
			}
		} else if (type == 2) {
			// Replies to single-cell saves are only logged.
			Log.i("data" + data.toString());
		} else if (type == 3) {
			if ("1".equals(data.get("Result"))) {
				Toast.popupToast(TeacherSorceActivity.this, "点评成功");
				finish();
			} else {
				Toast.popupToast(TeacherSorceActivity.this, "点评失败");
			}
		}
	}

	private void setLayout(final List<ScoreEntity> entityList) {
		// Clears the old views and both lists first, so a second call rebuilds the sheet instead
		// of appending to it.
		layout1.removeAllViews();
		viewList.clear();
		textList.clear();
		for (int i = 0; i < entityList.size(); i++) {
			View view_one = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_score, null);
			View view_title = LayoutInflater.from(getApplicationContext()).inflate(R.layout.teacher_text_score, null);
			TextView tv_one = (TextView) view_title.findViewById(R.id.tv_one_title);
			// The content view's tag is its index and the title's tag is its content view; the
			// scroll code uses the latter to reinsert a title above its content.
			view_one.setTag(i);
			view_title.setTag(view_one);
			viewList.add(view_title);
			layout1.addView(view_title);
			LinearLayout ll_kuai = (LinearLayout) view_one.findViewById(R.id.ll_kaui);
			ScoreEntity entity = entityList.get(i);
			textList.add(entity.getKpname());
			tv_one.setText(entity.getKpname());
			List<ScoreEntity> list = entity.getList();
			if (list.size() == 0) {
				ll_kuai.setVisibility(View.GONE);
			} else {
				ll_kuai.setVisibility(View.VISIBLE);
			}
			ll_kuai.removeAllViews();
			for (int j = 0; j < list.size(); j++) {
				ScoreEntity entity2 = list.get(j);
				View view_two = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_kuai, null);
				TextView tv_two = (TextView) view_two.findViewById(R.id.tv_two_title);
				LinearLayout ll_item = (LinearLayout) view_two.findViewById(R.id.ll_item);
				List<ScoreEntity> list11 = entity2.getList();
				// A group with no items is hidden entirely; with one item its name is hidden but
				// still takes up space; with more items the name is shown.
				if (list11.size() == 0) {
					ll_item.setVisibility(View.GONE);
					tv_two.setVisibility(View.GONE);
				} else if (list11.size() == 1) {
					tv_two.setText("");
					tv_two.setVisibility(View.INVISIBLE);
					ll_item.setVisibility(View.VISIBLE);
				} else {
					tv_two.setText(entity2.getKpname());
					tv_two.setVisibility(View.VISIBLE);
					ll_item.setVisibility(View.VISIBLE);
				}
				ll_item.removeAllViews();
				for (int k = 0; k < list11.size(); k++) {
					final ScoreEntity entity3 = list11.get(k);
					View view_three = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_item, null);
					TextView tv_project = (TextView) view_three.findViewById(R.id.tv_project);
					final TextView tv_score = (TextView) view_three.findViewById(R.id.tv_score);
					// The tag carries the item's kpid for the upload URL, and the hint carries
					// maxpf, which the pad logic later reads back as the limit.
					tv_score.setTag(entity3.getKpid());
					tv_project.setText(entity3.getKpname());
					final String maxpf = entity3.getMaxpf();
					tv_score.setHint(maxpf);
					tv_score.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);// 下划线
					tv_score.getPaint().setAntiAlias(true);
					// Tapping the row outside the score opens CommoUpLoadActivity with this item's
					// limit and ids instead of using the pad.
					view_three.findViewById(R.id.item_ll).setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							layout.setVisibility(View.GONE);
							String tag = (String) tv_score.getTag();
							String.format(UP_URL, xjid, operid, tag, "%s", "%s");
							Intent intent = new Intent(TeacherSorceActivity.this, CommoUpLoadActivity.class);
							intent.putExtra("maxpf", maxpf);
							intent.putExtra("xjid", xjid);
							intent.putExtra("operid", operid);
							intent.putExtra("kpid", tag);
							startActivity(intent);
						}
					});
					tv_score.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Before switching, the previous selection is sent as type 2, unless
							// it still reads "0", in which case it is blanked.
							TextView tag = (TextView) layout.getTag();
							if (tag != null) {
								tag.setTextColor(Color.BLACK);
								if (tag.getText().toString().equals("0")) {
									tag.setText("");
								} else {
									String strr = (String) tag.getTag();
									String url = String.format(UP_URL, xjid, operid, strr, tag.getText().toString(), "");
									RequestParams params = new RequestParams(url);
									networkUtil.requestData(2, params);
								}
							}
							// The new selection shows a blue "0" placeholder, becomes layout's tag
							// and gets a NumCall bound to this cell.
							tv_score.setTextColor(Color.BLUE);
							tv_score.setText("0");
							layout.setTag(tv_score);
							layout.setVisibility(View.VISIBLE);
							setNum(new NumCall() {

								@Override
								public void numCall(String str) {
									String str1 = tv_score.getText().toString();
									String str2 = tv_score.getHint().toString();
									// Digits are appended while the result stays within the hint.
									// With maxpf 10: "1" then "0" gives "10", but "1" then "5"
									// gives "15" > 10, so the text becomes "5". A single digit
									// above the limit only shows a toast. The text "0" is replaced
									// rather than extended.
									if (TextUtils.isEmpty(str)) {
										tv_score.setText("");
									} else {
										if (Integer.valueOf(str2) < Integer.valueOf(str)) {
											Toast.popupToast(TeacherSorceActivity.this, "不能大于" + str2 + "分");
										} else {
											if (TextUtils.isEmpty(str1) || str1.equals("0")) {
												tv_score.setText(str);
											} else if (Integer.valueOf(str1 + str) <= Integer.valueOf(str2)) {
												tv_score.setText(str1 + str);
											} else {
												tv_score.setText(str);
											}
										}
									}
								}
							});

						}
					});
					ll_item.addView(view_three);
				}
				ll_kuai.addView(view_two);
			}
			layout1.addView(view_one);

		}
	}

	/**
	 * 悬浮输入数字监听事件
	 * 
	 * @param view
	 */
	public void numOnClick(View view) {
		switch (view.getId()) {
		// The done key sends the selected cell the same way a tap on another cell does, then hides
		// the pad.
		case R.id.bt_wangcheng:
			TextView tag = (TextView) layout.getTag();
			tag.setTextColor(Color.BLACK);
			if (tag.getText().toString().equals("0")) {
				tag.setText("");
			} else {
				String strr = (String) tag.getTag();
				String url = String.format(UP_URL, xjid, operid, strr, tag.getText().toString(), "");
				RequestParams params = new RequestParams(url);
				networkUtil.requestData(2, params);
			}
			layout.setVisibility(View.GONE);
			break;
		case R.id.bt_chexiao:
			// An empty key clears the selected cell's text.
			call.numCall("");
			break;
		default:
			// For digit keys the pressed button's own label is passed on, so the labels define the
			// digits.
			for (int i = 0; i < etId.length; i++) {
				if (etId[i] == view.getId()) {
					String s = ((Button) view).getText().toString();
					call.numCall(s);
				}
			}
			break;
		}
	}

	/**
	 * 添加数据
	 * 
	 * @param eneity
	 * @param map
	 */
	private void addData(ScoreEntity eneity, Map<String, Object> map) {
		// Copies the five string fields from one level's map; each value is cast directly, so it
		// must be a String or null.
		eneity.setFlag((String) map.get("flag"));
		eneity.setIskp((String) map.get("iskp"));
		eneity.setKpname((String) map.get("kpname"));
		eneity.setMaxpf((String) map.get("maxpf"));
		eneity.setKpid((String) map.get("kpid"));
	}

	private int[] etId = { R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8,
			R.id.bt9 };

	@Override
	public void onErrorOccured(int type, String error) {
		// Any failed request closes the loading dialog and shows the error text, and the activity
		// stays open.
		dialog.dismiss();
		Toast.popupToast(TeacherSorceActivity.this, error);
	}
}
