/*
 * Shows a three-tab list screen whose rows come from three server endpoints, and the chosen tab
 * drives both the request and the adapter mode. A tab click, or the first selection made in init,
 * goes through setTextView, which restyles the tabs and calls setcontent; setcontent builds the
 * tab's URL from the view's tag and posts a request. onDataReceived turns the returned "Data" maps
 * into entities, merges them into the matching list and refills the adapter. The field what is
 * shared state: it records the current tab and steers refresh, load-more and item clicks.
 * Load-more reuses the artid paging mark taken from the last response.
 */
package com.galdeto.bbyclient.yezx;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import android.support.v7.app.AppCompatActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.utils.Tool;
import com.galdeto.bbyclient.utils.URLList;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableListView;
import com.galdeto.bbyclient.web.WebActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own network callback, list item listener, pull-to-refresh listener and tab click
 * listener, so every event on this screen arrives in this one object.
 */
public class YEZXNewActivity extends AppCompatActivity implements 
		NetworkInterface, AdapterView.OnItemClickListener,
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	/**
	 * 育儿资讯界面：上方三个Tab（育儿资讯、幼教视频、校园动态），下方为可下拉刷新的ListView
	 */
	
	
	//幼教视频的URL
	private String URLYJ = URLList.HOST_1 + ":8000/jk/bby_view.aspx?artid=%s&updownflag=%s";
	//最新育儿资讯的URL
	private String URLYE = URLList.HOST_1 + ":8000/jk/bby_info.aspx?artid=%s&updownflag=%s";
	//校园动态的URL
	private String URLDT = ":8000/app/app/j_12_1.aspx?Xjflag=%s&xjid=%s";
	
	/**网络请求*/
	private NetworkUtil networkUtil;

	/**下拉刷新*/
	private PullToRefreshLayout refreshLayout;
	
	/**显示数据的listview*/
	private PullableListView listView;
	
	/**listview 的 adapter*/
	private YEZXNewAdapter adapter;
	
	//以下的是最上方的TabItem
	private TextView tv_yjsp;    //用于显示  幼教视频
	private TextView tv_yezs;	 // 用于显示最新育儿资讯
	private TextView tv_xydt;	 // 用于显示学校动态

	//请求数据时的  LoadingDialog
	private LoadingDialog dialog;
	
	/**服务器返回的artiddown，加载更多时使用的分页标记*/
	private String artid;
	
	/**判断当前ListView显示数据是哪一种，为adapter设置数据
	  * 	1为yjList，2为yeList，3为yList*/
	private int what;
	/**幼教视频  对应的list*/
	private final static int YJ_WHAT = 1;
	/**最新育儿信息 对应的 list*/
	private final static int YE_WHAT = 2;
	/**学校动态 对应的list*/
	private final static int DT_WHAT = 3;
	
	
	/**为最新育儿信息的实体类的数组*/
	private  List<YeEntity> yeList = new ArrayList<YeEntity>();
	/**为学校动态的实体类的数组*/
	private List<YEntity> yList = new ArrayList<YEntity>();
	/**幼教视频的实体类数据*/
	private List<YJEntity> yjList = new ArrayList<YJEntity>();
	
	/**上面三个TextView的背景设置，从左到右的顺序*/
	private int[] backgrunds = null;
	/**
	 * Both arrays are indexed in the left-to-right tab order that setTextColor uses: 0 is tv_yezs,
	 * 1 is tv_yjsp and 2 is tv_xydt; this array holds the selected backgrounds.
	 */
	private int[] backgrunds2 = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yezx);
		
		// The dialog must exist before init runs, because init ends by selecting the default tab,
		// and setcontent shows this dialog.
		dialog = new LoadingDialog(this,getString(R.string.isloading));
		
		// Created before init for the same reason: the first request is posted from inside init.
		networkUtil = new NetworkUtil(this);
		init();
	}

	/**
	 * 方法描述：界面的初始化显示
	 */
	private void init() {
		//未被点击时的背景
		backgrunds = new int[] { R.drawable.fangkuang_left,
				R.drawable.fangkuang_center, R.drawable.fangkuang_right };
		//被点击时的背景
		backgrunds2 = new int[] { R.drawable.fangkuang_left2,
				R.drawable.fangkuang_center2, R.drawable.fangkuang_right2 };
		
		//下拉刷新布局
		refreshLayout = (PullToRefreshLayout) findViewById(R.id.refreash);
		// The refresh header is made visible and the activity_add view is hidden on this screen.
		findViewById(R.id.refresh_head).setVisibility(View.VISIBLE);
		findViewById(R.id.activity_add).setVisibility(View.GONE);
		//设置下拉刷新的接口回调
		refreshLayout.setOnRefreshListener(this);
		//显示数据的ListView
		listView = (PullableListView) findViewById(R.id.today_listview);
		//listView的adapter
		adapter = new YEZXNewAdapter(this);
		//listView设置adapter
		listView.setAdapter(adapter);
		//listView设置点击监听
		listView.setOnItemClickListener(this);
		//返回键的点击监听
		findViewById(R.id.activity_back).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		//取出xjid  和xjflag值
		SharedPreferences sp = getSharedPreferences("info", MODE_PRIVATE);
		// Missing keys fall back to empty strings, which are then formatted into the campus URL
		// unchanged.
		String xjid = sp.getString("xjid", "");
		String xjflag = sp.getString("xjflag", "");
		//校园动态的URL
		String url_dt = String.format(URLList.ROOT + URLDT, xjflag, xjid);
		
		
		//下列分别对应界面上方的三个TextView
		tv_yjsp = (TextView) findViewById(R.id.tv_yjsp);
		tv_yezs = (TextView) findViewById(R.id.tv_yezs);
		tv_xydt = (TextView) findViewById(R.id.tv_xydt);
		
		//对它们设置onClick监听
		tv_yezs.setOnClickListener(this);
		tv_yjsp.setOnClickListener(this);
		tv_xydt.setOnClickListener(this);
		
		//设置TextView对应的URl
		tv_yjsp.setTag(URLYJ);
		// The tags carry URL templates. The video and info templates still have two %s slots
		// (artid, updownflag) that are filled later; the campus URL is already complete.
		tv_yezs.setTag(URLYE);
		tv_xydt.setTag(url_dt);
		
		//最开始默认选中的是TextView:tv_yezs
		setTextView(1, tv_yezs);
	}
	
	@Override
	public void onClick(View v) {
		// Maps tab ids to selectors 1, 2 and 3. Selector 1 lands in setTextView's default branch,
		// so the info tab is also chosen for any other value.
		switch (v.getId()) {
		case R.id.tv_yezs:
			setTextView(1, v);
			break;
		case R.id.tv_yjsp:
			setTextView(2,v);
			break;
		case R.id.tv_xydt:
			setTextView(3,v);
			break;
		}
	}

	/**
	 * 方法描述：对三个TextView  :onClick()监听点击时，设置背景和颜色，更新显示对应的数据
	 * 
	 * @param selector 2为幼教视频，3为校园动态，其他为育儿资讯
	 */
 	private void setTextView(int selector, View v){	
 		// Each case marks one tab selected and the other two unselected, then loads content for v.
 		// v must be the tab itself, because setcontent reads its id and tag.
 		switch (selector) {
		case 2:
			setTextColor(1, tv_yjsp, true);
			setTextColor(2, tv_xydt, false);
			setTextColor(0, tv_yezs, false);
			setcontent(v);
			break;
		case 3:
			setTextColor(2, tv_xydt, true);
			setTextColor(1, tv_yjsp, false);
			setTextColor(0, tv_yezs, false);
			setcontent(v);
			break;
		default:
			setTextColor(0, tv_yezs, true);
			setTextColor(1, tv_yjsp, false);
			setTextColor(2, tv_xydt, false);
			setcontent(v);
			break;
		}
	}
	
 	/**       
	  * 方法描述：设置上方TextView的文字颜色和背景
	  *  
	  * @param index  : TextView的下标
	  * @param tv     : 上方的三个TextView其中之一
	  * @param selector 是否被选中，被选中的显示为蓝色，未选中的是白色
	  */
	private void setTextColor(int index, TextView tv, boolean selector) {
		// index picks the drawable from the array that matches the selection state.
		if (selector) {
			tv.setTextColor(Color.parseColor("#00C8FF"));
			tv.setBackgroundResource(backgrunds2[index]);
		} else {
			tv.setTextColor(Color.parseColor("#FFFFFF"));
			tv.setBackgroundResource(backgrunds[index]);
		}
	}
	
	/**
	  * 方法描述：根据点击的TextView 对应的URL 进行   ListView的显示
	  */
	public void setcontent(View v) {
		// The tag is the template set in init; for the two paged tabs both slots become "0" to
		// request the first page.
		String url = (String) v.getTag();
		//在设置前调用adapter clean()来清除原来的数据
		adapter.clean();
		//在设置前先对存储数据的List 进行清除，防止重复
		yeList.clear();
		// Only yeList is cleared above. The info branch therefore refills the adapter with an
		// empty list, while the video and campus branches refill it with whatever their lists
		// still hold from earlier responses.
		if (v.getId() == R.id.tv_yezs) {
			findViewById(R.id.load_more).setVisibility(View.VISIBLE);
			url = String.format(url, "0", "0");
			what = YE_WHAT;
			Log.i("YEZXdata", "yeList:"+yeList.size());
			adapter.addAllYE(yeList);
		} else if(v.getId() == R.id.tv_yjsp){
			url = String.format(url, "0", "0");
			findViewById(R.id.load_more).setVisibility(View.VISIBLE);
			what = YJ_WHAT;
			adapter.addAllYj(yjList);
		}else {
			// The campus tab has no paging, so the load-more footer is hidden.
			findViewById(R.id.load_more).setVisibility(View.GONE);
			what = DT_WHAT;
			adapter.addY(yList);
		}
		Log.i("YEZXdata", "url:"+url);
		// Dismissed again in onDataReceived or onErrorOccured.
		dialog.show();
		RequestParams params = new RequestParams(url);	
		// what is sent as the request code. It comes back as the what argument of onDataReceived,
		// which uses it to choose the parsing branch.
		networkUtil.requestDataByPost(what, params);		
	}
	
	/**
	  * 方法描述：下拉刷新时，重新获取传入的TextView对应的最新数据
	  */
	private void setRefresh(TextView tv) {
		// Unlike setcontent, this shows no dialog and does not clear the adapter. The emptied list
		// is refilled in onDataReceived, which then rebuilds the adapter from it.
		String url = (String) tv.getTag();
		//获取对应TextView后，要清除存储数据的List
		if (tv.getId() == R.id.tv_yezs) {
			url = String.format(url, "0", "0");
			what = YE_WHAT;
			yeList.clear();
		} else {
			if(tv.getId() == R.id.tv_yjsp){
				url = String.format(url, "0", "0");
				what = YJ_WHAT;
				yjList.clear();
			}else {
				findViewById(R.id.load_more).setVisibility(View.GONE);
				what = DT_WHAT;
				yList.clear();
			}
		}
		
		RequestParams params = new RequestParams(url);	
		networkUtil.requestDataByPost(what, params);		
	}
	
	/**
	 * The what parameter shadows the field, so the parsing branch follows the request code echoed
	 * back with the response, not the tab currently stored in the field.
	 */
	@Override
	public void onDataReceived(int what, Map<String, Object> dataMap) {
		//List<Map<String, String>>作为中间的容器，最终存储的数据在entity或list中 
		Log.i("YEZXdata", dataMap.toString());
		if (what == YE_WHAT) {	
			// Data must be a list of string-to-string maps, because it is cast without checking.
			List<Map<String, String>> list = (List<Map<String, String>>) dataMap.get("Data");
			// Stored even when null or empty, whereas the video branch keeps the previous mark in
			// that case; the next info load-more formats this value into URLYE.
			artid = (String) dataMap.get("artiddown");
			Log.i("YEZXdata", "mapList.size():"+list.size());
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				YeEntity entity = new YeEntity();
				entity.setContent(map.get("content"));
				entity.setDate(map.get("date"));
				entity.setId(map.get("id"));
				entity.setImgurl(map.get("imgurl"));
				entity.setJianjie(map.get("jianjie"));
				entity.setTitle(map.get("title"));
				//判断yeList中是否已经包含当前数据，避免重复
				if (!yeList.contains(entity)) {
					yeList.add(entity);
				}
			}
			//结束下拉刷新和加载更多：9为没有数据，6为成功
			if (yeList.size() == 0) {
				refreshLayout.refreshFinish(9);
				refreshLayout.loadmoreFinish(9);
			} else {
				refreshLayout.refreshFinish(6);
				refreshLayout.loadmoreFinish(6);
			}
			Log.i("YEZXdata", "yeList:"+yeList.size());
			
			// The adapter is cleared and refilled from the whole accumulated list, so load-more
			// pages appear appended: 10 held items plus 10 new distinct ones give 20 rows.
			adapter.clean();
			adapter.addAllYE(yeList);			
		} else if(what ==DT_WHAT ){
			List<Map<String, String>> list = (List<Map<String, String>>) dataMap.get("Data");
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				YEntity entity = new YEntity();
				entity.setId(map.get("id"));
				entity.setTitlename(map.get("titlename"));
				//判断yList中是否已经包含当前数据，避免重复
				if (!yList.contains(entity)) {
					yList.add(entity);
				}
			}
			// Only refreshFinish is called here, because this tab has no load-more.
			if (yList.size() == 0) {
				refreshLayout.refreshFinish(9);
			} else {
				refreshLayout.refreshFinish(6);
			}
			
			adapter.clean();
			adapter.addY(yList);
		}else if(what == YJ_WHAT){
			String artiddown = (String) dataMap.get("artiddown");
			// An empty or missing artiddown keeps the previous artid, so the next video load-more
			// sends the last known mark again.
			if (!Tool.isEmptyOfString(artiddown)) {
				artid = artiddown;
			}
			
			List<Map<String, String>> list = (List<Map<String, String>>) dataMap.get("Data");
			for (int i = 0; i < list.size(); i++) {
				Map<String, String> map = list.get(i);
				YJEntity entity = new YJEntity();
				entity.setDate(map.get("date"));
				entity.setImgurl(map.get("imgurl"));
				entity.setTitlename(map.get("titlename"));
				entity.setUrl(map.get("url"));
				//判断yjList中是否已经包含当前数据，避免重复
				if (!yjList.contains(entity)) {
					yjList.add(entity);
				}
			}
			if (yjList.size() == 0) {
				refreshLayout.refreshFinish(9);
				refreshLayout.loadmoreFinish(9);
			} else {
				refreshLayout.refreshFinish(6);
				refreshLayout.loadmoreFinish(6);
			}
			
			adapter.clean();
			adapter.addAllYj(yjList);
		}
		
		// Runs for every what value, including one that matches no branch.
		dialog.dismiss();
	}

	/**
	 * requestCode is not read: any failure closes the dialog, shows the message and ends both
	 * refresh and load-more.
	 */
	@Override
	public void onErrorOccured(int requestCode, String errorInfo) {
		dialog.dismiss();
		Toast.popupToast(this, errorInfo);
		//7为失败
		refreshLayout.refreshFinish(7);
		refreshLayout.loadmoreFinish(7);
			
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		
		// The cast below relies on the adapter having last been filled for the tab that what
		// records.
		if (what == YE_WHAT) {
			YeEntity entity = (YeEntity) parent.getAdapter().getItem(position);
			// Info items open a page built from the item id, and pass the title, image and flag
			// true on to WebActivity.
			startActivity(new Intent(YEZXNewActivity.this, WebActivity.class).
					putExtra("url", URLList.KINDERGARTEN + ":8000/jk/bby_yezx.aspx?id=" + entity.getId()).
					putExtra("name", "育儿知识").
					putExtra("title", entity.getTitle()).
					putExtra("img", entity.getImgurl()).
					putExtra("flag", true));	
		} else if(what == YJ_WHAT){
			// Video items open the item's own url directly, with flag false and no title or image.
			YJEntity entity = (YJEntity) parent.getAdapter().getItem(position);
			startActivity(new Intent(YEZXNewActivity.this, WebActivity.class).
					putExtra("url", entity.getUrl()).
					putExtra("name", "幼教视频").
					putExtra("flag", false));	
		}else{
			YEntity entity = (YEntity) parent.getAdapter().getItem(position);
			// Campus items open a page on the ROOT host, built from the item id.
			startActivity(new Intent(YEZXNewActivity.this, WebActivity.class).
					putExtra("url", URLList.ROOT+":8000/app/app/j_12_1_1.aspx?id=" + entity.getId()).
					putExtra("name", "校园动态").
					putExtra("title", entity.getTitlename()).
					putExtra("flag", true));	
		}
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Refresh reloads the first page of the current tab; the campus tab is the fallback for
		// any what other than the two paged tabs.
		if (what == YE_WHAT) {
			setRefresh(tv_yezs);
		} else if(what == YJ_WHAT) {
			setRefresh(tv_yjsp);
		}else {
			setRefresh(tv_xydt);
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		if (what == YE_WHAT) {
			// The next page sends the saved artid. Info uses updownflag -1 and video uses 0; for
			// example, artiddown "120" yields an info URL ending in artid=120&updownflag=-1.
			String url = String.format(URLYE, artid, "-1");
			RequestParams params = new RequestParams(url);
			networkUtil.requestDataByPost(YE_WHAT, params);			
		} else if(what == YJ_WHAT){		
			String url = String.format(URLYJ, artid, "0");
			RequestParams params = new RequestParams(url);
			networkUtil.requestDataByPost(YJ_WHAT, params);			
		}else {
			// The campus tab has no paging, so load-more ends at once without a request.
			pullToRefreshLayout.loadmoreFinish(0);
		}		
	}	
}
