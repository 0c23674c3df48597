/*
 * Binds a list of StudyEntity records to list rows, one row per entry. getView inflates a row only
 * when no recycled view is offered. It caches the row's child views in a ViewHolder stored as the
 * row's tag, then copies the entity's c1, c2, c3, date and name text into it. allList swaps the
 * list's contents and makes the widget redraw.
 */
package com.galdeto.bbyclient.todaystudy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.Collection;
import java.util.List;

public class StudyAdapter extends BaseAdapter {
	private Context context;
	private List<StudyEntity> list;

	public StudyAdapter(Context context, List<StudyEntity> list) {
		this.context = context;
		this.list = list;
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
		// The row id is just the index, so ids shift whenever entries are added or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_listview_person, parent, false);
			// The holder is attached once per inflated row, and recycled rows get it back through
			// getTag on the next line.
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		StudyEntity entity = list.get(position);
		holder.neirong.setText(entity.getC1());
		holder.neirong.setSingleLine(true);
		holder.zuoye.setText(entity.getC2());
		holder.zuoye.setSingleLine(true);
		holder.tishi.setText(entity.getC3());
		holder.tishi.setSingleLine(true);
		holder.rq.setText(entity.getRq());
		holder.name.setText(entity.getOpername());
		return convertView;
	}

	private class ViewHolder {
		LinearLayout layout;
		TextView tishi;
		TextView zuoye;
		TextView neirong;
		TextView rq;
		TextView name;
		ImageView imageView;

		public ViewHolder(View view) {
			layout = (LinearLayout) view.findViewById(R.id.item_pictuer);
			tishi = (TextView) view.findViewById(R.id.item_tishi);
			zuoye = (TextView) view.findViewById(R.id.item_zuoye);
			neirong = (TextView) view.findViewById(R.id.item_jiaoxue);
			rq = (TextView) view.findViewById(R.id.item_date);
			name = (TextView) view.findViewById(R.id.item_name);
			imageView = (ImageView) view.findViewById(R.id.item_head);
		}
	}

	/**
	 * Empties and refills the same List instance stored by the constructor, so the caller's list
	 * changes too. notifyDataSetChanged then makes the widget query getCount and getView again.
	 */
	public void allList(Collection<? extends StudyEntity> list) {
		this.list.clear();
		this.list.addAll(list);
		notifyDataSetChanged();
	}
}
