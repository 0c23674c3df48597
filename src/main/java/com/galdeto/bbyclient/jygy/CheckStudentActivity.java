/*
 * Lets the user pick students grouped by class, then returns the chosen class ids, student ids and
 * student names to the caller. Class and student data live in the static ChoseClass.dataList. If
 * it already has entries they are shown directly. Otherwise onCreate fetches the class list, and
 * reQuestData fetches each class's students one request at a time, with getStuId merging each
 * reply into its class entry. stuList, stuNameList and depidList arrive as extras and are edited
 * in place by the click handlers and getStuId. An empty stuList stands for every student of the
 * selected classes, both on entry and on return.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.utils.LoadingDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.RoundImage;
import com.galdeto.bbyclient.utils.Toast;
import com.galdeto.bbyclient.view.PullToRefreshLayout;
import com.galdeto.bbyclient.view.pullableview.PullableExpandableListView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckStudentActivity extends BaseActivity implements View.OnClickListener , NetworkInterface{

	private PullableExpandableListView expandListView;
	private ExPanedListAdapter adapter;
	private  List<String> stuList;
	private  List<String> stuNameList;
	private  List<String> depidList;
	private NetworkUtil networkUtil;
	/**
	 * Three slots: xjid, a second value and depid.
	 */
	private final static String URL = ":8000/app/app/j_2_0.aspx?xjid=%s&xjflag=%s&depid=%s";
	/**
	 * The classid value is left empty; reQuestData appends a class id to urlStud for each request.
	 */
	private final static String URLStudent = ":8000/app/app/j_2_9.aspx?xjid=%s&xjflag=%s&classid=";
	private String urlStud;
	private String format;
	/**
	 * Index of the next class in mapLists whose students are to be fetched.
	 */
	int x=0;
	private List<Map<String,Object>> mapLists = new ArrayList<Map<String,Object>>();;
	private LoadingDialog dialog;
	/**
	 * Set when stuList arrives empty; getStuId then adds every student of each selected class.
	 */
	private boolean isAllChose=false;
	private boolean isImage = true;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_student);
		networkUtil = new NetworkUtil(this);
		setInit();
		depidList =getIntent().getStringArrayListExtra("depid");
		stuList = getIntent().getStringArrayListExtra("stu");
		stuNameList = getIntent().getStringArrayListExtra("stuname");
		// An empty student list means all students of the chosen classes.
		if(stuList.size() == 0){
			isAllChose = true;
		}
		dialog = new LoadingDialog(this, "正在获取列表，请等待...");
		// Cached path with no request. When the selection is "all", it is expanded into explicit
		// ids and names for each cached class in depidList, so their checkboxes show as checked.
		if(ChoseClass.dataList.size() != 0){
			expandListView.setAdapter(new ExPanedListAdapter());
			if(stuList.size() == 0){
				for (int i = 0; i < ChoseClass.dataList.size(); i++) {
					Map<String,Object> map = ChoseClass.dataList.get(i);
					if(depidList.contains((String)map.get("classid"))){
						// Each class entry keeps its students under "Data", as maps with xsid and
						// xsname.
						List<Map<String,String>> list = (List<Map<String, String>>) map.get("Data");
						for (int j = 0; j < list.size(); j++) {
							Map<String, String> listMap = list.get(j);
							stuList.add(listMap.get("xsid"));
							stuNameList.add(listMap.get("xsname"));
						}
					}
				}
			}
		}else{
			SharedPreferences sharedPreferences =this.getSharedPreferences("info", Context.MODE_PRIVATE);
			String id = sharedPreferences.getString("xjid", "");
			String string = sharedPreferences.getString("shenfen", "");
			String string2 = sharedPreferences.getString("xjflag", "");
			urlStud = String.format(URLStudent,id,string2);
			// The "depidd" extra is preferred; if it is empty, the stored depid is used instead.
			String string3 = getIntent().getStringExtra("depidd");
			if(TextUtils.isEmpty(string3)){
				string3 = getSharedPreferences("innfo", Context.MODE_PRIVATE).getString("depid", "");
			}
			// The second slot gets the "shenfen" value, whereas urlStud gets xjflag there.
			format = String.format(URL,id,string,string3);
			dialog.show();
			networkUtil.requestData(1, new RequestParams(format));
			// Resets the cursor so reQuestData starts with the first class.
			x=0;
		}
	}

	private void setInit() {
		((PullToRefreshLayout)findViewById(R.id.refresh)).setOnRefreshListener(new PullToRefreshLayout.OnRefreshListener() {
			
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				// Pull-to-refresh and load-more end at once with code 0 and reload nothing.
				pullToRefreshLayout.refreshFinish(0);
			}
			
			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				pullToRefreshLayout.loadmoreFinish(0);
			}
		});
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		((TextView)findViewById(R.id.activity_title)).setText("请选择要发布的人群");
		((ImageView)findViewById(R.id.activity_add)).setImageResource(R.drawable.new_shangchuan);
		expandListView = (PullableExpandableListView) findViewById(R.id.today_listview);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:
			ChoseClass.getMap_List();
			Log.i("xsid==="+stuList.toString());
			Log.i("stuNameList==="+stuNameList.toString());
			Log.i("depidList==="+depidList.toString());
			// A class stays in depidList while at least one of its students is selected, so an
			// empty list here means nobody is selected.
			if(depidList.size() == 0){
				Toast.popupToast(this, "至少选择一个学生");
				return;
			}
			int num=0;
			Log.e(ChoseClass.mapNum.toString()+"==="+depidList.toString());
			for (int i = 0; i < depidList.size(); i++) {
				// mapNum maps a class id to its student count; the counts of the selected classes
				// are summed.
				num += ChoseClass.mapNum.get(depidList.get(i));
			}
			// Example: classes with 30 and 20 students are selected and stuList holds 50 ids, so
			// both lists are cleared and "all" is returned in compact form. Only the counts are
			// compared.
			if(num == stuList.size()){
				stuList.clear();
				stuNameList.clear();
			}
			Intent intent = new Intent();
			// These casts hold because the lists came from getStringArrayListExtra.
			intent.putStringArrayListExtra("depid", (ArrayList<String>) depidList);
			intent.putStringArrayListExtra("stu", (ArrayList<String>) stuList);
			intent.putStringArrayListExtra("stuname", (ArrayList<String>) stuNameList);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	

	private class ExPanedListAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {
			// Groups are the classes in the shared dataList; children are each class's "Data"
			// list.
			return ChoseClass.dataList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return ((List<Map<String, String>>) ChoseClass.dataList.get(groupPosition).get("Data")).size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return ChoseClass.dataList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return ((List<Map<String, String>>)ChoseClass.dataList.get(groupPosition).get("Data")).get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// For example, with 3 children, group 2 child 1 gets id 3*2+1 = 7.
			return getChildrenCount(groupPosition) * groupPosition + childPosition;
		}

		@Override
		public boolean hasStableIds() {
			return true;
		}

		@Override
		public View getGroupView(final int groupPosition,boolean isExpanded, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chebox, parent,false);
			}
			
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			final ImageView tv_chose = (ImageView) convertView.findViewById(R.id.tv_chose);
			
			
			Map<String, Object> map = ChoseClass.dataList.get(groupPosition);
			final String classid = (String) map.get("classid");
			final List<Map<String, String>> mapList = (List<Map<String, String>>) map.get("Data");
			List<String> xsidList = new ArrayList<String>();
			for (int j = 0; j < getChildrenCount(groupPosition); j++) {
				xsidList.add(mapList.get(j).get("xsid"));
			}
			// A class with no students takes its state from depidList alone.
			if(xsidList.size() == 0){
				if(depidList.contains(classid)){
					tv_chose.setImageResource(R.drawable.all_chose);
					tv_chose.setTag(1);
				}else{
					tv_chose.setImageResource(R.drawable.no_chose);
					tv_chose.setTag(-1);
				}
			}else{
				// The tag keeps the state (1, 0 or -1) that the click handler reads.
				int isAll = isAll(xsidList);
				tv_chose.setTag(isAll);
				switch (isAll) {
				case 1:
					tv_chose.setImageResource(R.drawable.all_chose);
					break;
				case 0:
					tv_chose.setImageResource(R.drawable.banxuan);
					break;
				default:
					tv_chose.setImageResource(R.drawable.no_chose);
					break;
				}
			}
			tv_chose.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ImageView iv = (ImageView)v;
					// State 1 clears the whole class. State 0 or -1 selects every student in it.
					// Names are added and removed by value, alongside their ids.
					if((Integer)v.getTag() == 1){
						iv.setImageResource(R.drawable.no_chose);
						if(depidList.contains(classid)){
							depidList.remove(classid);
						}
						for (int j = 0; j < mapList.size(); j++) {
							Map<String, String> stringMap = mapList.get(j);
							if(stuList.contains(stringMap.get("xsid"))){
								stuList.remove(stringMap.get("xsid")); 
								stuNameList.remove(stringMap.get("xsname"));
							}
						}
					}else{
						iv.setImageResource(R.drawable.all_chose);
						if(!depidList.contains(classid)){
							depidList.add(classid);
						}
						for (int j = 0; j < mapList.size(); j++) {
							Map<String, String> stringMap = mapList.get(j);
							if(!stuList.contains(stringMap.get("xsid"))){
								stuList.add(stringMap.get("xsid"));
								stuNameList.add(stringMap.get("xsname"));
							}
						}
					}
					// The redraw updates both the child checkboxes and the group icon.
					notifyDataSetChanged();
				}
			});
			
			tv_name.setText((String)map.get("classname"));
			
			return convertView;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_chebox_1, parent,false);
			}
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			ImageView iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
			CheckBox cb_chose = (CheckBox) convertView.findViewById(R.id.cb_chose);
			List<Map<String, String>> list = (List<Map<String, String>>) ChoseClass.dataList.get(groupPosition).get("Data");
			// All student ids of this class, used to recompute the group state after a click.
			final List<String> xsidLIst = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				xsidLIst.add(list.get(i).get("xsid"));
			}
			
			tv_name.setText(list.get(childPosition).get("xsname"));
			final String xsid = list.get(childPosition).get("xsid");
			final String xsname = list.get(childPosition).get("xsname");
			final String classid = (String)ChoseClass.dataList.get(groupPosition).get("classid");
			
			// Loads the avatar from imgurl with the round-image display options.
			ImageLoader.getInstance().displayImage(list.get(childPosition).get("imgurl"), iv_head,RoundImage.setRoundImage());
			if(stuList.contains(xsid)){
				cb_chose.setChecked(true);
			}else{
				cb_chose.setChecked(false);
			}
			
			cb_chose.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					boolean checked = ((CheckBox) v).isChecked();
						if(checked){
							if(!stuList.contains(xsid)){
								stuList.add(xsid);
								stuNameList.add(xsname);
							}
						}else{
							if(stuList.contains(xsid)){
								stuList.remove(xsid);
								stuNameList.remove(xsname);
							}
						}
						// The class stays selected while at least one of its students is selected
						// (states 1 and 0). It is removed only when none are.
						int isAll = isAll(xsidLIst);
						if(isAll == 1){
							if(!depidList.contains(classid)){
								depidList.add(classid);
							}
						}else if(isAll == 0){
							if(!depidList.contains(classid)){
								depidList.add(classid);
							}
						}else{
							if(depidList.contains(classid)){
								depidList.remove(classid);
							}
						}
						// The redraw is posted 100 ms later on a new Handler for the current
						// thread, not run inside the click.
						new Handler(new Handler.Callback() {
							
							@Override
							public boolean handleMessage(Message msg) {
								notifyDataSetChanged();
								return true;
							}
						}).sendEmptyMessageDelayed(1, 100);
				}
			});
			// The checked-change listener does nothing; selection changes are handled only by the
			// click listener above.
			cb_chose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				}
			});
			return convertView;
		}
		/**
		 * Returns 1 if every id in xsidList is in stuList, 0 if some are, and -1 if none are or
		 * the list is empty. Example: class ids {a,b} with stuList {b} gives 0.
		 */
		private int isAll(List<String> xsidList) {
			int isAll = -1;
			if(xsidList.size() == 0){
				return isAll;
			}
			if(stuList.containsAll(xsidList)){
				isAll = 1;
			}else{
				for (int i = 0; i < stuList.size(); i++) {
					if(xsidList.contains(stuList.get(i))){
						isAll =0;
						break;
					}
				}
			}
			return isAll;
		}

		@Override
		public boolean isChildSelectable(int arg0, int arg1) {
			return true;
		}
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			isImage = false;
		}
		
	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		// Code 1 is the class list, code 2 is the students of a class that is not the last one,
		// and code 3 is the students of the last class.
		if(what == 1){
			List<Map<String, Object>> listdata = (List<Map<String, Object>>) data.get("Data");
			mapLists.addAll(listdata);
			// Also added to the shared cache, so the next visit takes the cached path in onCreate.
			ChoseClass.dataList.addAll(listdata);
			reQuestData();
			// With no classes, no student request is made, so the adapter is attached and the
			// dialog closed here.
			if(mapLists.isEmpty()){
				expandListView.setAdapter(new ExPanedListAdapter());
				dialog.dismiss();
			}
		}else if(what == 2){
			getStuId(data);
			reQuestData();
		}else if(what == 3){
			getStuId(data);
			// The adapter is attached 1000 ms after the last reply.
			new Handler(new Handler.Callback() {
				
				@Override
				public boolean handleMessage(Message msg) {
					expandListView.setAdapter(new ExPanedListAdapter());
					dialog.dismiss();
					return true;
				}
			}).sendEmptyMessageDelayed(1, 1000);
		}
	}

	private void reQuestData() {
		// Sends one request per call and advances x. Each reply calls this again until the last
		// class, which uses code 3.
		if(mapLists.size() > x){
			Map<String, Object> map = mapLists.get(x);
			String classid = (String) map.get("classid");
			x++;
			if(x == mapLists.size()){
				RequestParams params = new RequestParams(urlStud+classid);
				networkUtil.requestData(3, params);
			}else{
				RequestParams params = new RequestParams(urlStud+classid);
				networkUtil.requestData(2, params);
			}
		}
	}
		
	
	private void getStuId(Map<String, Object> data) {
		// The reply carries its own classid, which is used to find the matching cached entry.
		String classid = (String)data.get("classid");
		for (int i = 0; i < ChoseClass.dataList.size(); i++) {
			Map<String, Object> stringMap = ChoseClass.dataList.get(i);
			if(((String) stringMap.get("classid")).equals(classid)){
				List<Map<String, String>> list = (List<Map<String, String>>) data.get("Data");
				for (int j = 0; j < list.size(); j++) {
					Map<String, String> string = list.get(j);
					// For a selected class in "all" mode, every student is appended. For a class
					// that is not selected, its students are removed from the selection.
					if(depidList.contains(classid)){
						if(isAllChose){
							stuList.add(string.get("xsid"));
							stuNameList.add(string.get("xsname"));
						}else{
							if(stuList.contains(string.get("xsid"))){
								
							}
						}
					}else{
						if(stuList.contains((String)string.get("xsid"))){
							stuList.remove((String)string.get("xsid"));
							stuNameList.remove((String)string.get("xsname"));
						}
					}
				}
				// Replaces the entry's "Data" with the fetched students, which the adapter then
				// reads.
				stringMap.put("Data",list);
				break;
			}
		}
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		Toast.popupToast(this, errorMessage);
		// Any error closes the screen without setting a result.
		finish();
	}

	

}
