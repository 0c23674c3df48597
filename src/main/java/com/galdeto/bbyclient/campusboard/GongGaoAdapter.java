package com.galdeto.bbyclient.campusboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.zhy.android.percent.support.PercentRelativeLayout;

import java.util.Collection;
import java.util.List;

/**
 * Binds notices to rows. The publisher badge colour follows flag, and read counts appear only when
 * ydrs is set.
 */
public class GongGaoAdapter extends BaseAdapter {

	private List<GongaoEntity> list;
	private Context context;

	public GongGaoAdapter(List<GongaoEntity> list, Context context) {
		this.list = list;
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

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_gongao, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		GongaoEntity entity = list.get(position);
		// flag "1" gets the blue badge and any other value yellow. A null flag throws here.
		if (entity.getFlag().equals("1")) {
			holder.tv_fbr.setBackgroundResource(R.drawable.blueshap);
		} else {
			holder.tv_fbr.setBackgroundResource(R.drawable.yellowshap);
		}
		holder.tv_fbr.setText(entity.getFbr());
		holder.tv_zhuti.setText(entity.getTitlename());
		holder.tv_date.setText(entity.getDate());
		if (entity.getYdrs() == null || entity.getYdrs() == "") {
			holder.rl_yidu.setVisibility(View.GONE);
		} else {
			holder.rl_yidu.setVisibility(View.VISIBLE);
			holder.tv_ydrs.setText("已读：" + entity.getYdrs() + "人");
			// Unread count is zrs minus ydrs; for example, zrs "30" and ydrs "12" shows 18. Both
			// must parse as integers.
			int temp = Integer.parseInt(entity.getZrs())
					- Integer.parseInt(entity.getYdrs());
			holder.tv_wdrs.setText("未读：" + temp + "人");

			// The detail link is hidden when zrs is null or "0".
			if (entity.getZrs() == null || entity.getZrs().equals("0")) {
				holder.tv_detail.setVisibility(View.GONE);
			} else {
				holder.tv_detail.setVisibility(View.VISIBLE);
			}
			// The listener is set on every bind, so a recycled row opens the notice at its current
			// position.
			holder.tv_detail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					GongaoEntity entity = list.get(position);
					Intent intent = new Intent(context,
							CheckLiuLanActivity.class);
					intent.putExtra("artid", entity.getId());
					// The fragment passes an application context, and starting an activity from it
					// needs NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	/**
	 * Replaces rather than appends: the list is cleared first, then refilled and redrawn.
	 */
	public void addAll(Collection<? extends GongaoEntity> collection) {
		list.clear();
		list.addAll(collection);
		notifyDataSetChanged();
	}

	private class ViewHolder {

		TextView tv_fbr;
		TextView tv_zhuti;
		TextView tv_date;
		TextView tv_ydrs;
		TextView tv_wdrs;
		TextView tv_detail;
		PercentRelativeLayout rl_yidu;

		public ViewHolder(View convertView) {

			this.tv_fbr = (TextView) convertView.findViewById(R.id.tv_fbr);
			this.tv_zhuti = (TextView) convertView.findViewById(R.id.tv_zhuti);
			this.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
			this.tv_ydrs = (TextView) convertView.findViewById(R.id.tv_ydrs);
			this.tv_wdrs = (TextView) convertView.findViewById(R.id.tv_wdrs);
			this.tv_detail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			this.rl_yidu = (PercentRelativeLayout) convertView
					.findViewById(R.id.rl_yidu);
		}
	}

}
