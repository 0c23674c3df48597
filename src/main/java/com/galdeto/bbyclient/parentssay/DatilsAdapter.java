/*
 * Binds a list of TeacherDatilsEntity messages into item_parentsay rows, each showing one of two
 * alternative layouts chosen by the entity's xjflag. The constructor reads xjid once from the
 * "info" preferences, and getView compares it with each entity's xjid to decide whether that row's
 * delete icon is shown. A shown icon carries its entity as a tag and forwards clicks to the
 * listener passed in. setShenfen can hide all delete icons, and clear, addAll and remove change
 * the caller's list in place and then refresh the view.
 */
package com.galdeto.bbyclient.parentssay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.galdeto.bbyclient.utils.ExpressionTool;
import com.galdeto.bbyclient.utils.RoundImage;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.List;

/**
 * 消息详情adapter
 * 
 */
public class DatilsAdapter extends BaseAdapter {
	/**
	 * This is the caller's own list, not a copy, so clear, addAll and remove also change what the
	 * caller holds.
	 */
	private List<TeacherDatilsEntity> list;
	private Context context;
	public static final SimpleDateFormat SDF = new SimpleDateFormat("yyyy年M月d日");
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * Compared only with "3" in getView, where it hides every delete icon; the default "1" leaves
	 * the icons to the xjid match.
	 */
	private String shenfen = "1";
	private OnClickListener onClickListener;
	private final String xjid, xjflag;

	public DatilsAdapter(List<TeacherDatilsEntity> list, Context context, OnClickListener onClickListener) {
		super();
		this.onClickListener = onClickListener;
		this.list = list;
		this.context = context.getApplicationContext();
		// Both preference values are read only here, so later changes to the preferences are not
		// seen by an existing adapter.
		xjid = context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("xjid", "");
		xjflag = context.getSharedPreferences("info", Context.MODE_PRIVATE).getString("xjflag", "");
	}

	/**
	 * Does not call notifyDataSetChanged, so rows already on screen keep their icons until they
	 * are bound again.
	 */
	public void setShenfen(String shenfen) {
		this.shenfen = shenfen;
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
		ViewHolder vh = null;
		// Rows are recycled: a new row stores its ViewHolder as the tag and a reused row hands it
		// back, so findViewById runs only once per row view.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_parentsay, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		TeacherDatilsEntity dde = list.get(position);
		// Each branch sets the visibility of both layouts and its own texts, because a recycled
		// row may still show what the other branch set.
		vh.nowdate1.setVisibility(View.GONE);
		// Full-width brackets become ASCII ones before the text reaches ExpressionTool, e.g. "【a】"
		// becomes "[a]".
		String content = dde.getContent().replace("【", "[").replace("】", "]");
		// "1" selects the first layout; any other flag shows layout1 (R.id.ll_huifu) and hides the
		// first.
		if (dde.getXjflag().equals("1")) {
			vh.layout.setVisibility(View.VISIBLE);
			vh.layout1.setVisibility(View.GONE);
			vh.nowdate.setText(dde.getNowdate());
			vh.name.setText(dde.getName());
			vh.content
					.setText(ExpressionTool.parseFaceByText(context, content));
			imageLoader.displayImage(dde.getImgurl(), vh.imgurl,
					RoundImage.setRoundImage());
			// The icon is shown only when the entity's xjid equals the stored one, and the entity
			// is placed in the tag so the shared listener can tell which row was tapped; INVISIBLE
			// keeps the icon's space in the row.
			if (xjid.equals(dde.getXjid())) {
				vh.isdelete1.setVisibility(View.VISIBLE);
				vh.isdelete1.setTag(dde);
				vh.isdelete1.setOnClickListener(onClickListener);
			} else
				vh.isdelete1.setVisibility(View.INVISIBLE);
		} else {
			vh.layout1.setVisibility(View.VISIBLE);
			vh.layout.setVisibility(View.GONE);
			vh.nowdate2.setText(dde.getNowdate());
			vh.name1.setText(dde.getName());
			vh.content1
					.setText(ExpressionTool.parseFaceByText(context, content));
			imageLoader.displayImage(dde.getImgurl(), vh.imgurl1,
					RoundImage.setRoundImage());
			if (xjid.equals(dde.getXjid())) {
				vh.isdelete2.setVisibility(View.VISIBLE);
				vh.isdelete2.setTag(dde);
				vh.isdelete2.setOnClickListener(onClickListener);
			} else
				vh.isdelete2.setVisibility(View.INVISIBLE);
		}

		// Runs after both branches, so it overrides whichever icon they made visible.
		if (shenfen.equals("3")) {
			vh.isdelete1.setVisibility(View.GONE);
			vh.isdelete2.setVisibility(View.GONE);
		}
		return convertView;
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public void addAll(Collection<? extends TeacherDatilsEntity> collection) {
		list.addAll(collection);
		notifyDataSetChanged();
	}

	public void remove(TeacherDatilsEntity msg) {
		list.remove(msg);
		notifyDataSetChanged();
	}

	/**
	 * Compares references, not equals; on an empty list get(0) throws IndexOutOfBoundsException.
	 */
	public boolean isFirst(TeacherDatilsEntity data) {
		return list.get(0) == data;
	}

	private class ViewHolder {
		public ImageView imgurl, imgurl1, isdelete1, isdelete2;
		public TextView nowdate, name, content;
		/**
		 * nowdate1 is bound to R.id.tv_nowdatel and getView always hides it; the second layout's
		 * date goes to nowdate2, which is bound to R.id.tv_nowdate1.
		 */
		public TextView nowdate1;
		public TextView nowdate2, name1, content1;
		public LinearLayout layout, layout1;

		public ViewHolder(View convertView) {
			content = (TextView) convertView.findViewById(R.id.tv_content);
			nowdate = (TextView) convertView.findViewById(R.id.tv_nowdate);
			nowdate1 = (TextView) convertView.findViewById(R.id.tv_nowdatel);
			name = (TextView) convertView.findViewById(R.id.tv_name);
			imgurl = (ImageView) convertView.findViewById(R.id.iv_imgurl);

			content1 = (TextView) convertView.findViewById(R.id.tv_content1);
			nowdate2 = (TextView) convertView.findViewById(R.id.tv_nowdate1);
			name1 = (TextView) convertView.findViewById(R.id.tv_name1);
			imgurl1 = (ImageView) convertView.findViewById(R.id.iv_imgurl1);

			layout1 = (LinearLayout) convertView.findViewById(R.id.ll_huifu);
			layout = (LinearLayout) convertView.findViewById(R.id.layout);

			isdelete1 = (ImageView) convertView.findViewById(R.id.iv_delete1);
			isdelete2 = (ImageView) convertView.findViewById(R.id.iv_delete2);
		}
	}
}
