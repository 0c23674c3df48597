/*
 * Backs the bus list with the adapter's own copy of the rows. Each row shows two lines: the bus
 * name with its number, and the operator with the phone number.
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

/**
 * The bus list. It keeps its own rows: addAll replaces them.
 */
public class CarAdapter extends BaseAdapter {
	private List<CarEntity> list = new ArrayList<CarEntity>();
	private Context context;

	public CarAdapter(Context context) {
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
			// The row is inflated without a parent, so the root layout parameters are dropped. No
			// holder is kept, so findViewById runs on every bind.
			convertView = LayoutInflater.from(context).inflate(R.layout.item_car, null);
		}
		CarEntity entity = list.get(position);
		((TextView) convertView.findViewById(R.id.tv_busname)).setText(entity.getBusName() + "  " + entity.getBusNo());
		((TextView) convertView.findViewById(R.id.tv_oper)).setText(entity.getOperName() + "  " + entity.getOperTel());
		return convertView;
	}

	public void addAll(List<CarEntity> cars) {
		// Clears before copying, so each call replaces the rows instead of appending; an empty
		// list empties the view.
		list.clear();
		list.addAll(cars);
		notifyDataSetChanged();
	}
}
