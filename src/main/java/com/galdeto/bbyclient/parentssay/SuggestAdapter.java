/*
 * Binds a list of suggestion entries to rows of the item_parentsay layout, each row showing
 * author, date, emoji-parsed text and a round avatar, plus at most one reply. getView inflates a
 * row only once, keeps its views in a ViewHolder stored as the row's tag, and refills them each
 * time the row is reused. clear and addAll change the list given to the constructor and then ask
 * the list view to redraw.
 */
package com.galdeto.bbyclient.parentssay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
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
 * <p>Description: 列表适配器：适用意见建议列表</p>
 */
public class SuggestAdapter extends BaseAdapter {
	/**
	 * This is the same list object the caller passed in, so clear and addAll change it in place
	 * and the caller sees those changes.
	 */
	private List<SuggestTeacherEntity> list;
	private Context context;
	private ImageLoader imageLoader=ImageLoader.getInstance();
	public SuggestAdapter(List<SuggestTeacherEntity> list,Context context) {
		this.list=list;
		this.context=context;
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
		if (convertView==null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_parentsay, null);
			// The holder is built once per inflated row and found again through the tag, so a
			// reused row needs no further findViewById calls.
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder holder=(ViewHolder) convertView.getTag();
		
		SuggestTeacherEntity entity = list.get(position);
		// The today label is shown only when the stored date text exactly matches today formatted
		// by SDF, whose month and day have no leading zero; a date stored in any other form is
		// shown as raw text.
		if (entity.getNowdate().equals(SDF.format(System.currentTimeMillis()))) {
			holder.nowdate.setText(R.string.today);
		} else {
			holder.nowdate.setText(entity.getNowdate());
		}
		holder.name.setText(entity.getXsname());
		holder.content.setText(ExpressionTool.parseFaceByText(context, entity.getContent()));
		imageLoader.displayImage(entity.getImgurl(), holder.imgurl, RoundImage.setRoundImage());
		// Visibility is set in both branches because a reused row may still show the previous
		// entry's reply; only the first reply in the list is ever displayed.
		if(entity.getHf().size() == 0) {
			holder.layout.setVisibility(View.GONE);
		} else {
			holder.layout.setVisibility(View.VISIBLE);
			HfEntity hfEntity = entity.getHf().get(0);
			holder.nowdate2.setText(hfEntity.getNowdate());
			holder.name1.setText(hfEntity.getName());
			holder.content1.setText(hfEntity.getContent());
			imageLoader.displayImage(hfEntity.getImgurl(), holder.imgurl1, RoundImage.setRoundImage());
		}
		return convertView;
	}
	
	public void clear() {
		this.list.clear();
		notifyDataSetChanged();
	}
	
	public void addAll(Collection<? extends SuggestTeacherEntity> collection) {
		this.list.addAll(collection);
		notifyDataSetChanged();
	}
	
	public static final SimpleDateFormat SDF=new SimpleDateFormat("yyyy年M月d日");
	private class ViewHolder {
		TextView content;
		TextView nowdate,nowdate1,name;
		ImageView imgurl;
		
		TextView content1;
		TextView nowdate2,name1;
		ImageView imgurl1;
		LinearLayout layout;
		public ViewHolder(View v) {
			content =(TextView) v.findViewById(R.id.tv_content);
			nowdate=(TextView)v.findViewById(R.id.tv_nowdate);
			nowdate1=(TextView)v.findViewById(R.id.tv_nowdatel);
			name=(TextView)v.findViewById(R.id.tv_name);
			imgurl=(ImageView) v.findViewById(R.id.iv_imgurl);
			
			content1 =(TextView) v.findViewById(R.id.tv_content1);
			nowdate2=(TextView)v.findViewById(R.id.tv_nowdate1);
			name1=(TextView)v.findViewById(R.id.tv_name1);
			imgurl1=(ImageView) v.findViewById(R.id.iv_imgurl1);
			
			layout=(LinearLayout) v.findViewById(R.id.ll_huifu);
		}
		
		
	}
}
