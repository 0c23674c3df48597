/*
 * Builds list rows for teacher rating. Each row shows the name, the image twice (plain and round),
 * the memo as a hint, five stars and a check box. Rows are recycled through a ViewHolder stored in
 * the view tag, so getView rebinds every listener to the entity at the current position. Star taps
 * change the entity's rating and queue it in upList, which callers read through getUpList and
 * shrink through setUpList.
 */
package com.galdeto.bbyclient.jspx;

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
import com.galdeto.bbyclient.utils.CustomEditText;
import com.galdeto.bbyclient.utils.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class JSXPAdapter extends BaseAdapter {
	/**
	 * Held by reference, so when addAll clears and refills this list the caller's list changes
	 * too.
	 */
	private List<JSXPEntity> list;
	private Context context;
	ImageLoader imageLoader = ImageLoader.getInstance();

	public JSXPAdapter(List<JSXPEntity> list, Context context) {
		super();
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
		// The position doubles as the id, so an id names whatever entity sits at that position
		// after addAll.
		return position;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		// Only a fresh row gets a new holder; a recycled row keeps its existing holder and its
		// stars tagged 1 to 5.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_pinxin, parent,false);
			convertView.setTag(new ViewHolder(convertView));
		}
		final ViewHolder tag = (ViewHolder) convertView.getTag();
		final JSXPEntity entity = list.get(i);
		// The memo is shown only as a hint, and nothing writes typed text back to the entity.
		tag.et_content.setHint(entity.getMemo());
		// Redraws the stars and rebinds their listeners, so a recycled row acts on this entity.
		// pingfen must parse as an integer.
		setNum(Integer.parseInt(entity.getPringfen()), tag, entity);
		tag.tv_title.setText(entity.getOpername());
		imageLoader.displayImage(entity.getImgurl(), tag.iv_back);
		imageLoader.displayImage(entity.getImgurl(), tag.iv_head,RoundImage.setRoundImage());
		// The old listener is removed before setChecked, so a recycled row doesn't write the new
		// checked state into its previous entity.
		tag.ch_nm.setOnCheckedChangeListener(null);
		tag.ch_nm.setChecked(entity.getIsnm() == 1);
		tag.ch_nm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					entity.setIsnm(1);
				} else {
					entity.setIsnm(0);
				}
			}
		});
		return convertView;
	}

	/*
	 * 按评分点亮星星, 点击星星修改评分并加入待上传列表
	 */
	private void setNum(int x, final ViewHolder tag, final JSXPEntity entity) {
		for (int j = 0; j < tag.imageViews.size(); j++) {
			ImageView imageView = tag.imageViews.get(j);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Integer valueOf = (Integer) v.getTag();
					entity.setPringfen(String.valueOf(valueOf));
					setNum(valueOf, tag, entity);
					// Each entity is added only once, however often its stars are tapped.
					if (!upList.contains(entity)) {
						upList.add(entity);
					}
				}
			});
			if (j < x) {
				imageView.setImageResource(R.drawable.xing);
			} else {
				imageView.setImageResource(R.drawable.xing2);
			}
		}
	}

	/**
	 * Replaces the rows instead of appending to them, then redraws the list.
	 */
	public void addAll(Collection<? extends JSXPEntity> collection) {
		list.clear();
		list.addAll(collection);
		notifyDataSetChanged();
	}

	private List<JSXPEntity> upList = new ArrayList<JSXPEntity>();

	public List<JSXPEntity> getUpList() {
		return upList;
	}

	/**
	 * Removes the given entity from upList, then asks the list to redraw.
	 */
	public void setUpList(JSXPEntity entity) {
		this.upList.remove(entity);
		notifyDataSetChanged();
	}

	private class ViewHolder {
		public CustomEditText et_content;

		public ImageView iv1;
		public ImageView iv2;
		public ImageView iv3;
		public ImageView iv4;
		public ImageView iv5;
		public List<ImageView> imageViews = new ArrayList<ImageView>();
		public ImageView iv_back;
		public ImageView iv_head;
		public TextView tv_title;
		public CheckBox ch_nm;

		public ViewHolder(View rowView) {
			et_content = (CustomEditText) rowView.findViewById(R.id.et_content);
			iv_back = (ImageView) rowView.findViewById(R.id.iv_back);
			iv_head = (ImageView) rowView.findViewById(R.id.iv_head);
			iv1 = (ImageView) rowView.findViewById(R.id.iv1);
			iv2 = (ImageView) rowView.findViewById(R.id.iv2);
			iv3 = (ImageView) rowView.findViewById(R.id.iv3);
			iv4 = (ImageView) rowView.findViewById(R.id.iv4);
			iv5 = (ImageView) rowView.findViewById(R.id.iv5);
			ch_nm = (CheckBox) rowView.findViewById(R.id.ch_nm);
			tv_title = (TextView) rowView.findViewById(R.id.tv_title);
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
}
