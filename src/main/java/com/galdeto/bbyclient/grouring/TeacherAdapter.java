/*
 * Feeds a ListView with one row per TeacherEntity, showing name, class and new image count. Rows
 * are inflated once and reused: the ViewHolder in each row's tag caches the three TextViews, so
 * getView only rebinds text. The list is held by reference, so changes appear after
 * notifyDataSetChanged.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.galdeto.bbyclient.R;

import java.util.List;

/**
 * 成长档案老师列表：老师姓名、班级和新上传图片数量
 */
public class TeacherAdapter extends BaseAdapter {

	private List<TeacherEntity> list;
	private Context context;

	public TeacherAdapter(List<TeacherEntity> list, Context context) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing the parent with attachToRoot false keeps the layout parameters of the XML
			// root without attaching the row twice.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_read_teacher, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		TeacherEntity entity = list.get(position);
		holder.tvName.setText(entity.getOpername());
		holder.tvClass.setText(entity.getClassname());
		// imgnum is a String, so setText shows it as text; an int passed here would be taken as a
		// string resource id.
		holder.tvNum.setText(entity.getImgnum());
		return convertView;
	}

	private class ViewHolder {
		TextView tvName;
		TextView tvClass;
		TextView tvNum;

		public ViewHolder(View view) {
			tvName = (TextView) view.findViewById(R.id.tv_name);
			tvClass = (TextView) view.findViewById(R.id.tv_classname);
			tvNum = (TextView) view.findViewById(R.id.tv_imgnum);
		}
	}
}
