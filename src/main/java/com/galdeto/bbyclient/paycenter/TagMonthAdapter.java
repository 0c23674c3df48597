/*
 * Binds JSXPEntity items to rows with a hint, a title, two loaded images, a five-star score and a
 * checkbox, and writes user edits straight back into the entities. Tapping star n stores n as the
 * entity's score, repaints the stars and appends the entity to upList. Callers read upList with
 * getUpList and remove one entry at a time with setUpList. The backing list is the caller's own
 * list object, and addAll clears and refills it in place.
 */
package com.galdeto.bbyclient.paycenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.jspx.JSXPEntity;
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TagMonthAdapter extends BaseAdapter {
	ImageLoader imageLoader = ImageLoader.getInstance();
	private Context context;
	private List<JSXPEntity> list;
	/**
	 * Entities whose score was tapped, in tap order; tapping the same entity twice adds it twice.
	 */
	private List<JSXPEntity> upList = new ArrayList<>();

	public TagMonthAdapter(List<JSXPEntity> list, Context context) {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_pinxin, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		final JSXPEntity entity = list.get(position);
		holder.et_content.setHint(entity.getMemo());
		// The score string must parse as an int, or Integer.parseInt throws while the row binds.
		setNum(Integer.parseInt(entity.getPringfen()), holder, entity);
		holder.tv_title.setText(entity.getOpername());
		imageLoader.displayImage(entity.getImgurl(), holder.iv_back);
		imageLoader.displayImage(entity.getImgurl(), holder.iv_head,
				RoundImage.setRoundImage());
		// The old listener is removed before setChecked, so restoring a recycled row's state does
		// not write into the entity that row showed before.
		holder.ch_nm.setOnCheckedChangeListener(null);
		holder.ch_nm.setChecked(entity.getIsnm() == 1);
		holder.ch_nm
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							entity.setIsnm(1);
						} else {
							entity.setIsnm(0);
						}
					}
				});
		return convertView;
	}

	private void setNum(int score, final ViewHolder viewHolder,
			final JSXPEntity entity) {
		// Listeners are set again on every bind, so a recycled row's stars act on the entity it
		// now shows.
		for (int i = 0; i < viewHolder.imageViews.size(); i++) {
			final ImageView imageView = viewHolder.imageViews.get(i);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag set in ViewHolder gives the star's value, from 1 to 5.
					Integer point = (Integer) v.getTag();
					entity.setPringfen(String.valueOf(point));
					setNum(point, viewHolder, entity);
					upList.add(entity);
				}
			});
			// Stars below the score are filled: a score of 3 fills iv1 to iv3 and leaves iv4 and
			// iv5 empty.
			if (i < score) {
				imageView.setImageResource(R.drawable.xing);
			} else {
				imageView.setImageResource(R.drawable.xing2);
			}
		}
	}

	public void addAll(Collection<? extends JSXPEntity> collection) {
		list.clear();
		list.addAll(collection);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		CustomEditText et_content;
		ImageView iv_back, iv_head, iv1, iv2, iv3, iv4, iv5;
		CheckBox ch_nm;

		List<ImageView> imageViews = new ArrayList<>();
		TextView tv_title;

		public ViewHolder(View view) {
			et_content = (CustomEditText) view.findViewById(R.id.et_content);
			iv_back = (ImageView) view.findViewById(R.id.iv_back);
			iv_head = (ImageView) view.findViewById(R.id.iv_head);
			iv1 = (ImageView) view.findViewById(R.id.iv1);
			iv2 = (ImageView) view.findViewById(R.id.iv2);
			iv3 = (ImageView) view.findViewById(R.id.iv3);
			iv4 = (ImageView) view.findViewById(R.id.iv4);
			iv5 = (ImageView) view.findViewById(R.id.iv5);
			ch_nm = (CheckBox) view.findViewById(R.id.ch_nm);
			tv_title = (TextView) view.findViewById(R.id.tv_title);
			iv1.setTag(1);
			iv2.setTag(2);
			iv3.setTag(3);
			iv4.setTag(4);
			iv5.setTag(5);
			imageViews.add(iv1);
			imageViews.add(iv2);
			imageViews.add(iv3);
			imageViews.add(iv4);
			imageViews.add(iv5);
		}
	}

	public List<JSXPEntity> getUpList() {
		return upList;
	}

	/**
	 * List.remove drops only the first equal entry, so an entity tapped twice stays listed once
	 * more.
	 */
	public void setUpList(JSXPEntity upList) {
		this.upList.remove(upList);
		notifyDataSetChanged();
	}

}
