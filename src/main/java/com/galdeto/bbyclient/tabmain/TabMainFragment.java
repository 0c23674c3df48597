/*
 * Builds a home tab with three parts: a pager of function pages picked by the stored identity, a
 * text line filled from two card requests, and a pull-to-refresh article list that pages forward
 * by article id. Every network reply arrives in onDataReceived, keyed by request code. GUN_WHAT
 * appends card text, LIST_WHAT replaces the list and LISTLOAD_WHAT appends to it. onCreate must
 * run first, because it reads the stored ids, creates the NetworkUtil and takes the activity's
 * handler. The host activity can call back into the fragment to rebuild the function pager for a
 * new identity.
 */
package com.galdeto.bbyclient.tabmain;

import com.galdeto.bbyclient.utils.URLList;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.campusboard.CardEntity;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.login.FucationTool;
import com.galdeto.bbyclient.main.NewActivity;
import com.galdeto.bbyclient.mycampus.FunctionFragment;
import com.galdeto.bbyclient.mycampus.ctrl.FunctionControl;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;
import com.galdeto.bbyclient.yezx.YeEntity;
import com.galdeto.bbyclient.zysp.MainAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * activity主节目
 */
public class TabMainFragment extends Fragment implements NetworkInterface,
		PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	/**
	 * The host is cast to NewActivity in onCreate, so hosting this fragment in any other activity
	 * throws ClassCastException.
	 */
	private NewActivity activity;
	private ViewPager pager;
	// 成长卡和功能管理按钮
	private TextView tvCardGo;
	private NetworkUtil networkUtil;
	private PullableListView listview;
	/**
	 * Read from the "info" preferences and empty when absent; xjflag decides whether the card line
	 * is shown and requested.
	 */
	private String xjid, xjflag;
	// 列表下拉刷新 和 上拉加载
	private PullToRefreshLayout refreshLayout;
	/**
	 * Request codes passed to NetworkUtil and matched again in onDataReceived to route each reply.
	 */
	private static final int GUN_WHAT = 2;
	private static final int LIST_WHAT = 3;
	private static final int LISTLOAD_WHAT = 4;
	/**
	 * The first placeholder takes the article id to page from and the second the direction flag:
	 * refresh sends "0","0" and load-more sends the last artid with "-1".
	 */
	private static final String UURL = URLList.LOGIN_1 + ":8000/jk/bby_info.aspx?artid=%s&updownflag=%s";
	/**
	 * Paging cursor taken from "artiddown" in the latest list reply; when it is empty the
	 * load-more footer gets a different finish code.
	 */
	private String artid;
	private MainAdapter adapter;
	private Handler handler;
	// 屏幕的宽度
	private int width;
	// 通过判断fragment是否隐藏来 刷新页面
	private boolean isHidden = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (NewActivity) getActivity();
		SharedPreferences info = activity.getSharedPreferences("info",
				Context.MODE_PRIVATE);
		xjid = info.getString("xjid", "");
		xjflag = info.getString("xjflag", "");
		networkUtil = new NetworkUtil(this);
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		// Screen width in pixels; getShenFucation uses it to size the pager height.
		width = wm.getDefaultDisplay().getWidth();
		
		// 添加回调
		activity.setCall(new NewActivity.FucationCallBack() {
			@Override
			public void fucationCall(String shen) {
				getShenFucation(shen);
			}
		});
		// Handler owned by the activity, used when the tab becomes visible again.
		handler = activity.getHandler();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_main, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		pager = (ViewPager) view.findViewById(R.id.campus_pager);
		tvCardGo = (TextView) view.findViewById(R.id.tv_cardgo);
		tvCardGo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		listview = (PullableListView) view.findViewById(R.id.today_listview);
		view.findViewById(R.id.load_more).setVisibility(View.VISIBLE);
		view.findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		refreshLayout = (PullToRefreshLayout) view.findViewById(R.id.refreash);
		refreshLayout.setOnRefreshListener(TabMainFragment.this);
		listview.setOnItemClickListener(this);
		adapter = new MainAdapter(new ArrayList<YeEntity>(),
				activity.getApplicationContext());
		listview.setAdapter(adapter);
		// Must follow the findViewById calls above, since both steps use pager, tvCardGo and the
		// list adapter.
		getShenfen();
		refreshData();
	}

	@Override
	public void onResume() {
		super.onResume();
		// isHidden starts true, so the first onResume after onViewCreated does not send the list
		// request a second time; it refreshes only after onHiddenChanged has set it false.
		if (!isHidden) {
			refreshData();
		}
	}

	public void refreshData() {
		String url = String.format(UURL, "0", "0");
		RequestParams params = new RequestParams(url);
		networkUtil.requestDataByPost(LIST_WHAT, params);
		// Reloads the card text alongside the list.
		setTeViewPager();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if (!hidden) {
			// An uptime of 0 is already past, so message 20 goes to the activity's handler without
			// delay.
			handler.sendEmptyMessageAtTime(20, 0);
		}
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {

		if (what == GUN_WHAT) {
			Log.i("tvCardGo", "data:" + data);

			List<Map<String, String>> mapList = (List<Map<String, String>>) data
					.get("Data");

			if (mapList.size() != 0) {
				Log.i("card", "cardtrue");

				Map<String, String> map = mapList.get(0);
				CardEntity entity = new CardEntity();
				entity.setDate(map.get("date"));
				entity.setIsnew(map.get("isnew"));
				entity.setMemo(map.get("memo"));
				String temp;
				// Both card requests reply here, so the placeholder is cleared first and the first
				// real memo replaces it rather than following it.
				if (tvCardGo.getText().toString().trim()
						.equals("温馨提示:暂无消息")) {
					tvCardGo.setText("");
				}
				// Memos are joined with six tabs: existing "A" plus memo "B" gives "A", six tabs,
				// "B".
				temp = tvCardGo.getText() + "\t\t\t\t\t\t"
						+ entity.getMemo();
				// The phrase is removed only when the joined text ends with it.
				if (temp.endsWith("请点击查看明细！")) {
					temp = temp.replace("请点击查看明细！", "");
				}
				tvCardGo.setText(temp);

			} else {

				// The placeholder is set only when nothing is shown yet, so an empty second reply
				// keeps an earlier memo.
				if (TextUtils.isEmpty(tvCardGo.getText().toString())) {
					CardEntity entity = new CardEntity();
					entity.setDate("");
					entity.setIsnew("");
					entity.setMemo("温馨提示:暂无消息");
					tvCardGo.setText(entity.getMemo());
				}
			}

		}

		if (what == LIST_WHAT || what == LISTLOAD_WHAT) {
			List<Map<String, String>> mapList = (List<Map<String, String>>) data
					.get("Data");
			artid = (String) data.get("artiddown");

			List<YeEntity> list = new ArrayList<YeEntity>();
			for (int i = 0; i < mapList.size(); i++) {
				Map<String, String> map = mapList.get(i);
				YeEntity entity = new YeEntity();
				entity.setContent(map.get("content"));
				entity.setDate(map.get("date"));
				entity.setId(map.get("id"));
				entity.setImgurl(map.get("imgurl"));
				entity.setJianjie(map.get("jianjie"));
				entity.setTitle(map.get("title"));
				list.add(entity);
			}
			// A full refresh clears old rows first; a load-more reply keeps them and appends.
			if (what == LIST_WHAT) {

				adapter.clean();
			}
			adapter.addAll(list);
			// Both pull states are closed on every list reply, and loadmoreFinish gets 9 when no
			// artiddown came back, 6 otherwise.
			refreshLayout.refreshFinish(6);
			if (TextUtils.isEmpty(artid)) {
				refreshLayout.loadmoreFinish(9);
			} else {
				refreshLayout.loadmoreFinish(6);
			}
		}

	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		// Any failure closes both pull states with code 7.
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
	}

	private void setTeViewPager() {
		// Only xjflag "1" shows the line and sends requests; an empty flag hides it.
		if (!xjflag.equals("1")) {
			tvCardGo.setVisibility(View.GONE);
		} else {
			tvCardGo.setVisibility(View.VISIBLE);
			// Cleared so the two replies below build the text from scratch.
			tvCardGo.setText("");
			// 成长卡
			String url = String.format(
					":8000/app/app/j_9_1.aspx?Xjflag=%s&xjid=%s", xjflag, xjid);
			RequestParams params = new RequestParams(url);
			// Both requests share GUN_WHAT, so their memos are appended in the order the replies
			// arrive.
			networkUtil.requestData(GUN_WHAT, params);
			// 动态
			String url1 = String.format(
					":8000/app/app/j_9_2.aspx?Xjflag=%s&xjid=%s", xjflag, xjid);
			RequestParams params1 = new RequestParams(url1);
			networkUtil.requestData(GUN_WHAT, params1);
		}

	}

	/**
	 * 得到身份，并显示对应的功能
	 */
	private void getShenfen() {
		SharedPreferences info = activity.getSharedPreferences("info", Context.MODE_PRIVATE);
		// A missing identity defaults to empty, which selects no functions.
		String shenfen = info.getString("shenfen", "");
		getShenFucation(shenfen);
	}

	/**
	 * 通过身份设置 功能显示
	 */
	private void getShenFucation(String shenfen) {

		final List<Map<String, String>> shenfenList = new ArrayList<Map<String, String>>();
		// Values other than "1", "2" or "3" leave the list empty; a null string would throw
		// NullPointerException in a string switch.
		switch (shenfen) {
		case "1":
			shenfenList.addAll(FucationTool.jiaFucation);
			break;
		case "2":
			shenfenList.addAll(FucationTool.jiaoFucation);
			break;
		case "3":
			shenfenList.addAll(FucationTool.yuanFucation);
			break;

		default:
			break;
		}
		// 通过判断功能个数来选择显示样式
		pager.removeAllViews();
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) pager
				.getLayoutParams(); // 取控件pager当前的布局参数
		// Height follows the screen width: at 1080 px, more than four functions give 1080*15/31 =
		// 522 px, otherwise 1080*17/55 = 333 px, using integer division.
		if (shenfenList.size() > 4) {
			linearParams.height = width * 15 / 31;// 15/31显示两行
		} else {
			linearParams.height = width * 17 / 55;
		}
		pager.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件pager上

		// Splits the functions into one list per pager page.
		final ArrayList<List<Map<String, String>>> controlList = new FunctionControl()
				.getControlList(shenfenList);

		FunctionAdapter functionAdapter = new FunctionAdapter(
				activity.getSupportFragmentManager(), controlList, activity,
				pager);
		pager.setAdapter(functionAdapter);
	}

	/**
	 * Creates every page fragment up front, so getItem only indexes the array and never builds a
	 * fragment.
	 */
	private class FunctionAdapter extends FragmentStatePagerAdapter {
		int page = 1;
		Context context;
		ArrayList<List<Map<String, String>>> listData;
		ViewPager controlViewpager;
		FunctionFragment[] fragment;
		public FunctionAdapter(FragmentManager fm,
				ArrayList<List<Map<String, String>>> listData, Context context,
				ViewPager controlViewpager) {
			super(fm);
			this.context = context; 
			this.listData = listData;
			this.controlViewpager = controlViewpager;
			fragment = new FunctionFragment[listData.size()];
			for (int i = 0; i < listData.size(); i++) {
				// page++ numbers the fragments 1 to n, and each also receives the total page
				// count.
				fragment[i] = new FunctionFragment(controlViewpager, context,
						listData.get(i), listData.size(), page++);
			}
		}

		@Override
		public Fragment getItem(int position) {
			return fragment[position];
		}

		@Override
		public int getCount() {
			return listData.size();
		}
	}

	// 点击跳转
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The adapter item at the tapped row is the YeEntity shown there.
		YeEntity entity = (YeEntity) parent.getAdapter().getItem(position);
		// Opens the article page built from APP_HOST and the entity id, passing its image and
		// title along.
		startActivity(new Intent(activity, WebActivity.class)
				.putExtra("url", URLList.APP_HOST + ":8000/jk/bby_yezx.aspx?id="
						+ entity.getId()).putExtra("name", "育儿知识")
				.putExtra("img", entity.getImgurl())
				.putExtra("title", entity.getTitle()).putExtra("flag", true));
	}

	// 刷新实现
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Same request as refreshData but without reloading the card text.
		String url = String.format(UURL, "0", "0");
		RequestParams params = new RequestParams(url);
		networkUtil.requestDataByPost(LIST_WHAT, params);
	}

	// 加载实现
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Continues from the cursor saved by the last list reply, with "-1" as the direction flag.
		String s = String.format(UURL, artid, "-1");
		RequestParams params = new RequestParams(s);
		networkUtil.requestDataByPost(LISTLOAD_WHAT, params);
	}

}
