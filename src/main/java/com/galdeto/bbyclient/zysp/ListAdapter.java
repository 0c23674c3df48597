/*
 * Binds a list of ZYSPEntity items to zysp_list rows, each showing a date, a title and an image
 * loaded by the shared ImageLoader. Views are recycled through a ViewHolder kept in each row's
 * tag. The adapter holds the caller's list, and addAll/clean change that list and then notify the
 * view.
 */
package com.galdeto.bbyclient.zysp;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdeto.bbyclient.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Collection;
import java.util.List;

public class ListAdapter extends BaseAdapter {

	private List<ZYSPEntity> list;
	private Context context;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	public ListAdapter(List<ZYSPEntity> list, Context context) {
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
		// Position doubles as the id, so it is only stable while the list is unchanged.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A row is inflated only when there is no recycled view; its holder caches the lookups for
		// reuse.
		if (convertView == null) {
			convertView=LayoutInflater.from(context).inflate(R.layout.zysp_list, null);
			convertView.setTag(new ViewHolder(convertView));
		}
		
		ViewHolder holder=(ViewHolder) convertView.getTag();
		ZYSPEntity entity=list.get(position);
		
		holder.date.setText(entity.getDate());
		holder.titlename.setText(entity.getTitlename());
		
		String url=entity.getImgurl();
		// A null or empty URL falls back to imagefaile, so a recycled row never keeps the previous
		// item's picture.
		if(!TextUtils.isEmpty(url)){
			imageLoader.displayImage(url, holder.imgurl);
		}else{
			holder.imgurl.setImageResource(R.drawable.imagefaile);
		}
		return convertView;
	}

	/**
	 * Changes the constructor's list in place and then triggers a redraw.
	 */
	public void addAll(Collection<? extends ZYSPEntity> collection) {
		list.addAll(collection);
		notifyDataSetChanged();
	}

	public void clean() {
		list.clear();
		notifyDataSetChanged();
	}

	private class ViewHolder {
		TextView date, titlename;
		ImageView imgurl;

		public ViewHolder(View view) {
			date = (TextView) view.findViewById(R.id.tv_date);
			titlename = (TextView) view.findViewById(R.id.tv_titlename);
			imgurl = (ImageView) view.findViewById(R.id.iv_imgurl);
		}
	}

}
