/*
 * Backs the group list: each row shows a group's date, its image count and up to three thumbnails
 * from the group's ImgData list. Rows change only through clean and addAll, which edit the list
 * given to the constructor and then notify the list view. getView reuses recycled row views
 * through a ViewHolder kept in the view's tag.
 */
package com.galdeto.bbyclient.grouring;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.Log;
import com.galdeto.bbyclient.utils.Tool;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private List<GroupEntity> list;
	private Context context;

	private static final String IMAGE_POSITION = "image_index";
	private static final String IMAGES = "images";
	private static final String DESCRPTION = "descrs";

	ImageLoader imageLoader = ImageLoader.getInstance();

	public GroupAdapter(List<GroupEntity> list, Context context) {
		super();
		// The given list is kept by reference, so clean and addAll modify the caller's list
		// itself.
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions return null instead of throwing.
		if (position >= 0 && position < list.size())
			return list.get(position);
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A row is inflated only when no recycled view is supplied. The ViewHolder caches its
		// child views so recycled rows skip the findViewById lookups.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_grouping, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();

		GroupEntity entity = list.get(position);
		holder.date.setText(entity.getDate());
		// The count text comes from the server's imgnum, not from the size of the image list.
		holder.num.setText("共" + entity.getImgnum() + "张");
		List<ImgData> list2 = entity.getList();
		// Visibility is set in every branch because a recycled row may still carry the previous
		// group's state. With 0 images the strip is hidden, and with 1 or 2 images the unused
		// slots become INVISIBLE, so the shown thumbnails keep their positions. With 3 or more
		// images only the first three are shown: a group of 5 shows images 0, 1 and 2.
		if (list2.size() == 0) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			if (list2.size() == 1) {
				holder.imag2.setVisibility(View.INVISIBLE);
				holder.imag3.setVisibility(View.INVISIBLE);
				list2.get(0).getImg();

				// Thumbnails are built from the "img" value through Tool.changeSmallImageUrl; the
				// "s_img" field is not used here.
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list2.get(0).getImg()),
						holder.imag1);

			} else if (list2.size() == 2) {
				holder.imag2.setVisibility(View.VISIBLE);
				holder.imag3.setVisibility(View.INVISIBLE);
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list2.get(0).getImg()),
						holder.imag1);
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list2.get(1).getImg()),
						holder.imag2);
			} else {
				holder.imag2.setVisibility(View.VISIBLE);
				holder.imag3.setVisibility(View.VISIBLE);
				Log.i("groupadapter", "dataList.get(0).getS_img()");
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list2.get(0).getImg()),
						holder.imag1);
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list2.get(1).getImg()),
						holder.imag2);
				imageLoader.displayImage(Tool.changeSmallImageUrl("http://bucczda.img", list2.get(2).getImg()),
						holder.imag3);
			}

		}

		return convertView;
	}

	/**
	 * 清除列表数据
	 */
	public void clean() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends GroupEntity> data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView date, num;
		ImageView imag1, imag2, imag3;
		LinearLayout layout;

		public ViewHolder(View view) {
			date = (TextView) view.findViewById(R.id.tv_title);
			num = (TextView) view.findViewById(R.id.tv_num);
			imag1 = (ImageView) view.findViewById(R.id.iv_imag1);
			imag2 = (ImageView) view.findViewById(R.id.iv_imag2);
			imag3 = (ImageView) view.findViewById(R.id.iv_imag3);
			layout = (LinearLayout) view.findViewById(R.id.ll_photo);
		}
	}
}
