/*
 * Lets the user pick classes from a server-supplied list and returns the chosen class ids to the
 * caller. onCreate either builds the request URL from stored preferences or uses the one passed
 * in, seeds the selection from a comma-separated "depid" extra, and sends one request.
 * onDataReceived turns each returned row into a PartEntity and refreshes the list. The row
 * checkboxes, the select-all toggle and the confirm button all read and write the same depidList,
 * and each notifyDataSetChanged redraws the checkbox states from it. Confirming returns the count
 * and a comma-joined id string with result code 1.
 */
package com.galdeto.bbyclient.jygy;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.galdeto.bbyclient.BaseActivity;
import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.http.NetworkInterface;
import com.galdeto.bbyclient.http.NetworkUtil;
import com.galdeto.bbyclient.http.RequestParams;
import com.galdeto.bbyclient.monitor.PartEntity;
import com.galdeto.bbyclient.utils.BaseDialog;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CheckClassActivity extends BaseActivity implements View.OnClickListener, NetworkInterface, AdapterView.OnItemClickListener {
	private ListView lvChose;
	private List<PartEntity> list = new ArrayList<PartEntity>();
	private DePartAdapter adapter;
	private NetworkUtil networkUtil;
	private TextView tvAll;
	private BaseDialog dialog;
	private boolean aBoolean;
	private List<String> depidList = new ArrayList<String>();
	/**
	 * Path and query only; the three %s slots are filled with xjid, xjflag and depid, in that
	 * order.
	 */
	private final static String URL = ":8000/app/app/j_2_0.aspx?xjid=%s&xjflag=%s&depid=%s";
	private String xjid;
	private String depid;
	private String format;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_part);
		depid = getIntent().getStringExtra("depid");
		format = getIntent().getStringExtra("format");
		// The literal "format" means the URL must be built from stored preferences; any other
		// value is used as the request URL unchanged. The depid in that URL comes from the "innfo"
		// store, not from the "depid" extra.
		if(format.trim().equals("format")){
			SharedPreferences sharedPreferences = getSharedPreferences("info", Context.MODE_PRIVATE);
			String id = sharedPreferences.getString("xjid", "");
			String string2 = sharedPreferences.getString("xjflag", "");
			String string3 = getSharedPreferences("innfo", Context.MODE_PRIVATE).getString("depid", "");
			format = String.format(URL,id,string2,string3);
		}
		// Trimming lets the string written back at confirm round-trip: "3, 5" splits into "3" and
		// "5".
		if(!TextUtils.isEmpty(depid)){
			String[] split = depid.split(",");
			for (int i = 0; i < split.length; i++) {
				depidList.add(split[i].trim());
			}
		}
		((TextView)findViewById(R.id.activity_title)).setText("请选择要发布的班级");
		dialog = new BaseDialog(this, "正在加载",false);
		lvChose = (ListView) findViewById(R.id.lvChose);
		lvChose.setOnItemClickListener(this);
		adapter = new DePartAdapter();
		lvChose.setAdapter(adapter);
		findViewById(R.id.activity_back).setOnClickListener(this);
		findViewById(R.id.activity_add).setOnClickListener(this);
		tvAll = (TextView) findViewById(R.id.tvAll);
		tvAll.setOnClickListener(this);
		networkUtil = new NetworkUtil(this);
		dialog.show();
		// Request code 1 is the only one sent, so onDataReceived does not look at it.
		networkUtil.requestData(1, new RequestParams(format));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_back:
			finish();
			break;
		case R.id.activity_add:
			// getDepidList hands back depidList itself, so this is the live selection.
			List<String> depidList2 = adapter.getDepidList();
			Log.i(depidList2.toString());
			if(depidList2.size() == 0){
				depid = "";
			}else{
				// Strips the brackets from List.toString: ["3","5"] becomes "[3, 5]" and then "3,
				// 5".
				depid =  depidList2.toString().substring(1,depidList2.toString().length()-1);
			}
			Intent intent = new Intent();
			intent.putExtra("num", depidList2.size());
			intent.putExtra("depid", depid);
			// Result code 1 carries "num" and "depid"; the back button finishes without setting a
			// result.
			setResult(1, intent);
			finish();
			break;
		case R.id.tvAll:
			// aBoolean starts false, so the first tap takes the clear branch and relabels the
			// button "全选"; the following tap selects all.
			aBoolean = setTvAll(aBoolean);
			break;

		default:
			break;
		}
	}
	
	/**
	 * 全选设置
	 * 
	 * @param aBoolean2 为 true 时全选，否则清空选择
	 * @return 下次点击时使用的状态
	 */
	private boolean setTvAll(boolean aBoolean2) {
		if (aBoolean2) {
			tvAll.setTextColor(0xE914CCFF);
			tvAll.setBackgroundResource(R.drawable.writeshap);
			tvAll.setText("取消");
			// Adds every loaded id not already present, so there are no duplicates. Preselected
			// ids that are not in the list are kept.
			for (int i = 0; i < adapter.getCount(); i++) {
				String itemDepid = (String) adapter.getItem(i);
				if (!depidList.contains(itemDepid)) {
					depidList.add(itemDepid);
				}
			}
			aBoolean2 = false;
		} else {
			tvAll.setBackgroundResource(R.drawable.buttonshap);
			tvAll.setTextColor(0xFFFFFFFF);
			tvAll.setText("全选");
			// Also drops preselected ids that are not shown in the list.
			depidList.clear();
			aBoolean2 = true;
		}
		adapter.notifyDataSetChanged();
		return aBoolean2;
	}

	/**
	 * getItem returns the class id string, not the entity, and setTvAll depends on that.
	 */
	private class DePartAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position).getDepid();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// The checkbox is stored as the tag so recycled views skip findViewById.
				convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.itemradiobutton, null);
				CheckBox view = (CheckBox) convertView.findViewById(R.id.radio);
				convertView.setTag(view);
			}
			final CheckBox tag = (CheckBox) convertView.getTag();
			// A recycled view keeps the previous row's checked state, so it is always reset from
			// depidList.
			if (depidList.contains(list.get(position).getDepid())) {
				tag.setChecked(true);
			} else {
				tag.setChecked(false);
			}
			tag.setText(list.get(position).getDepname());
			// The listener is replaced on every bind, so position always refers to the row now
			// shown.
			tag.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(tag.isChecked()){
						if(!depidList.contains(list.get(position).getDepid())){
							depidList.add(list.get(position).getDepid());
						}
					}else{
						if(depidList.contains(list.get(position).getDepid())){
							depidList.remove(list.get(position).getDepid());
						}
					}
					adapter.notifyDataSetChanged();
				}
			});
			return convertView;
		}

		public List<String> getDepidList() {
			return depidList;
		}

	}

	@Override
	public void onDataReceived(int what, Map<String, Object> data) {
		List<Map<String,String>> mapArrayList = new ArrayList<Map<String,String>>();
		// Rows may arrive under "Data" or "data". If neither is present, nothing is added but the
		// dialog is still dismissed.
		if(data.get("Data") != null){
			 mapArrayList.addAll((List<Map<String,String>>) data.get("Data"));
		}else if(data.get("data") != null){
			 mapArrayList.addAll((List<Map<String,String>>) data.get("data"));
		}		 
		for (int i = 0; i < mapArrayList.size(); i++) {
			Map<String, String> map = mapArrayList.get(i);
			PartEntity entity = new PartEntity();
			entity.setDepid(map.get("classid"));
			entity.setDepname(map.get("classname"));
			// Appends to list without clearing it first.
			list.add(entity);
		}
		adapter.notifyDataSetChanged();
		dialog.dismiss();
	}

	@Override
	public void onErrorOccured(int errorCode, String errorMessage) {
		dialog.dismiss();
		Toast.popupToast(this, errorMessage);
		// Any error shows the message and closes the screen with no result.
		finish();
	}

	

	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i("=========");
		// Only redraws; the selection itself changes through the checkbox click listener.
		adapter.notifyDataSetChanged();
	}

}
