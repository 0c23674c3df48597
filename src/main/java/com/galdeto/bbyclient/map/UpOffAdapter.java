/*
 * Renders each raw record map from InBusData as two text lines, reading values by key, so no
 * entity class sits between the server data and the row.
 */
package com.galdeto.bbyclient.map;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Ride records (InBusData): boarding and leaving times; an empty GetDownTime means still on board.
 * addAll replaces the rows.
 */
public class UpOffAdapter extends BaseAdapter {
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private Context context;

	public UpOffAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout's root parameters are dropped.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_upoff, null);
		}
		Map<String, String> map = list.get(position);
		// A null or empty GetDownTime shows "在车上" in place of a leaving time.
		String down = map.get("GetDownTime");
		((TextView) convertView.findViewById(R.id.tv_up)).setText("上车：" + map.get("GetUpTime"));
		((TextView) convertView.findViewById(R.id.tv_down)).setText(down == null || down.length() == 0 ? "在车上" : "下车：" + down);
		return convertView;
	}

	public void addAll(List<Map<String, String>> records) {
		// Clears first so a refresh replaces the rows; an empty records list leaves the list
		// empty.
		list.clear();
		list.addAll(records);
		notifyDataSetChanged();
	}
}
